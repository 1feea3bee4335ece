// Stand-in for Minecraft's GameTestAssertException: a failed game-test assertion carrying its message.
package net.minecraft.gametest.framework;

/** Thrown by a failed assertion in a game test; the message says what failed. */
public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}

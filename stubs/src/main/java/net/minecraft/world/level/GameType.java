// Stand-in for Minecraft's GameType: the player game modes.
package net.minecraft.world.level;

/** The game modes a player can be in. */
public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}

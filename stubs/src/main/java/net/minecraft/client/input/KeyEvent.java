// Stand-in for Minecraft's KeyEvent: a key pressed on the keyboard, with its scancode and the modifiers held.
package net.minecraft.client.input;

import com.mojang.blaze3d.platform.InputConstants;

/** A key press by its key code. */
public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean isEscape() {
        return key == InputConstants.KEY_ESCAPE;
    }
}

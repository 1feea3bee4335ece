// Stand-in for Blaze3D's InputConstants: the raw key, mouse-button and modifier numbers.
package com.mojang.blaze3d.platform;

/** Raw input numbers as the window system reports them. */
public final class InputConstants {
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_BACKSPACE = 259;
    /** The shift bit of a mouse event's modifiers. */
    public static final int MOD_SHIFT = 1;

    private InputConstants() {}
}

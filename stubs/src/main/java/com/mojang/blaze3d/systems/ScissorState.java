// Stand-in for Blaze3D's ScissorState: an optional clip rectangle.
package com.mojang.blaze3d.systems;

/** A clip rectangle, or none. */
public record ScissorState(boolean enabled, int x, int y, int width, int height) {
    public static final ScissorState NONE = new ScissorState(false, 0, 0, 0, 0);
}

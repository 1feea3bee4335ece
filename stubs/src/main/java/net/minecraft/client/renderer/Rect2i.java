// Stand-in for Minecraft's Rect2i: an integer screen rectangle.
package net.minecraft.client.renderer;

/** A rectangle in screen pixels. */
public record Rect2i(int getX, int getY, int getWidth, int getHeight) {}

// Stand-in for Minecraft's MouseButtonEvent: a mouse press at a GUI position with its button and modifiers.
package net.minecraft.client.input;

import com.mojang.blaze3d.platform.InputConstants;

/** A mouse press: GUI coordinates, raw button number and modifier bits. */
public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public boolean hasShiftDown() {
        return (modifiers & InputConstants.MOD_SHIFT) != 0;
    }
}

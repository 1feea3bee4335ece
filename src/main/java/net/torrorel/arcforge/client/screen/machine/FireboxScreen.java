/*
 * Draws the firebox's status LED and status line. Below them, an orange line appears whenever the
 * menu returns an output limit. It has no extra tabs beyond the machine tab and no upgrade-slot
 * frames.
 */
package net.torrorel.arcforge.client.screen.machine;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.torrorel.arcforge.machine.output.OutputLimit;
import net.torrorel.arcforge.menu.machine.FireboxMenu;

/** Screen for the firebox: its fuel slot, the status and, while its heat output is held back, what it gave. */
public class FireboxScreen extends MachineScreen<FireboxMenu> {
    private static final int LED_X = 9;
    private static final int LED_Y = 20;
    private static final int TEXT_W = 150;

    public FireboxScreen(FireboxMenu menu, Inventory inventory, Component title) {
        // Passing false skips the upgrade-slot frames, and the empty list leaves the machine tab
        // as the only tab.
        super(menu, inventory, title, "firebox", List.of(), false);
    }

    @Override
    protected void drawContents(GuiGraphicsExtractor graphics, int left, int top) {
        drawLed(graphics, left, top, LED_X, LED_Y);
    }

    @Override
    protected void drawText(GuiGraphicsExtractor graphics) {
        graphics.text(font, clipped(menu.getStatus().getDescription(), TEXT_W), LED_X + 8, LED_Y, 0xFFE0E0E0, false);
        OutputLimit.Shown limit = menu.getOutputLimit();
        // A null limit means output is not held back, and the second line is left out.
        if (limit != null) {
            // This line starts at LED_X, not 8 px to its right, so it gets 8 px more width than
            // the status text.
            graphics.text(font, clipped(limit.line(), TEXT_W + 8), LED_X, LED_Y + 11, 0xFFFF9A3C, false);
        }
    }

    @Override
    protected void addTooltip(List<Component> lines, int mouseX, int mouseY) {
        // The hover box spans the LED and its text row, 9 px high.
        if (isHovering(LED_X, LED_Y, TEXT_W + 8, 9, mouseX, mouseY)) {
            lines.add(menu.getStatus().getDescription());
        }
    }
}

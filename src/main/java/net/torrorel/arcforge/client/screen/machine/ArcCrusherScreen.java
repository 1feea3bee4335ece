/*
 * Draws the arc crusher's panel on top of the shared machine screen: an energy gauge, a progress
 * arrow cut to the share of work done, the status LED with its text line, and a tooltip for each
 * of those areas. Every value is read from the menu on each frame, so nothing is cached here. The
 * arrow drawing is a static method so that other machine screens reuse the same 21 by 15 arrow.
 * The constructor adds an energy tab fed by the menu's energy and usage, and turns on the machine
 * tab's auto-eject button.
 */
package net.torrorel.arcforge.client.screen.machine;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.client.gui.tab.EnergyTab;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.machine.ArcCrusherMenu;

/** Screen for the arc crusher: an energy gauge, the progress arrow from input to outputs, and the status. */
public class ArcCrusherScreen extends MachineScreen<ArcCrusherMenu> {
    /**
     * Offsets in panel coordinates. The status text uses the LED's row and starts 8 px to the
     * right of the LED, at STATUS_X.
     */
    private static final int ENERGY_X = 9;
    private static final int ENERGY_Y = 19;
    private static final int PROGRESS_X = 64;
    private static final int PROGRESS_Y = 35;
    private static final int PROGRESS_W = 21;
    private static final int PROGRESS_H = 15;
    private static final int LED_X = 44;
    private static final int LED_Y = 58;
    private static final int STATUS_X = 52;
    private static final int STATUS_W = 116;

    private final Identifier energyBar = sprite("energy_bar");
    private final Identifier progress = sprite("progress");

    public ArcCrusherScreen(ArcCrusherMenu menu, Inventory inventory, Component title) {
        // The energy tab is passed in here, and the base class adds the machine tab after it, so
        // the machine tab is last on the rail.
        super(menu, inventory, title, "arc_crusher", List.of(EnergyTab.usage(menu::getEnergy, menu::getUsage)));
        enableAutoEject();
    }

    /** The 21 by 15 progress arrow at screen (x, y), cut to progress / total; nothing while total is 0. */
    public static void drawProgress(GuiGraphicsExtractor graphics, Identifier sprite, int x, int y, int progress,
            int total) {
        // Returns before dividing, so a total of 0 cannot divide by zero, and no progress means no
        // arrow.
        if (total <= 0 || progress <= 0) {
            return;
        }
        // Multiplies in long so that large tick counts cannot overflow int. For example, progress
        // 50 of total 200 gives 1050 / 200 = 5 px. The min keeps the arrow at 21 px when progress
        // is past total.
        int width = (int) Math.min(PROGRESS_W, (long) progress * PROGRESS_W / total);
        // Small ratios round down to 0, for example 5 of 200 gives 105 / 200 = 0, so nothing is
        // drawn until at least one pixel is earned.
        if (width > 0) {
            // Declares the sprite as 21 by 15 and draws only its left part of the given width, so
            // the arrow grows from left to right.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, PROGRESS_W, PROGRESS_H, 0, 0, x, y, width,
                    PROGRESS_H);
        }
    }

    @Override
    protected Component sideModeName(SideMode mode) {
        // On this machine the energy face mode is labelled as an energy input, and every other
        // mode keeps the default label.
        return mode == SideMode.ENERGY ? sideModeName("energy_input") : super.sideModeName(mode);
    }

    @Override
    protected void drawContents(GuiGraphicsExtractor graphics, int left, int top) {
        drawGauge(graphics, energyBar, left, top, ENERGY_X, ENERGY_Y, menu.getEnergy(), menu.getCapacity());
        drawProgress(graphics, progress, left + PROGRESS_X, top + PROGRESS_Y, menu.getProgress(), menu.getTotal());
        drawLed(graphics, left, top, LED_X, LED_Y);
    }

    @Override
    protected void drawText(GuiGraphicsExtractor graphics) {
        // The status is clipped to 116 px. The full text is still shown in the tooltip below.
        graphics.text(font, clipped(menu.getStatus().getDescription(), STATUS_W), STATUS_X, LED_Y, 0xFFE0E0E0, false);
    }

    @Override
    protected void addTooltip(List<Component> lines, int mouseX, int mouseY) {
        // The hover box is 12 by 52, one pixel wider than the 10 by 50 gauge on every side.
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, 12, 52, mouseX, mouseY)) {
            lines.add(Component.translatable("gui.arcforge.fe_stored", ArcforgeGui.grouped(menu.getEnergy()),
                    ArcforgeGui.grouped(menu.getCapacity())).withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.arcforge.fe_per_tick_loss", menu.getUsage())
                    .withStyle(ChatFormatting.RED));
        } else if (isHovering(PROGRESS_X, PROGRESS_Y, PROGRESS_W, PROGRESS_H, mouseX, mouseY) && menu.getTotal() > 0) {
            lines.add(Component.translatable("gui.arcforge.progress_ticks", menu.getProgress(), menu.getTotal()));
        } else if (isHovering(STATUS_X, LED_Y, STATUS_W, 9, mouseX, mouseY)) {
            lines.add(menu.getStatus().getDescription());
        }
    }
}

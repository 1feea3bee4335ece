/*
 * Draws the induction furnace array controller's GUI from menu getters: an energy gauge, three
 * progress lanes stacked 18 px apart, speed and power-saving readouts, and a status LED. The
 * speed() string feeds both the readout and the hover hint. Tooltips are checked in order: gauge
 * first, then the readout screen area, then the lanes. The constructor adds an energy usage tab
 * built from method references to the menu.
 */
package net.torrorel.arcforge.client.screen.multiblock;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.client.gui.tab.EnergyTab;
import net.torrorel.arcforge.client.screen.machine.MachineScreen;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.multiblock.InductionFurnaceArrayMenu;

/**
 * The controller's GUI: the energy gauge, a progress bar for each of the three furnace lanes, and a
 * screen area with the speed and power-saving readouts.
 */
public class InductionFurnaceArrayScreen extends MachineScreen<InductionFurnaceArrayMenu> {

    // Energy gauge.
    private static final int ENERGY_X = 9;
    private static final int ENERGY_Y = 19;

    // One lane per furnace.
    private static final int PROGRESS_X = 54;
    /**
     * Lane i's top is 20 + 18 * i, so lanes start at 20, 38 and 56.
     */
    private static final int FIRST_PROGRESS_Y = 20;
    private static final int LANE_PITCH = 18;
    private static final int PROGRESS_W = 21;
    private static final int PROGRESS_H = 15;

    // Speed: label above the value.
    private static final int TEXT_X = 113;
    private static final int SPEED_LABEL_Y = 23;
    private static final int SPEED_Y = 33;

    // Saved power: same label-above-value idiom.
    private static final int POWER_LABEL_Y = 45;
    private static final int POWER_Y = 55;

    // The screen area holding the readouts; hovering it shows the status and hints.
    private static final int SCREEN_X = 108;
    private static final int SCREEN_Y = 18;
    private static final int SCREEN_W = 62;
    private static final int SCREEN_H = 52;

    /**
     * The LED sits inside the screen area, which spans x 108 to 170.
     */
    private static final int LED_X = 161;
    private static final int LED_Y = 23;

    // The power-saved readout always reads green.
    private static final int SAVING_COLOR = 0xFF55FF55;

    private final Identifier energyBar = sprite("energy_bar");
    private final Identifier progress = sprite("progress");

    public InductionFurnaceArrayScreen(InductionFurnaceArrayMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, "induction_furnace_array",
                List.of(EnergyTab.usage(menu::getEnergy, menu::getUsage)));
        enableAutoEject();
    }

    @Override
    protected Component sideModeName(SideMode mode) {
        // Only ENERGY gets a controller-specific label; other modes use the shared names.
        return mode == SideMode.ENERGY ? sideModeName("energy_input") : super.sideModeName(mode);
    }

    /** The speed factor from tenths: "2.5" for 25, "2" for 20. */
    private String speed() {
        int tenths = menu.getSpeedTenths();
        // Tenths are split by integer division: 25 gives 2 and remainder 5, so "2.5"; 20 has no
        // remainder and gives "2".
        return tenths % 10 == 0 ? Integer.toString(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
    }

    @Override
    protected void drawContents(GuiGraphicsExtractor graphics, int x, int y) {
        drawGauge(graphics, energyBar, x, y, ENERGY_X, ENERGY_Y, menu.getEnergy(), menu.getCapacity());

        for (int i = 0; i < 3; i++) {
            int total = menu.getTotal(i);
            int done = menu.getProgress(i);
            // An idle lane (total 0) is skipped before dividing, and a lane with no progress draws
            // nothing.
            if (total > 0 && done > 0) {
                // Rounding up makes any started lane visible. One tick of 200 gives 21 * 1 / 200 =
                // 0.105, which becomes 1 px; 100 of 200 gives 10.5, which becomes 11. The clamp
                // holds the width at 21 if done exceeds total.
                int fill = Math.min(PROGRESS_W, Mth.ceil(PROGRESS_W * (float) done / total));
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, progress, PROGRESS_W, PROGRESS_H,
                        0, 0, x + PROGRESS_X, y + FIRST_PROGRESS_Y + i * LANE_PITCH, fill, PROGRESS_H);
            }
        }
        drawLed(graphics, x, y, LED_X, LED_Y);
    }

    @Override
    protected void drawText(GuiGraphicsExtractor graphics) {
        // Each label sits 10 px above its value, at 23 and 45 with values at 33 and 55.
        graphics.text(font, Component.translatable("gui.arcforge.speed"), TEXT_X, SPEED_LABEL_Y, -6250336, false);
        graphics.text(font, Component.translatable("gui.arcforge.induction_array.speed_value", speed()),
                TEXT_X, SPEED_Y, -10496828, false);

        graphics.text(font, Component.translatable("gui.arcforge.power"), TEXT_X, POWER_LABEL_Y, -6250336, false);
        graphics.text(font, Component.translatable("gui.arcforge.array.power_value", menu.getPowerSaving()),
                TEXT_X, POWER_Y, SAVING_COLOR, false);
    }

    @Override
    protected void addTooltip(List<Component> lines, int mouseX, int mouseY) {
        // The hit box is a fixed 12x52, one pixel up and left of the gauge.
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, 12, 52, mouseX, mouseY)) {
            lines.add(Component.translatable("gui.arcforge.fe_stored",
                    ArcforgeGui.grouped(menu.getEnergy()), ArcforgeGui.grouped(menu.getCapacity())).withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.arcforge.fe_per_tick_loss", menu.getUsage()).withStyle(ChatFormatting.RED));
        } else if (isHovering(SCREEN_X, SCREEN_Y, SCREEN_W, SCREEN_H, mouseX, mouseY)) {
            // The status line comes first, then both hints, which reuse the same speed string and
            // saving value as the readouts.
            lines.add(menu.getStatus().getDescription());
            lines.add(Component.translatable("gui.arcforge.induction_array.speed_hint", speed()).withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.arcforge.induction_array.power_hint", menu.getPowerSaving()).withStyle(ChatFormatting.GRAY));
        } else {
            // Lanes are 15 px tall on an 18 px pitch, so their boxes never overlap and at most one
            // adds a line. A lane shows a tooltip only while its total is positive.
            for (int i = 0; i < 3; i++) {
                if (isHovering(PROGRESS_X, FIRST_PROGRESS_Y + i * LANE_PITCH, PROGRESS_W, PROGRESS_H, mouseX, mouseY)
                        && menu.getTotal(i) > 0) {
                    lines.add(Component.translatable("gui.arcforge.progress_ticks", menu.getProgress(i), menu.getTotal(i)));
                }
            }
        }
    }
}

/*
 * Draws the water intake machine's screen on top of MachineScreen. The screen reads the menu's
 * synced values each time it draws and lays them out with fixed pixel offsets. drawContents paints
 * the energy gauge, the water tank and the status LED. drawText writes the pump rate, the
 * water-body count against the configured minimum, an optional open-water bonus line and the
 * status text. addTooltip checks a fixed sequence of hover regions over those same elements.
 */
package net.torrorel.arcforge.client.screen.multiblock;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.material.Fluids;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.client.screen.machine.MachineScreen;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.multiblock.WaterIntakeMenu;

/** The water intake GUI: a FE buffer, the water output tank, and the water body status reading. */
public class WaterIntakeScreen extends MachineScreen<WaterIntakeMenu> {
    /**
     * Pixel offsets from the GUI's top-left corner, which drawContents receives as x and y; the
     * tooltip hit boxes below reuse them.
     */
    private static final int ENERGY_X = 9;
    private static final int ENERGY_Y = 19;
    private static final int OUT_X = 155;
    private static final int TANK_Y = 19;
    private static final int TANK_W = 12;
    private static final int TANK_H = 50;
    private static final int TEXT_X = 53;
    private static final int VALUE_RIGHT = 145;
    private static final int RATE_Y = 23;
    private static final int BODY_Y = 34;
    private static final int BONUS_Y = 44;
    private static final int LED_X = 53;
    private static final int LED_Y = 56;
    private static final int STATUS_X = 61;
    private static final int STATUS_Y = 56;
    /**
     * Opaque ARGB light blue, so the bonus line stands apart from the grey labels and values.
     */
    private static final int OPEN_WATER_COLOR = 0xFF6FA8FF;

    /**
     * Sprite identifiers are built once per screen instance, not on every frame.
     */
    private final Identifier energyBar = sprite("energy_bar");
    private final Identifier waterFill = sprite("water_fill");
    private final Identifier tankGauge = sprite("tank_gauge");

    public WaterIntakeScreen(final WaterIntakeMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title, "water_intake", List.of(), false);
    }

    /**
     * OUTPUT and ENERGY get intake-specific labels through the string overload, and any other mode
     * keeps the parent's name.
     */
    @Override
    protected Component sideModeName(final SideMode mode) {
        Component component;
        switch (mode) {
            case OUTPUT -> component = this.sideModeName("water_output");
            case ENERGY -> component = this.sideModeName("energy_input");
            default -> component = super.sideModeName(mode);
        }

        return component;
    }

    @Override
    protected void drawContents(final GuiGraphicsExtractor graphics, final int x, final int y) {
        this.drawGauge(graphics, this.energyBar, x, y, ENERGY_X, ENERGY_Y, this.menu.getEnergy(), this.menu.getEnergyCapacity());
        // The tank's draw box is OUT_X, TANK_Y at 12 by 50 pixels; the tooltip box for the tank
        // adds a one-pixel border on every side.
        this.drawFluidTank(graphics, Fluids.WATER, this.menu.getWater(), this.menu.getTankCapacity(), this.waterFill, this.tankGauge, x, y, OUT_X, TANK_Y, TANK_W, TANK_H);
        this.drawLed(graphics, x, y, LED_X, LED_Y);
    }

    @Override
    protected void drawText(final GuiGraphicsExtractor graphics) {
        // Each line names its quantity and right-aligns the live reading.
        graphics.text(this.font, Component.translatable("gui.arcforge.water_intake.rate"), TEXT_X, RATE_Y, 0xFFA0A0A0, false);
        this.textRight(graphics, Component.translatable("gui.arcforge.mb_per_tick", ArcforgeGui.grouped(this.menu.getRate())), VALUE_RIGHT, RATE_Y, 0xFFE0E0E0);
        graphics.text(this.font, Component.translatable("gui.arcforge.water_intake.body"), TEXT_X, BODY_Y, 0xFFA0A0A0, false);
        // The block count is compared against the configured minimum and drawn in a
        // warning colour while it falls short.
        int needed = ArcforgeConfig.WATER_INTAKE_MIN_WATER.getAsInt();
        // For example, 800 blocks against a minimum of 1000 shows "800 / 1000" (as formatted by
        // grouped) in orange, while 1000 or more shows in light grey.
        this.textRight(graphics,
                Component.literal(ArcforgeGui.grouped(this.menu.getWaterBlocks()) + " / " + ArcforgeGui.grouped(needed)),
                VALUE_RIGHT, BODY_Y, this.menu.getWaterBlocks() >= needed ? 0xFFE0E0E0 : 0xFFFF9A3C);
        // Open-water multiplier, shown only while it's in effect.
        if (this.menu.isOpenWater()) {
            this.textRight(graphics,
                    Component.translatable("gui.arcforge.water_intake.open_water",
                            multiplier(ArcforgeConfig.WATER_INTAKE_OPEN_WATER_MULTIPLIER.getAsDouble())),
                    VALUE_RIGHT, BONUS_Y, OPEN_WATER_COLOR);
        }
        // The status text starts at STATUS_X, just right of the LED drawn at LED_X on the same
        // row.
        graphics.text(this.font, this.menu.getStatus().getDescription(), STATUS_X, STATUS_Y, 0xFFE0E0E0, false);
    }

    /**
     * Locale.ROOT keeps "." as the decimal separator so both regexes match. A trailing zero before
     * the point survives, so 10.0 becomes "10.00", then "10.", then "10".
     */
    private static String multiplier(final double value) {
        // Up to two decimals, trailing zeros trimmed: "1.5" and "2", not "2.00".
        return String.format(Locale.ROOT, "%.2f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    @Override
    protected void addTooltip(final List<Component> lines, final int mouseX, final int mouseY) {
        // Only the first region that contains the mouse adds lines. The energy box starts one
        // pixel above and left of ENERGY_X and ENERGY_Y.
        if (this.isHovering(8, 18, 12, 52, mouseX, mouseY)) {
            lines.add(Component.translatable("gui.arcforge.fe_stored", ArcforgeGui.grouped(this.menu.getEnergy()), ArcforgeGui.grouped(this.menu.getEnergyCapacity())).withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.arcforge.fe_per_tick_loss", this.menu.getUsage()).withStyle(ChatFormatting.RED));
        } else if (this.isHovering(OUT_X - 1, TANK_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
            this.addFluidTooltip(lines, Fluids.WATER, Component.translatable("gui.arcforge.water"), this.menu.getWater(), this.menu.getTankCapacity());
        } else if (this.isHovering(TEXT_X, BODY_Y - 1, VALUE_RIGHT - TEXT_X, 10, mouseX, mouseY)) {
            lines.add(Component.translatable("gui.arcforge.water_intake.body.hint",
                    ArcforgeGui.grouped(ArcforgeConfig.WATER_INTAKE_MIN_WATER.getAsInt())));
        } else if (this.isHovering(TEXT_X, LED_Y - 1, VALUE_RIGHT - TEXT_X, 10, mouseX, mouseY)) {
            lines.add(this.menu.getStatus().getDescription());
            lines.add(Component.translatable("gui.arcforge.mb_per_tick_gain", ArcforgeGui.grouped(this.menu.getPumped())).withStyle(ChatFormatting.GRAY));
        }
    }
}

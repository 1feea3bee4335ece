package net.torrorel.arcforge.client.screen.multiblock;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.material.Fluids;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.client.gui.tab.EnergyTab;
import net.torrorel.arcforge.client.screen.machine.MachineScreen;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.multiblock.DieselGeneratorMenu;

/** Diesel generator panel: energy gauge, fuel tank gauge, output, fuel burn rate, FE per millibucket, speed bar and STATUS LED. */
public class DieselGeneratorScreen extends MachineScreen<DieselGeneratorMenu> {
    // Geometry, panel-relative.
    private static final int ENERGY_X = 9;
    private static final int ENERGY_Y = 19;
    private static final int TANK_X = 155;
    private static final int TANK_Y = 19;
    private static final int TANK_W = 12;
    private static final int TANK_H = 50;
    /** Left edge of the labels and the speed bar. */
    private static final int LABEL_X = 31;
    /** Right edge of the single value column. */
    private static final int VALUE_RIGHT = 145;
    private static final int OUTPUT_Y = 21;
    private static final int FUEL_Y = 31;
    private static final int VALUE_Y = 41;
    private static final int BAR_X = 31;
    private static final int BAR_Y = 52;
    /**
     * 114 is VALUE_RIGHT minus LABEL_X, so the bar and the output width budget span from the
     * labels to the value edge.
     */
    private static final int BAR_W = 114;
    private static final int BAR_H = 3;
    private static final int LED_X = 31;
    private static final int LED_Y = 59;
    private static final int STATUS_X = 39;
    private static final int STATUS_Y = 59;
    /**
     * The status text starts 8 pixels right of the LED, and 39 + 106 ends at 145, the same right
     * edge as the values.
     */
    private static final int STATUS_W = 106;
    /** The empty track behind the speed fill. */
    private static final int BAR_EMPTY = 0xFF0E0E0E;

    /** Energy gauge sprite. */
    private final Identifier energyBar = sprite("energy_bar");
    /** Fuel tank fill sprite. */
    private final Identifier fuelFill = sprite("fuel_fill");
    /** Fuel tank frame sprite. */
    private final Identifier tankGauge = sprite("tank_gauge");

    /**
     * Opens the diesel generator panel, with the energy tab.
     *
     * @param menu the server menu supplying the synced data
     * @param inventory shown for the player's item slots
     * @param title the screen title
     */
    public DieselGeneratorScreen(DieselGeneratorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, "diesel_generator", List.of(new EnergyTab(menu::getEnergy, menu::getMade)), false);
    }

    /** Names the input mode as fuel input and the energy mode as energy output. */
    @Override
    protected Component sideModeName(SideMode mode) {
        // Modes other than input and energy keep the parent's names.
        return switch (mode) {
            case INPUT -> sideModeName("fuel_input");
            case ENERGY -> sideModeName("energy_output");
            default -> super.sideModeName(mode);
        };
    }

    /** Draws the energy and fuel-tank gauges, the speed bar, and the STATUS LED. */
    @Override
    protected void drawContents(GuiGraphicsExtractor graphics, int x, int y) {
        drawGauge(graphics, energyBar, x, y, ENERGY_X, ENERGY_Y, menu.getEnergy(), menu.getCapacity());
        drawFluidTank(graphics, menu.getFuelFluid(), menu.getFuel(), menu.getFuelCapacity(),
            fuelFill, tankGauge, x, y, TANK_X, TANK_Y, TANK_W, TANK_H);
        // Speed bar: the empty track, then the filled share of the speed.
        graphics.fill(x + BAR_X, y + BAR_Y, x + BAR_X + BAR_W, y + BAR_Y + BAR_H, BAR_EMPTY);
        // Ceiling makes any positive speed show at least one pixel, and the cap keeps a speed
        // above 1 inside the track. For example, 0.5 fills 57 of 114 pixels, 0.001 still fills 1,
        // and 1.2 stops at 114.
        int filled = Math.min(BAR_W, Mth.ceil(BAR_W * menu.getSpeed()));
        // A zero or negative speed gives no fill, so only the empty track is drawn.
        if (filled > 0) {
            graphics.fill(x + BAR_X, y + BAR_Y, x + BAR_X + filled, y + BAR_Y + BAR_H,
                0xFF5FD4C4);
        }
        drawLed(graphics, x, y, LED_X, LED_Y);
    }

    /**
     * Draws the labels and live values: output FE/t, the fuel burn rate, FE per millibucket, and the
     * status line beside the LED.
     */
    @Override
    protected void drawText(GuiGraphicsExtractor graphics) {
        Component label = Component.translatable("gui.arcforge.output");
        graphics.text(font, label, LABEL_X, OUTPUT_Y,
            0xFFA0A0A0, false);
        Component output = Component.translatable("gui.arcforge.diesel_generator.output",
            ArcforgeGui.grouped(menu.getMade()), ArcforgeGui.grouped(menu.getMaxOutput()));
        // Fall back to compact numbers when the grouped ones don't fit beside the label.
        if (font.width(output) > BAR_W - font.width(label) - 4) {
            output = Component.translatable("gui.arcforge.diesel_generator.output",
                ArcforgeGui.compact(menu.getMade()), ArcforgeGui.compact(menu.getMaxOutput()));
        }
        textRight(graphics, output, VALUE_RIGHT, OUTPUT_Y, 0xFFE0E0E0);

        graphics.text(font, Component.translatable("gui.arcforge.diesel_generator.fuel"), LABEL_X, FUEL_Y,
            0xFFA0A0A0, false);
        // Locale.ROOT keeps a dot as the decimal mark for every player locale. Two places round
        // 0.125 to "0.13".
        textRight(graphics, Component.translatable("gui.arcforge.mb_per_tick",
            String.format(Locale.ROOT, "%.2f", menu.getBurned())), VALUE_RIGHT, FUEL_Y, 0xFFE0E0E0);

        graphics.text(font, Component.translatable("gui.arcforge.diesel_generator.value"), LABEL_X, VALUE_Y,
            0xFFA0A0A0, false);
        // A value of zero or less shows the none text instead of a number.
        textRight(graphics, menu.getFePerMb() > 0
            ? Component.translatable("gui.arcforge.diesel_generator.fe_per_mb", menu.getFePerMb())
            : Component.translatable("gui.arcforge.none"), VALUE_RIGHT, VALUE_Y, 0xFFE0E0E0);

        graphics.text(font, clipped(menu.getStatus().getDescription(), STATUS_W), STATUS_X, STATUS_Y,
            0xFFE0E0E0, false);
    }

    /**
     * Adds hover detail for the energy gauge, the fuel tank, the output row, the speed bar, and the
     * status line.
     */
    @Override
    protected void addTooltip(List<Component> lines, int mouseX, int mouseY) {
        // Only the first matching region adds lines. The boxes are padded one pixel around their
        // gauges and do not overlap.
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, TANK_W, TANK_H + 2, mouseX, mouseY)) {
            lines.add(Component.translatable("gui.arcforge.fe_stored",
                ArcforgeGui.grouped(menu.getEnergy()), ArcforgeGui.grouped(menu.getCapacity()))
                .withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.arcforge.fe_per_tick_gain",
                ArcforgeGui.grouped(menu.getMade())).withStyle(ChatFormatting.GREEN));
        } else if (isHovering(TANK_X - 1, TANK_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
            addFluidTooltip(lines, menu.getFuelFluid(),
                Component.translatable("gui.arcforge.diesel_generator.fuel_tank"),
                menu.getFuel(), menu.getFuelCapacity());
            // An empty tank has no fluid to name, so the accepted fuels are listed instead.
            if (menu.getFuelFluid() == Fluids.EMPTY) {
                lines.add(Component.translatable("gui.arcforge.diesel_generator.fuels")
                    .withStyle(ChatFormatting.GRAY));
            }
        } else if (isHovering(BAR_X, OUTPUT_Y - 1, BAR_W, 10, mouseX, mouseY)) {
            // The tooltip always uses grouped numbers, so the full values stay readable when the
            // row has fallen back to compact ones.
            lines.add(Component.translatable("gui.arcforge.diesel_generator.output",
                ArcforgeGui.grouped(menu.getMade()), ArcforgeGui.grouped(menu.getMaxOutput())));
        } else if (isHovering(BAR_X, BAR_Y - 2, BAR_W, BAR_H + 4, mouseX, mouseY)) {
            // Speed is shown as a whole percent, so 0.456 reads 46.
            lines.add(Component.translatable("gui.arcforge.diesel_generator.speed",
                Math.round(menu.getSpeed() * 100.0F)));
        } else if (isHovering(LED_X, LED_Y - 1, BAR_W, 10, mouseX, mouseY)) {
            lines.add(menu.getStatus().getDescription());
        }
    }
}

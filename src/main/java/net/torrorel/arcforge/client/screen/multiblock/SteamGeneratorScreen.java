/*
 * Draws the steam generator's panel from the menu's synced integers, re-read on every draw and
 * tooltip call. Four tank columns, three label/value rows, a status LED with its description, and
 * per-region tooltips all read those values. Fluid types arrive as registry ids, and a negative id
 * resolves to a default fluid. The first three tanks share one capacity value, while the steam
 * tank has its own.
 */
package net.torrorel.arcforge.client.screen.multiblock;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.client.screen.machine.MachineScreen;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.multiblock.SteamGeneratorMenu;
import net.torrorel.arcforge.registry.ModFluids;

/** GUI for the {@link SteamGeneratorMenu}: four fluid tanks and steam-rate readouts. */
public class SteamGeneratorScreen extends MachineScreen<SteamGeneratorMenu> {

    // Tank columns: X positions and the fixed 12×52 well
    private static final int TANK_Y = 17, TANK_W = 12, TANK_H = 52;
    private static final int[] TANK_X = {9, 25, 139, 155}; // hot coolant, feed, cooled water, steam
    /**
     * Row labels start at LEFT and values are right-aligned to RIGHT. The tubes hint hover box
     * spans the 91 pixels between them.
     */
    private static final int LEFT = 42, RIGHT = 133;
    /**
     * ROW is the vertical pitch between text rows. LED_X places both the LED and, 8 pixels to its
     * right, the status text.
     */
    private static final int LED_X = 42, ROW = 10;

    private final Identifier gauge = sprite("tank_gauge");
    private final Identifier liquidFill = sprite("liquid_fill");
    /**
     * Steam is drawn with the gas sprite and the three liquid tanks with the liquid sprite, all
     * framed by the same gauge.
     */
    private final Identifier gasFill = sprite("gas_fill");

    public SteamGeneratorScreen(SteamGeneratorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, "steam_generator", List.of(), false);
    }

    @Override
    protected Component sideModeName(SideMode mode) {
        return switch (mode) {
            case INPUT -> sideModeName("hot_leg_and_feedwater_input");
            case OUTPUT -> sideModeName("cold_leg_output");
            case STEAM -> sideModeName("steam_output");
            default -> super.sideModeName(mode);
        };
    }

    /** Sync-int value {@code id} → fluid, or {@code fallback} for a negative id. */
    private static Fluid fluid(int id, Fluid fallback) {
        // A non-negative value is looked up as a numeric id in the fluid registry. For example, an
        // id of -1 with a hot coolant fallback yields hot coolant.
        return id >= 0 ? BuiltInRegistries.FLUID.byId(id) : fallback;
    }

    @Override
    protected void drawContents(GuiGraphicsExtractor graphics, int x, int y) {
        int capacity = menu.get(SteamGeneratorMenu.DATA_CAPACITY);
        // When drawing, a negative id falls back to the tank's usual fluid, so the column still
        // has a colour. Tooltips instead fall back to the empty fluid.
        drawFluidTank(graphics, fluid(menu.get(SteamGeneratorMenu.DATA_HOT_FLUID),
                ModFluids.HOT_COOLANT.get()), menu.get(SteamGeneratorMenu.DATA_HOT), capacity,
                liquidFill, gauge, x, y, TANK_X[0], TANK_Y, TANK_W, TANK_H);
        drawFluidTank(graphics, Fluids.WATER, menu.get(SteamGeneratorMenu.DATA_FEED), capacity,
                liquidFill, gauge, x, y, TANK_X[1], TANK_Y, TANK_W, TANK_H);
        drawFluidTank(graphics, fluid(menu.get(SteamGeneratorMenu.DATA_COOLED_FLUID), Fluids.WATER),
                menu.get(SteamGeneratorMenu.DATA_COOLED), capacity, liquidFill, gauge,
                x, y, TANK_X[1 + 1], TANK_Y, TANK_W, TANK_H);
        // Unlike the other three tanks, steam is scaled against its own synced capacity rather
        // than the shared one.
        drawFluidTank(graphics, ModFluids.HIGH_PRESSURE_STEAM.get(),
                menu.get(SteamGeneratorMenu.DATA_STEAM),
                menu.get(SteamGeneratorMenu.DATA_STEAM_CAPACITY), gasFill, gauge, x, y,
                TANK_X[3], TANK_Y, TANK_W, TANK_H);
        // The LED sits at y 57, on the same baseline as the status description drawn in drawText.
        drawLed(graphics, x, y, LED_X, 57);
    }

    private void row(GuiGraphicsExtractor graphics, int line, String key, Component value) {
        // Row 0 lands at y 19, row 1 at 29 and row 2 at 39.
        int y = 19 + line * ROW;
        graphics.text(font, Component.translatable("gui.arcforge.steam_generator." + key),
                LEFT, y, 0xFFA0A0A0, false);
        textRight(graphics, value, RIGHT, y, 0xFFE0E0E0);
    }

    @Override
    protected void drawText(GuiGraphicsExtractor graphics) {
        row(graphics, 0, "tubes", Component.literal(Integer.toString(menu.get(SteamGeneratorMenu.DATA_TUBES))));
        row(graphics, 1, "cooling", Component.literal(ArcforgeGui.grouped(
                menu.get(SteamGeneratorMenu.DATA_LAST_HOT)) + " mB/t"));
        row(graphics, 2, "steam", Component.literal(ArcforgeGui.grouped(
                menu.get(SteamGeneratorMenu.DATA_LAST_STEAM)) + " mB/t"));

        // The description is clipped with a limit of 83 before drawing, starting at x 50.
        graphics.text(font, clipped(menu.getStatus().getDescription(), 83),
                LED_X + 8, 57, 0xFFE0E0E0, false);
    }

    @Override
    protected void addTooltip(List<Component> lines, int mouseX, int mouseY) {
        int capacity = menu.get(SteamGeneratorMenu.DATA_CAPACITY);
        // Each hover box is one pixel larger than the tank well on every side. The first tank's
        // box therefore starts at (8, 16) and is 14 by 54.
        if (isHovering(TANK_X[0] - 1, TANK_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
            // The fluid is named only while the amount is above zero, so an empty tank reports no
            // fluid even when a fluid id is synced.
            addFluidTooltip(lines, menu.get(SteamGeneratorMenu.DATA_HOT) > 0
                            ? fluid(menu.get(SteamGeneratorMenu.DATA_HOT_FLUID), Fluids.EMPTY) : Fluids.EMPTY,
                    Component.translatable("gui.arcforge.steam_generator.hot_tank"),
                    menu.get(SteamGeneratorMenu.DATA_HOT), capacity);
        } else if (isHovering(TANK_X[1] - 1, TANK_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
            addFluidTooltip(lines, menu.get(SteamGeneratorMenu.DATA_FEED) > 0
                    ? Fluids.WATER : Fluids.EMPTY,
                    Component.translatable("gui.arcforge.steam_generator.feed_tank"),
                    menu.get(SteamGeneratorMenu.DATA_FEED), capacity);
        } else if (isHovering(TANK_X[1 + 1] - 1, TANK_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
            addFluidTooltip(lines, menu.get(SteamGeneratorMenu.DATA_COOLED) > 0
                            ? fluid(menu.get(SteamGeneratorMenu.DATA_COOLED_FLUID), Fluids.EMPTY) : Fluids.EMPTY,
                    Component.translatable("gui.arcforge.steam_generator.cooled_tank"),
                    menu.get(SteamGeneratorMenu.DATA_COOLED), capacity);
        } else if (isHovering(TANK_X[3] - 1, TANK_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
            // The steam tooltip reports its amount against the steam capacity, matching the drawn
            // tank.
            addFluidTooltip(lines, menu.get(SteamGeneratorMenu.DATA_STEAM) > 0
                            ? ModFluids.HIGH_PRESSURE_STEAM.get() : Fluids.EMPTY,
                    Component.translatable("gui.arcforge.steam_generator.steam_tank"),
                    menu.get(SteamGeneratorMenu.DATA_STEAM),
                    menu.get(SteamGeneratorMenu.DATA_STEAM_CAPACITY));
        } else if (isHovering(LEFT, 18, RIGHT - LEFT, ROW, mouseX, mouseY)) {
            // The box from y 18 to 27 covers only the tubes row at y 19. That row's hint shows the
            // synced rate value with digit grouping.
            lines.add(Component.translatable("gui.arcforge.steam_generator.tubes_hint",
                            ArcforgeGui.grouped(menu.get(SteamGeneratorMenu.DATA_RATE)))
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}

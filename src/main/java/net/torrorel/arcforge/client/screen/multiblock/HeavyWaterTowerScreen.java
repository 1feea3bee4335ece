/*
 * Draws the heavy water tower's GUI from integer slots synced into the menu: energy and its
 * capacity, three input amounts with their fluid registry ids, the output amount, one shared tank
 * capacity, progress with total time, the tray count and the amount last made. drawContents paints
 * the gauge, tanks and progress bar at offsets from the background origin (x, y), while drawText
 * places readouts in local coordinates. addTooltip picks the first hovered region and adds only
 * that region's lines. The input(i) helper serves both drawing and tooltips, so they resolve the
 * same fluid from the synced id. All four tanks are scaled against the single DATA_CAPACITY value.
 */
package net.torrorel.arcforge.client.screen.multiblock;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.client.screen.machine.MachineScreen;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.multiblock.HeavyWaterTowerMenu;
import net.torrorel.arcforge.registry.ModFluids;

/**
 * The tower's GUI: the FE gauge and the three input tanks on the left, the heavy water output tank
 * on the right, and a progress bar with tray and output readouts in the middle.
 * Input-tank fills are driven by synced fluid ids, so each input shows the fluid it currently holds.
 */
public class HeavyWaterTowerScreen extends MachineScreen<HeavyWaterTowerMenu> {

    private static final int TANK_Y = 17;
    private static final int TANK_W = 12;
    private static final int TANK_H = 52;
    private static final int ENERGY_X = 9;
    private static final int ENERGY_Y = 17;
    private static final int ENERGY_H = 52;
    /**
     * Indexed by input tank 0 to 2, matching the DATA_INPUT + i and DATA_INPUT_FLUID + i slots,
     * with tanks 16 px apart.
     */
    private static final int[] INPUT_X = {24, 40, 56};
    private static final int OUTPUT_X = 155;
    // Info (middle) column.
    private static final int LEFT = 74;
    /**
     * Right edge for right-aligned readouts; LEFT to RIGHT spans 76 px, the same width as the
     * progress bar.
     */
    private static final int RIGHT = 150;
    private static final int ROW = 10;
    private static final int PROGRESS_X = 74;
    private static final int PROGRESS_Y = 49;
    private static final int PROGRESS_W = 76;

    private final Identifier energyBar = sprite("energy_bar");
    private final Identifier gauge = sprite("tank_gauge");
    private final Identifier liquidFill = sprite("liquid_fill");
    private final Identifier progressBar = sprite("progress");

    public HeavyWaterTowerScreen(HeavyWaterTowerMenu menu, Inventory inventory, Component title) {
        // Passes an empty list where the furnace array screen passes its energy tab.
        super(menu, inventory, title, "heavy_water_tower", List.of(), false);
    }

    @Override
    protected Component sideModeName(SideMode mode) {
        // Only ENERGY gets a tower-specific label; every other mode uses the shared name.
        return switch (mode) {
            case ENERGY -> sideModeName("energy_input");
            default -> super.sideModeName(mode);
        };
    }

    /** The input tank's fluid; empty when no fluid id is synced. */
    private Fluid input(int i) {
        // A negative id means no fluid is synced for that tank and yields EMPTY.
        int id = menu.get(HeavyWaterTowerMenu.DATA_INPUT_FLUID + i);
        return id >= 0 ? BuiltInRegistries.FLUID.byId(id) : Fluids.EMPTY;
    }

    @Override
    protected void drawContents(GuiGraphicsExtractor graphics, int x, int y) {
        // The bar grows upward: the blit takes the bottom `energy` rows of the 10x52 sprite (v
        // starts at ENERGY_H - energy) and places them so the bottom edge stays at ENERGY_Y +
        // ENERGY_H. For example, energy 20 reads from v 32 and draws at y + 49 with height 20.
        int energy = scaled(menu.get(HeavyWaterTowerMenu.DATA_ENERGY),
                menu.get(HeavyWaterTowerMenu.DATA_ENERGY_CAPACITY), ENERGY_H);
        if (energy > 0) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, energyBar, 10, 52,
                    0, ENERGY_H - energy, x + ENERGY_X, y + ENERGY_Y + ENERGY_H - energy, 10, energy);
        }

        int cap = menu.get(HeavyWaterTowerMenu.DATA_CAPACITY);
        for (int i = 0; i < 3; i++) {
            Fluid fluid = input(i);
            // An empty input falls back to the water texture.
            drawFluidTank(graphics, fluid == Fluids.EMPTY ? Fluids.WATER : fluid,
                    menu.get(HeavyWaterTowerMenu.DATA_INPUT + i), cap, liquidFill, gauge,
                    x, y, INPUT_X[i], TANK_Y, TANK_W, TANK_H);
        }
        // The output tank is always drawn with the heavy water texture, even when empty.
        drawFluidTank(graphics, ModFluids.HEAVY_WATER.get(), menu.get(HeavyWaterTowerMenu.DATA_OUTPUT),
                cap, liquidFill, gauge, x, y, OUTPUT_X, TANK_Y, TANK_W, TANK_H);

        int total = menu.get(HeavyWaterTowerMenu.DATA_TIME);
        // Multiplying before dividing keeps integer precision. Progress 30 of total 120 gives 30 *
        // 76 / 120 = 19 px, and the result is clamped to 76 if progress exceeds total. A total of
        // 0 skips the division and yields 0.
        int w = total > 0
                ? Math.min(PROGRESS_W, menu.get(HeavyWaterTowerMenu.DATA_PROGRESS) * PROGRESS_W / total)
                : 0;
        if (w > 0) {
            // Shows the left w columns of the 76x4 sprite.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, progressBar, PROGRESS_W, 4,
                    0, 0, x + PROGRESS_X, y + PROGRESS_Y, w, 4);
        }

        // The LED sits at the start of the status row; the status text follows at x 82 on the same
        // row.
        drawLed(graphics, x, y, LEFT, 58);
    }

    @Override
    protected void drawText(GuiGraphicsExtractor graphics) {
        // Dim labels over bright readouts.
        graphics.text(font, Component.translatable("gui.arcforge.heavy_water_tower.trays"),
                LEFT, ROW * 2 - 1, -6250336, false);
        // Readouts end at RIGHT on rows 19 and 29, beside their labels.
        textRight(graphics, Component.literal(Integer.toString(menu.get(HeavyWaterTowerMenu.DATA_TRAYS))),
                RIGHT, ROW * 2 - 1, -2039584);
        graphics.text(font, Component.translatable("gui.arcforge.heavy_water_tower.made"),
                LEFT, ROW * 3 - 1, -6250336, false);
        textRight(graphics, Component.literal(menu.get(HeavyWaterTowerMenu.DATA_LAST_MADE) + " mB"),
                RIGHT, ROW * 3 - 1, -2039584);

        // The status text starts at 82 and is clipped at 68, which is the distance from there to
        // RIGHT (150).
        graphics.text(font, clipped(menu.getStatus().getDescription(), 68), 82, 58,
                -2039584, false);
    }

    @Override
    protected void addTooltip(List<Component> lines, int mouseX, int mouseY) {
        int cap = menu.get(HeavyWaterTowerMenu.DATA_CAPACITY);
        // The hit box is 12 wide, covering the 10 px bar plus one pixel on each side, with one
        // pixel of margin above and below.
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, TANK_W, ENERGY_H + 2, mouseX, mouseY)) {
            lines.add(Component.translatable("gui.arcforge.fe_stored",
                    ArcforgeGui.grouped(menu.get(HeavyWaterTowerMenu.DATA_ENERGY)),
                    ArcforgeGui.grouped(menu.get(HeavyWaterTowerMenu.DATA_ENERGY_CAPACITY)))
                    .withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.arcforge.fe_per_tick_loss",
                    ArcforgeGui.grouped(menu.get(HeavyWaterTowerMenu.DATA_ENERGY_USE)))
                    .withStyle(ChatFormatting.RED));
        } else {
            // The first hovered input adds its tooltip and returns, so the output tank and tray
            // hint are not checked.
            for (int i = 0; i < 3; i++) {
                if (isHovering(INPUT_X[i] - 1, TANK_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
                    addFluidTooltip(lines, input(i),
                            Component.translatable("gui.arcforge.heavy_water_tower.input_tank"),
                            menu.get(HeavyWaterTowerMenu.DATA_INPUT + i), cap);
                    return;
                }
            }
            if (isHovering(OUTPUT_X - 1, TANK_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
                // The tooltip reports EMPTY when the output is at zero, whereas the drawing always
                // uses heavy water.
                addFluidTooltip(lines,
                        menu.get(HeavyWaterTowerMenu.DATA_OUTPUT) > 0 ? ModFluids.HEAVY_WATER.get() : Fluids.EMPTY,
                        Component.translatable("gui.arcforge.heavy_water_tower.output_tank"),
                        menu.get(HeavyWaterTowerMenu.DATA_OUTPUT), cap);
            } else if (isHovering(LEFT, 18, RIGHT - LEFT, ROW, mouseX, mouseY)) {
                // The hint region spans LEFT to RIGHT over rows 18 to 27, covering the trays row
                // drawn at y 19.
                lines.add(Component.translatable("gui.arcforge.heavy_water_tower.trays_hint")
                        .withStyle(ChatFormatting.GRAY));
            }
        }
    }
}

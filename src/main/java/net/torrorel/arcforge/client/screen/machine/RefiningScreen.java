/*
 * Draws and annotates the GUI for every refining machine, with a layout chosen by the menu's
 * RefiningProcess. Powered processes add an energy gauge and energy tab and shift the feed tanks
 * right. Heated ones add a heat buffer gauge, a heat bar with a minimum-temperature tick and a
 * temperature readout. Catalysed ones add a catalyst silhouette and life line, and cracking adds a
 * mode tab that sends clicks to the server. drawContents paints gauges and tanks, drawText paints
 * the lines, and addTooltip tests hover boxes in a fixed order and stops at the first match.
 */
package net.torrorel.arcforge.client.screen.machine;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.torrorel.arcforge.blockentity.machine.RefiningMachineBlockEntity;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.client.gui.tab.CrackingModeTab;
import net.torrorel.arcforge.client.gui.tab.EnergyTab;
import net.torrorel.arcforge.client.gui.tab.HeatTab;
import net.torrorel.arcforge.client.gui.tab.SideTab;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.machine.RefiningMenu;
import net.torrorel.arcforge.recipe.CrackingMode;
import net.torrorel.arcforge.recipe.RefiningProcess;

/**
 * Screen shared by all refining machines. Which gauges, tabs and lines are
 * shown depends on the menu's refining process.
 */
public class RefiningScreen extends MachineScreen<RefiningMenu> {
    /** Frame height. */
    private static final int HEIGHT = 186;

    /** The energy gauge, drawn when the process runs on power. */
    private static final int ENERGY_X = 9;
    /**
     * Top edge shared by the energy gauge, the heat buffer and every fluid tank, in both the draw
     * calls and the hover boxes.
     */
    private static final int GAUGE_Y = 19;

    /** Product tank columns, right of the progress arrow. */
    private static final int[] PRODUCT_X = {89, 105, 121, 137};

    /** Tank gauge position and size. */
    private static final int TANK_Y = 19;
    /**
     * Also sizes the energy and heat buffer hover boxes. Every hover box starts one pixel up and
     * left of its gauge; tank boxes add 2 to width and height, while the energy and buffer boxes
     * add 2 only to height.
     */
    private static final int TANK_W = 12;
    private static final int TANK_H = 50;

    /** The heat buffer gauge, on the right. */
    private static final int BUFFER_X = 157;

    /** The process arrow, up by the slots. */
    private static final int PROGRESS_X = 64;
    private static final int PROGRESS_Y = 35;
    private static final int PROGRESS_W = 21;
    private static final int PROGRESS_H = 15;

    /** The catalyst life line. */
    private static final int CATALYST_TEXT_X = 41;
    private static final int CATALYST_TEXT_Y = 57;
    private static final int CATALYST_TEXT_W = 44;

    /** The status LED. */
    private static final int LED_X = 9;
    private static final int LED_Y = 75;
    /** The status line; clipped shorter when the temperature shares the row. */
    private static final int STATUS_X = 17;
    private static final int STATUS_Y = 75;
    /**
     * Used for unheated machines and for the status hover box; heated machines clip to 70, so text
     * starting at 17 ends at 87, well left of the temperature readout.
     */
    private static final int STATUS_W = 100;

    /** Right edge of the temperature readout. */
    private static final int TEMP_RIGHT = 167;
    private static final int TEMP_Y = 75;

    /** The heat bar across the foot. */
    private static final int HEAT_X = 9;
    private static final int HEAT_Y = 88;
    /**
     * Runs from x 9 to 167, ending at the same right edge as TEMP_RIGHT.
     */
    private static final int HEAT_W = 158;
    /** The tick marking the minimum temperature on the heat bar. */
    private static final int TICK_Y = 85;
    /**
     * Starts 3 pixels above the heat bar and is placed one pixel left of the fill edge, so its
     * 3-pixel width centres on the minimum temperature.
     */
    private static final int TICK_W = 3;
    private static final int TICK_H = 7;

    /** The process this machine runs, taken from the menu. */
    private final RefiningProcess process;

    /** Sprites used by the gauges. */
    private final Identifier energyBar = sprite("energy_bar");
    private final Identifier heatBuffer = sprite("heat_buffer");
    private final Identifier progress = sprite("progress");
    private final Identifier tankGauge = sprite("tank_gauge");
    private final Identifier minTempTick = sprite("min_temp_tick");
    private final Identifier ghostCatalyst = sprite("ghost_catalyst");

    public RefiningScreen(RefiningMenu menu, Inventory inventory, Component title) {
        // The tabs are built by a static helper from the menu, because the process field is not
        // yet assigned while the superclass constructor runs.
        super(menu, inventory, title, RefiningMachineBlockEntity.name(menu.getProcess()), tabs(menu), true, HEIGHT);
        // Every layout choice below reads this cached process.
        this.process = menu.getProcess();
    }

    /** Energy tab when powered, heat tab when heated, mode tab for cracking. */
    private static List<SideTab> tabs(RefiningMenu menu) {
        // Each condition is checked separately, so zero to three tabs are added, in the order
        // energy, heat, cracking mode.
        var tabs = new java.util.ArrayList<SideTab>();
        if (menu.getProcess().powered()) tabs.add(EnergyTab.usage(menu::getEnergy, menu::getUsage));
        if (menu.getProcess().heated()) tabs.add(new HeatTab(
            menu::getHeat, Component.translatable("gui.arcforge.usage"),
            () -> Component.translatable("gui.arcforge.hu_per_tick_loss", menu.getHeatUsage())));
        if (menu.getProcess() == RefiningProcess.CRACKING) tabs.add(new CrackingModeTab(
            menu::getMode, mode -> {
                // Mode buttons are ids 200 + mode ordinal.
                net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
                // The click is dropped when gameMode is null; otherwise the button id for the open
                // container is MODE_BUTTON plus the mode's ordinal, so ordinal 2 sends MODE_BUTTON
                // + 2.
                if (client.gameMode != null) {
                    client.gameMode.handleInventoryButtonClick(
                        menu.containerId, RefiningMenu.MODE_BUTTON + mode.ordinal());
                }
            }));
        return tabs;
    }

    /** Feed tank columns; they move right when the energy gauge is shown. */
    private int feedX() { return process.powered() ? 25 : 9; }
    /**
     * Second feed sits one 16-pixel column right of the first: x 41 on powered machines, x 25
     * otherwise.
     */
    private int secondX() { return feedX() + 16; }

    /** The fluid held in a product tank, or the expected product while it is empty. */
    private Fluid productShown(int tank) {
        // A filled tank always shows its real fluid; only an empty one falls back to a predicted
        // product.
        Fluid actual = menu.getProductFluid(tank);
        if (actual != Fluids.EMPTY) return actual;
        // Cracking products come from the selected mode rather than the process, so switching
        // modes changes the empty tanks' labels and colours; index i must fall within the chosen
        // product list.
        return process == RefiningProcess.CRACKING
            ? menu.getMode().products().get(tank) : process.products().get(tank);
    }

    /**
     * Maps side modes to labels specific to this process, falling back to the superclass for any
     * mode not handled here.
     */
    @Override
    protected Component sideModeName(SideMode mode) {
        return switch (mode) {
            case ENERGY -> sideModeName("energy_input");
            case HEAT -> sideModeName("heat_input");
            case INPUT -> sideModeName("feed_input");
            // Steam reforming and steam cracking output hydrogen on this face.
            case HYDROGEN -> process == RefiningProcess.STEAM_REFORMING
                    || process == RefiningProcess.STEAM_CRACKING
                ? sideModeName("hydrogen")
                : sideModeName("hydrogen_input");
            case OXYGEN -> sideModeName("oxygen_input");
            case STEAM -> sideModeName("steam_input");
            // Each listed process gets its own gas label; any other process shows refinery gas.
            case GAS_OUTPUT -> switch (process) {
                case REFORMING -> sideModeName("hydrogen");
                case HYDROTREATING -> sideModeName("hydrogen_sulfide");
                case STEAM_CRACKING -> sideModeName("gases");
                case SULFUR_RECOVERY -> sideModeName("steam_output");
                case STEAM_REFORMING -> sideModeName("carbon_dioxide");
                default -> sideModeName("refinery_gas");
            };
            // Only sulfur recovery renames the item output face.
            case OUTPUT -> process == RefiningProcess.SULFUR_RECOVERY
                ? sideModeName("sulfur_output") : super.sideModeName(mode);
            default -> super.sideModeName(mode);
        };
    }

    /**
     * Draw order matters: gauges and tanks first, then the arrow and LED, then the heat bar with
     * its tick painted on top.
     */
    @Override
    protected void drawContents(GuiGraphicsExtractor graphics, int guiLeft, int guiTop) {
        // Catalyst silhouette over the empty catalyst slot (slot 0) in catalytic mode.
        if (process.catalysed()) ghost(graphics, ghostCatalyst,
            !menu.getSlot(0).hasItem()
                && menu.getMode() == CrackingMode.CATALYTIC, 44, 35);

        if (process.powered()) drawGauge(graphics, energyBar, guiLeft, guiTop, ENERGY_X, GAUGE_Y,
            menu.getEnergy(), menu.getCapacity());

        if (process.heated()) drawGauge(graphics, heatBuffer, guiLeft, guiTop,
            BUFFER_X, GAUGE_Y, menu.getHeat(), menu.getHeatCapacity());

        drawFluidTank(graphics, menu.getFeedFluid(), menu.getFeed(), menu.getFeedCapacity(),
            tankGauge, tankGauge, guiLeft, guiTop, feedX(), GAUGE_Y, TANK_W, TANK_H);
        // The second feed tank exists only for processes that name a second feed; tooltips use the
        // same check.
        if (process.secondFeed() != null) {
            drawFluidTank(graphics, menu.getSecondFluid(), menu.getSecond(), menu.getSecondCapacity(),
                tankGauge, tankGauge, guiLeft, guiTop, secondX(), GAUGE_Y, TANK_W, TANK_H);
        }
        // Product i is drawn in column PRODUCT_X[i], with an empty tank tinted by its expected
        // product through productShown.
        for (int i = 0; i < process.tanks(); i++)
            drawFluidTank(graphics, productShown(i), menu.getProduct(i), menu.getProductCapacity(),
                tankGauge, tankGauge, guiLeft, guiTop, PRODUCT_X[i], GAUGE_Y, TANK_W, TANK_H);

        // Reuses the arc crusher's arrow renderer, filled by progress over total.
        ArcCrusherScreen.drawProgress(graphics, progress, guiLeft + PROGRESS_X, guiTop + PROGRESS_Y,
            menu.getProgress(), menu.getTotal());

        drawLed(graphics, guiLeft, guiTop, LED_X, LED_Y);

        // Heat bar, with a tick at the minimum temperature.
        if (process.heated()) {
            drawHeatBar(graphics, guiLeft, guiTop, HEAT_X, HEAT_Y, HEAT_W, menu.getTemperature());
            // No tick is drawn when the minimum temperature is zero or below.
            if (menu.getMinTemperature() > 0) {
                // The tick's left edge is the fill width for the minimum temperature, offset by
                // the bar's x and moved one pixel left. For example, a fill width of 79 gives minX
                // = 9 + 79 - 1 = 87, so the tick spans 87 to 89.
                int minX = HEAT_X + net.torrorel.arcforge.client.gui.HeatScale
                    .fillWidth(HEAT_W, menu.getMinTemperature()) - 1;
                // Drawn after drawHeatBar so the bar does not cover it.
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, minTempTick, guiLeft + minX, guiTop + TICK_Y, TICK_W, TICK_H);
            }
        }
    }

    /**
     * Colours are ARGB: lighter grey for the status, dimmer grey for the catalyst and temperature
     * lines.
     */
    @Override
    protected void drawText(GuiGraphicsExtractor graphics) {
        // Remaining catalyst, shown while the catalyst has life.
        if (process.catalysed() && menu.getCatalystLife() > 0)
            graphics.text(font,
                clipped(Component.translatable("gui.arcforge.refining.catalyst",
                    menu.getCatalystLeft()), CATALYST_TEXT_W),
                CATALYST_TEXT_X, CATALYST_TEXT_Y, 0xFFA0A0A0, false);

        // Heated machines share the row with the temperature, so the status is clipped shorter.
        graphics.text(font,
            clipped(menu.getStatus().getDescription(), process.heated() ? 70 : STATUS_W),
            STATUS_X, STATUS_Y, 0xFFE0E0E0, false);

        // Right-aligned at x 167 so the readout ends flush with the heat bar below it.
        if (process.heated()) textRight(graphics,
            Component.translatable("gui.arcforge.celsius", menu.getTemperature()),
            TEMP_RIGHT, TEMP_Y, 0xFFA0A0A0);
    }

    /**
     * Gauge and tank regions are tested first and each returns on a hit; the remaining regions
     * form an else-if chain, so at most one group of lines is added per call.
     */
    @Override
    protected void addTooltip(List<Component> tooltip, int mouseX, int mouseY) {
        if (process.powered() && isHovering(ENERGY_X - 1, GAUGE_Y - 1, TANK_W, TANK_H + 2, mouseX, mouseY)) {
            tooltip.add(Component.translatable("gui.arcforge.fe_stored",
                ArcforgeGui.grouped(menu.getEnergy()), ArcforgeGui.grouped(menu.getCapacity()))
                .withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("gui.arcforge.fe_per_tick_loss",
                menu.getUsage()).withStyle(ChatFormatting.RED));
            return;
        }
        if (process.heated() && isHovering(BUFFER_X - 1, GAUGE_Y - 1, TANK_W, TANK_H + 2, mouseX, mouseY)) {
            tooltip.add(Component.translatable("gui.arcforge.hu_stored",
                ArcforgeGui.grouped(menu.getHeat()), ArcforgeGui.grouped(menu.getHeatCapacity())));
            // The minimum temperature line is added only when a minimum above zero is set, the
            // same rule as the tick on the heat bar.
            if (menu.getMinTemperature() > 0)
                tooltip.add(Component.translatable("gui.arcforge.refining.min_temperature",
                    menu.getMinTemperature()).withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("gui.arcforge.hu_per_tick_loss",
                menu.getHeatUsage()).withStyle(ChatFormatting.GOLD));
            return;
        }
        if (isHovering(feedX() - 1, GAUGE_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
            addFluidTooltip(tooltip, menu.getFeedFluid(),
                Component.translatable("gui.arcforge.refining.feed"),
                menu.getFeed(), menu.getFeedCapacity());
            return;
        }
        if (process.secondFeed() != null
                && isHovering(secondX() - 1, GAUGE_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
            // The label key ends with the second feed's serialized name, so each kind of second
            // feed gets its own translation.
            addFluidTooltip(tooltip, menu.getSecondFluid(),
                Component.translatable("gui.arcforge.refining."
                    + "second_feed." + process.secondFeed().getSerializedName()),
                menu.getSecond(), menu.getSecondCapacity());
            return;
        }
        for (int i = 0; i < process.tanks(); i++)
            if (isHovering(PRODUCT_X[i] - 1, GAUGE_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
                // Named after the shown product, even while the tank is empty.
                Fluid shown = productShown(i);
                // The amount and fluid come from the real tank, which may be empty, while the
                // heading names the shown product so an empty tank is still identified.
                addFluidTooltip(tooltip, menu.getProductFluid(i),
                    shown.getFluidType().getDescription(),
                    menu.getProduct(i), menu.getProductCapacity());
                return;
            }

        // Either the heat bar row, starting at the tick's top, or the temperature readout box from
        // x 127 to 167 triggers this. In the catalyst check, && binds tighter than ||, so the
        // empty-slot condition applies only to the 16x16 slot box and not to the catalyst line.
        if (process.heated() && (isHovering(HEAT_X, TICK_Y, HEAT_W, TICK_H, mouseX, mouseY)
                || isHovering(127, 74, 40, 10, mouseX, mouseY))) {
            tooltip.add(Component.translatable("gui.arcforge.refining.temperature",
                menu.getTemperature(), menu.getMinTemperature()));
        } else if (process.catalysed()
                && (isHovering(CATALYST_TEXT_X, CATALYST_TEXT_Y - 1, CATALYST_TEXT_W, 10, mouseX, mouseY)
                    || isHovering(44, 35, 16, 16, mouseX, mouseY)
                        && !menu.getSlot(0).hasItem())) {
            // Over the catalyst line, or over the empty catalyst slot.
            tooltip.add(Component.translatable("gui.arcforge.refining.catalyst_hint"));
        } else if (isHovering(PROGRESS_X, PROGRESS_Y, PROGRESS_W, PROGRESS_H, mouseX, mouseY)
                && menu.getTotal() > 0) {
            // Shown only while total is above zero, e.g. "40 / 200" ticks.
            tooltip.add(Component.translatable("gui.arcforge.progress_ticks",
                menu.getProgress(), menu.getTotal()));
        } else if (isHovering(STATUS_X, STATUS_Y - 1, STATUS_W, 10, mouseX, mouseY)) {
            // The status line may be clipped, so the full text goes here.
            tooltip.add(menu.getStatus().getDescription());
        }
    }
}

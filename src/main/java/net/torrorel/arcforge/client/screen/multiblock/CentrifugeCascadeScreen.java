/*
 * Draws the centrifuge cascade controller from values read off its menu, and turns clicks on four
 * small buttons into menu button clicks sent through the game mode. extractBackground saves the
 * cursor before delegating, and button() reads those saved fields to pick hover sprites.
 * drawContents draws the gauges and buttons, and drawText fills the centre column. addTooltip
 * tests fixed regions in order and stops at the first match, so at most one tooltip group shows.
 * mouseClicked uses the same button positions the drawing code uses, so moving a button means
 * editing only the shared constants.
 */
package net.torrorel.arcforge.client.screen.multiblock;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.client.screen.machine.MachineScreen;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.multiblock.CentrifugeCascadeMenu;
import net.torrorel.arcforge.nuclear.Enrichment;
import net.torrorel.arcforge.registry.ModFluids;

/**
 * Screen of the centrifuge cascade controller.
 *
 * <p>Shows the energy bar, the centrifuge count and separative work, the target and tails assays
 * with buttons to adjust them, the feed and work cost per unit of product, the status line, and
 * three tank gauges for feed, product and tails.
 */
public class CentrifugeCascadeScreen extends MachineScreen<CentrifugeCascadeMenu> {

    /**
     * Panel size in pixels, passed to the base screen constructor together with the title and
     * texture name.
     */
    private static final int WIDTH = 216;
    private static final int HEIGHT = 186;

    // The energy bar, and the three tank gauges on the right: feed, product, tails.
    private static final int ENERGY_X = 9;
    private static final int ENERGY_Y = 19;
    /**
     * ENERGY_H must stay equal to the literal 72 used as the sprite height in drawEnergy, or the
     * drawn slice will no longer line up with the bottom of the slot.
     */
    private static final int ENERGY_H = 72;
    private static final int TANK_Y = 19;
    private static final int TANK_W = 12;
    private static final int TANK_H = 72;
    /**
     * Offsets for feed, product and tails, in that order; drawContents and addTooltip index them
     * the same way. They are 16 apart, so with TANK_W 12 the gauges have 4-pixel gaps.
     */
    private static final int[] TANK_X = { 163, 179, 195 };

    // The text rows of the centre column.
    private static final int LEFT = 27;
    /**
     * Right edge for right-aligned values. It also sets the tooltip row width: RIGHT - LEFT = 128,
     * the same width the cost line is clipped to.
     */
    private static final int RIGHT = 155;
    private static final int CENTRIFUGES_Y = 21;
    private static final int WORK_Y = 31;
    private static final int TARGET_Y = 43;
    private static final int TAILS_Y = 55;
    private static final int COST_Y = 67;
    private static final int LED_X = 27;
    private static final int LED_Y = 81;
    private static final int STATUS_X = 35;
    private static final int STATUS_Y = 81;
    /**
     * STATUS_X 35 + STATUS_W 120 = 155, so the clipped status text ends at RIGHT.
     */
    private static final int STATUS_W = 120;

    /**
     * Panel-relative x of the minus and plus buttons, shared by drawing, centring and click hit
     * tests; BUTTON is their square size.
     */
    private static final int MINUS_X = 114;
    private static final int PLUS_X = 148;
    private static final int BUTTON = 7;

    private final Identifier energyBar = sprite("energy_bar");
    private final Identifier tankGauge = sprite("tank_gauge");
    private final Identifier gasFill   = sprite("gas_fill");
    private final Identifier minus       = sprite("button_minus");
    private final Identifier minusHover  = sprite("button_minus_hover");
    private final Identifier plus        = sprite("button_plus");
    private final Identifier plusHover   = sprite("button_plus_hover");

    /**
     * Cursor from the most recent background pass, read by button() to choose between the plain
     * and hover sprite.
     */
    private int mouseX;
    private int mouseY;

    public CentrifugeCascadeScreen(CentrifugeCascadeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, "centrifuge_cascade", List.of(), false, WIDTH, HEIGHT, true);
    }

    @Override
    protected Component sideModeName(SideMode mode) {
        // Names the input, output and energy faces after the cascade's feed, product and power.
        return switch (mode) {
            case INPUT  -> sideModeName("feed_input");
            case OUTPUT -> sideModeName("product_output");
            case ENERGY -> sideModeName("energy_input");
            default     -> super.sideModeName(mode);
        };
    }

    // Remember the cursor so the buttons can draw their hover state.
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void drawContents(GuiGraphicsExtractor graphics, int left, int top) {
        drawEnergy(graphics, left, top);

        // Feed and product both draw the uranium hexafluoride fluid, and only tails uses the
        // depleted fluid. All three share the gas fill and gauge sprites.
        drawFluidTank(graphics, ModFluids.URANIUM_HEXAFLUORIDE.get(),
                menu.getFeed(), menu.getFeedCapacity(),
                gasFill, tankGauge, left, top, TANK_X[0], TANK_Y, TANK_W, TANK_H);
        drawFluidTank(graphics, ModFluids.URANIUM_HEXAFLUORIDE.get(),
                menu.getProduct(), menu.getProductCapacity(),
                gasFill, tankGauge, left, top, TANK_X[1], TANK_Y, TANK_W, TANK_H);
        drawFluidTank(graphics, ModFluids.DEPLETED_URANIUM_HEXAFLUORIDE.get(),
                menu.getTails(), menu.getTailsCapacity(),
                gasFill, tankGauge, left, top, TANK_X[2], TANK_Y, TANK_W, TANK_H);

        // Minus and plus buttons on the target and tails rows.
        for (int y : new int[] { TARGET_Y, TAILS_Y }) {
            button(graphics, left, top, MINUS_X, y, minus, minusHover);
            button(graphics, left, top, PLUS_X, y, plus, plusHover);
        }

        drawLed(graphics, left, top, LED_X, LED_Y);
    }

    private void drawEnergy(GuiGraphicsExtractor graphics, int left, int top) {
        // The bar fills from the bottom. The blit takes the lowest height rows of the 10x72 sprite
        // (v offset 72 - height) and places them at the bottom of the slot. For example, height 18
        // draws sprite rows 54 to 71 at y offset 19 + 72 - 18 = 73.
        int height = scaled(menu.getEnergy(), menu.getEnergyCapacity(), ENERGY_H);
        // Skips the blit when the bar is empty.
        if (height > 0) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, energyBar, 10, 72, 0, 72 - height,
                    left + ENERGY_X, top + ENERGY_Y + ENERGY_H - height, 10, height);
        }
    }

    private void button(GuiGraphicsExtractor graphics, int left, int top, int ox, int oy,
                        Identifier plain, Identifier lit) {
        // Hover is tested with the panel-relative button origin against the cursor saved in
        // extractBackground.
        boolean over = isHovering(ox, oy, BUTTON, BUTTON, mouseX, mouseY);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, over ? lit : plain, left + ox, top + oy, BUTTON, BUTTON);
    }

    private void label(GuiGraphicsExtractor graphics, String key, int y) {
        // Labels share the left edge and a grey colour; the key is appended to the cascade's
        // translation prefix.
        graphics.text(this.font, Component.translatable("gui.arcforge.centrifuge_cascade." + key), LEFT, y, 0xFFA0A0A0, false);
    }

    @Override
    protected void drawText(GuiGraphicsExtractor graphics) {
        // Number of centrifuges in the cascade.
        label(graphics, "centrifuges", CENTRIFUGES_Y);
        textRight(graphics, Component.literal(Integer.toString(menu.getCentrifuges())), RIGHT, CENTRIFUGES_Y, 0xFFE0E0E0);

        // Separative work per tick, highlighted while the cascade is working.
        label(graphics, "work", WORK_Y);
        // Locale.ROOT keeps the decimal point as '.' whatever the player's locale. The value turns
        // teal while it is above zero.
        textRight(graphics, Component.translatable("gui.arcforge.centrifuge_cascade.swu_per_tick",
                String.format(Locale.ROOT, "%.2f", menu.getSwu())), RIGHT, WORK_Y,
                menu.getSwu() > 0.0 ? 0xFF5FD4C4 : 0xFFE0E0E0);

        // Target and tails assays, centred between their buttons.
        label(graphics, "target", TARGET_Y);
        centred(graphics, Enrichment.percent(menu.getTarget()), TARGET_Y, 0xFFFFFFFF);

        label(graphics, "tails", TAILS_Y);
        centred(graphics, Enrichment.percent(menu.getTailsAssay()), TAILS_Y, 0xFFE0E0E0);

        // Feed and work per unit of product, or a notice when the target cannot be reached.
        double perProduct = menu.feedPerProduct();
        // An infinite feed-per-product value shows the notice instead of formatting a number.
        Component cost = Double.isInfinite(perProduct)
                ? Component.translatable("gui.arcforge.centrifuge_cascade.cannot")
                : Component.translatable("gui.arcforge.centrifuge_cascade.cost",
                String.format(Locale.ROOT, "%.1f", perProduct),
                String.format(Locale.ROOT, "%.1f", menu.swuPerProduct()));
        // Clipped to 128 pixels, the width from LEFT to RIGHT.
        graphics.text(this.font, clipped(cost, 128), LEFT, COST_Y, 0xFFA0A0A0, false);

        // Status line beside the LED.
        graphics.text(this.font, clipped(menu.getStatus().getDescription(), STATUS_W), STATUS_X, STATUS_Y, 0xFFE0E0E0, false);
    }

    private void centred(GuiGraphicsExtractor graphics, String text, int y, int color) {
        // Midway between the end of the minus button and the start of the plus button.
        int cx = (MINUS_X + BUTTON + PLUS_X) / 2;
        // With the constants, (114 + 7 + 148) / 2 = 134 by integer division. Half the text width
        // is subtracted so the text straddles that point.
        graphics.text(this.font, text, cx - this.font.width(text) / 2, y, color, false);
    }

    @Override
    protected void addTooltip(List<Component> tooltip, int mouseX, int mouseY) {
        // The hit box starts one pixel left of and above the 10-wide bar and is 12 wide and
        // ENERGY_H + 2 tall, giving a one-pixel margin. Returning early keeps the later regions
        // from adding lines.
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, 12, ENERGY_H + 2, mouseX, mouseY)) {
            tooltip.add(Component.translatable("gui.arcforge.fe_stored",
                    ArcforgeGui.grouped(menu.getEnergy()), ArcforgeGui.grouped(menu.getEnergyCapacity())
            ).withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("gui.arcforge.fe_per_tick_loss",
                    ArcforgeGui.grouped(menu.getEnergyUse())
            ).withStyle(ChatFormatting.RED));
            return;
        }

        // Each tank hit box is the gauge grown by one pixel on every side.
        if (isHovering(TANK_X[0] - 1, TANK_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
            tank(tooltip, "feed", menu.getFeed(), menu.getFeedCapacity(), menu.getFeedAssay());
            return;
        }

        if (isHovering(TANK_X[1] - 1, TANK_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
            // An empty product reports the level it is set to make.
            tank(tooltip, "product", menu.getProduct(), menu.getProductCapacity(),
                    menu.getProduct() > 0 ? menu.getProductAssay() : menu.getTarget());
            return;
        }

        // The tails tank reports the tails assay setting.
        if (isHovering(TANK_X[2] - 1, TANK_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
            tank(tooltip, "tails_tank", menu.getTails(), menu.getTailsCapacity(), menu.getTailsAssay());
            return;
        }

        // A single 10-pixel row around the separative work line, showing the cascade's total
        // capacity.
        if (isHovering(LEFT, WORK_Y - 1, RIGHT - LEFT, 10, mouseX, mouseY)) {
            tooltip.add(Component.translatable("gui.arcforge.centrifuge_cascade.capacity",
                    String.format(Locale.ROOT, "%.2f", menu.getSwuCapacity())));
            return;
        }

        // Covers both the target and the tails rows.
        if (isHovering(LEFT, TARGET_Y - 1, RIGHT - LEFT, 22, mouseX, mouseY)) {
            tooltip.add(Component.translatable("gui.arcforge.centrifuge_cascade.assay_hint"));
            tooltip.add(Component.translatable("gui.arcforge.centrifuge_cascade.civil").withStyle(ChatFormatting.GRAY));
            return;
        }

        // One row around the cost line, giving the hint whether or not the target can be reached.
        if (isHovering(LEFT, COST_Y - 1, RIGHT - LEFT, 10, mouseX, mouseY)) {
            tooltip.add(Component.translatable("gui.arcforge.centrifuge_cascade.cost_hint"));
            return;
        }

        // The last region, so it needs no return; it repeats the full status text that the line
        // itself may clip.
        if (isHovering(LEFT, STATUS_Y - 1, RIGHT - LEFT, 10, mouseX, mouseY)) {
            tooltip.add(menu.getStatus().getDescription());
        }
    }

    /**
     * Adds the tank name, the stored and capacity amounts, and an assay line only when the assay
     * is above zero. An empty product still shows one, because its caller passes the target.
     */
    private static void tank(List<Component> tooltip, String key, int stored, int capacity, int assay) {
        tooltip.add(Component.translatable("gui.arcforge.centrifuge_cascade." + key));
        tooltip.add(Component.translatable("gui.arcforge.mb_stored",
                ArcforgeGui.grouped(stored), ArcforgeGui.grouped(capacity)
        ).withStyle(ChatFormatting.GRAY));
        if (assay > 0) {
            tooltip.add(Component.translatable("gui.arcforge.centrifuge_cascade.assay",
                    Enrichment.percent(assay)).withStyle(ChatFormatting.GRAY));
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only these two event buttons are handled, and only while a game mode exists to carry the
        // click to the server; anything else goes to the base screen.
        if ((event.button() == 1 || event.button() == 3) && minecraft.gameMode != null) {
            // -1 means no adjust button was hit.
            int button = -1;
            boolean shift = Minecraft.getInstance().hasShiftDown();

            // Menu button ids: 200-203 adjust the target, 204-207 the tails; shift picks the larger step.
            if (isHovering(MINUS_X, TARGET_Y, BUTTON, BUTTON, event.x(), event.y())) {
                button = shift ? CentrifugeCascadeMenu.TARGET_DOWN_BIG : CentrifugeCascadeMenu.TARGET_DOWN;
            } else if (isHovering(PLUS_X, TARGET_Y, BUTTON, BUTTON, event.x(), event.y())) {
                button = shift ? CentrifugeCascadeMenu.TARGET_UP_BIG : CentrifugeCascadeMenu.TARGET_UP;
            } else if (isHovering(MINUS_X, TAILS_Y, BUTTON, BUTTON, event.x(), event.y())) {
                button = shift ? CentrifugeCascadeMenu.TAILS_DOWN_BIG : CentrifugeCascadeMenu.TAILS_DOWN;
            } else if (isHovering(PLUS_X, TAILS_Y, BUTTON, BUTTON, event.x(), event.y())) {
                button = shift ? CentrifugeCascadeMenu.TAILS_UP_BIG : CentrifugeCascadeMenu.TAILS_UP;
            }

            // Sends the chosen id with the container id, plays the click sound locally and
            // consumes the event. A click that hits no button falls through to the base screen.
            if (button >= 0) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
                ArcforgeGui.playClickSound();
                return true;
            }
        }

        return super.mouseClicked(event, doubleClick);
    }
}

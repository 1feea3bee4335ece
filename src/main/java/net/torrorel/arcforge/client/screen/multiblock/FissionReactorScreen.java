/*
 * Draws and drives the fission reactor's control desk on top of the generic machine screen. The
 * `shown` page picks which contents, text, tooltips and clickable buttons are active. The tank
 * gauges, status LED, status line, rod counts and the page, reset and scram buttons appear on
 * every page. Every reading comes from the synced menu. buttonAt turns a press into a menu button
 * id, and deskClick sends that id to the server through the game mode; the page switch is the one
 * control that only changes local state. containerTick samples xenon periodically to drive the
 * trend arrow on the Core page.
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
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.torrorel.arcforge.block.nuclear.ControlRodChannelBlock;
import net.torrorel.arcforge.blockentity.multiblock.FissionReactorBlockEntity;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.client.screen.machine.MachineScreen;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.multiblock.FissionReactorMenu;
import net.torrorel.arcforge.nuclear.reactor.CoreLattice;
import net.torrorel.arcforge.nuclear.reactor.ReactorParams;
import net.torrorel.arcforge.nuclear.reactor.ReactorSim;
import net.torrorel.arcforge.nuclear.safety.Containment;
import net.torrorel.arcforge.nuclear.safety.ReactorAlarm;
import net.torrorel.arcforge.registry.ModFluids;

/**
 * The fission reactor's control desk: four pages of readings and controls (core, trends,
 * protection, safety) above the coolant and steam tank gauges and the rod counts.
 */
public class FissionReactorScreen extends MachineScreen<FissionReactorMenu> {

    /** The four pages. */
    private enum Page {
        /**
         * Declaration order is the cycle order deskClick steps through, wrapping from SAFETY back
         * to CORE. The lower-cased name also suffixes the page tooltip key.
         */
        CORE,
        TRENDS,
        PROTECTION,
        SAFETY
    }

    /** Page toggle button. */
    private final Identifier page = sprite("page");
    private final Identifier pageHover = sprite("page_hover");

    /**
     * Left edge of the reading labels, in pixels from the screen's left edge.
     */
    private static final int LEFT = 10;
    /** Inline readings are right-aligned against this x. */
    private static final int VALUE_RIGHT = 128;
    /**
     * Row pitch of the Protection page rows and of the toggle rows under the pump row.
     */
    private static final int LINE = 10;
    /**
     * Top y of the first reading row on the Core and Safety pages, and of the first alarm row.
     */
    private static final int TOP = 19;
    /**
     * Number of Core readings (rows 0 to 10) drawn by drawCore; coreTooltip uses it to bound its
     * hover band.
     */
    private static final int READINGS = 11;
    /**
     * Pitch of the reading, safety and alarm rows; the tooltips turn the cursor's y into a row
     * index by dividing by it.
     */
    private static final int READING_LINE = 9;
    /**
     * Four bank columns plus a fifth that shows the mean of all banks.
     */
    private static final int COLUMNS = 5;
    /** Control rod bank columns. */
    private static final int BANK_X = 142;
    /**
     * Column x is 142 + 30 × column, so the five columns sit at 142, 172, 202, 232 and 262.
     */
    private static final int BANK_PITCH = 30;
    private static final int BANK_W = 12;
    /**
     * Vertical layout of a bank column: the label at 18, the bar from 27 to 71 (27 + 44), the +/-
     * buttons at 74 and the percent text at 83.
     */
    private static final int BANK_LABEL_Y = 18;
    private static final int BAR_Y = 27;
    private static final int BAR_H = 44;
    private static final int BUTTON_Y = 74;
    private static final int PERCENT_Y = 83;
    /**
     * Status line row; the LED is at x 140 and the text starts at 148, clipped to STATUS_W.
     */
    private static final int STATUS_Y = 94;
    private static final int LED_X = 140;
    private static final int STATUS_X = 148;
    private static final int STATUS_W = 142;
    /**
     * Control strip at y 104: page toggle 140–152, reset 156–192, scram 196–232, then the shift
     * hint (Core) or silence (Safety) at 236–290.
     */
    private static final int PAGE_X = 140;
    private static final int RESET_X = 156;
    private static final int SCRAM_X = 196;
    private static final int CONTROL_Y = 104;
    private static final int CONTROL_H = 12;
    private static final int PAGE_W = 12;
    private static final int WIDE = 36;
    private static final int SHIFT_X = 236;
    private static final int SHIFT_W = 54;
    /**
     * Side length of the square +/- buttons and toggles.
     */
    private static final int BUTTON = 7;
    /**
     * The three trend bands are 22 pixels high and 25 apart from y 19, so they span y 19 to 91;
     * the trend tooltip's 72-pixel hover height covers exactly that.
     */
    private static final int GRAPH_X = 10;
    private static final int GRAPH_W = 280;
    private static final int GRAPH_Y = 19;
    private static final int GRAPH_H = 22;
    private static final int GRAPH_STEP = 25;
    /**
     * Protection rows sit at y 19, 29, 39, 49 and 59; the pump row follows at the fixed y 73.
     */
    private static final int TRIP_Y = 19;
    /**
     * Each protection row's minus and plus buttons, at x 270 and 280.
     */
    private static final int TRIP_MINUS = 270;
    private static final int TRIP_PLUS = 280;
    private static final int TOGGLE_X = 10;
    /**
     * Hover width of the three toggle rows under the pump row in the Protection tooltip.
     */
    private static final int ROW_W = 120;
    private static final int SLOTS_W = 54;

    /** The +/- buttons used by the bank columns and the protection rows. */
    private final Identifier minus = sprite("button_minus");
    private final Identifier minusHover = sprite("button_minus_hover");
    private final Identifier plus = sprite("button_plus");
    private final Identifier plusHover = sprite("button_plus_hover");
    private final Identifier bankFill = sprite("bank_fill");
    private final Identifier bankMarker = sprite("bank_marker");
    private final Identifier scram = sprite("scram");
    private final Identifier scramHover = sprite("scram_hover");
    private final Identifier reset = sprite("reset");
    private final Identifier resetHover = sprite("reset_hover");
    private final Identifier toggleOn = sprite("toggle_on");
    private final Identifier toggleOff = sprite("toggle_off");
    /**
     * Frame drawn by drawFluidTank over a gauge's fill.
     */
    private final Identifier tankGauge = sprite("tank_gauge");
    private final Identifier liquidFill = sprite("liquid_fill");
    /**
     * Fill used only for the steam gauge (index 3); the other three use liquidFill.
     */
    private final Identifier gasFill = sprite("gas_fill");
    private final Identifier silence = sprite("silence");
    private final Identifier silenceHover = sprite("silence_hover");

    /** Which page we are on. */
    private Page shown = Page.CORE;

    /** Xenon at the last sample, and which way it has been heading since the one before. */
    private double xenonThen = Double.NaN;
    /**
     * Ticks counted since the last xenon sample.
     */
    private int xenonTicks;
    /**
     * +1 rising, -1 falling, 0 steady or not yet known; drawCore reads it for the arrow and the
     * colour.
     */
    private int xenonTrend;

    /** Where the cursor is, kept from the last background pass. */
    private int mouseX;
    /**
     * Screen-absolute cursor position used by over(); it is refreshed only in extractBackground.
     */
    private int mouseY;

    /** The four tank gauges' x positions, left to right. */
    private static final int[] TANK_X = {20, 40, 248, 268};
    /**
     * Gauges span y 134 to 186 (134 + 52).
     */
    private static final int TANK_Y = 134;
    private static final int TANK_W = 12;
    private static final int TANK_H = 52;

    /** The tanks' keys, in gauge order. */
    private static final String[] TANKS = {"intake", "vessel", "hot_leg", "steam"};

    /** The centre column holding the rod counts. */
    private static final int COUNTS_X = 124;
    /**
     * The counts column spans x 124 to 178 and is centred on x 151.
     */
    private static final int COUNTS_W = 54;

    /** Power fraction above which the core counts as critical. */
    private static final double PROMPT = 0.01;

    /** Ticks between the xenon samples compared for the trend. */
    private static final int XENON_SAMPLE = 200;

    /** Bank column groove colours. */
    private static final int TRACK = -15329770;
    /**
     * Three groove shades; drawContents layers them so the frame's top/left and bottom/right edges
     * differ.
     */
    private static final int TRACK_DARK = -15856114;
    private static final int TRACK_LIGHT = -12961222;

    /** Colours of the three trend series. */
    private static final int[] TRIP_COLORS = {0xFF5FD4C4, 0xFFFF9A3C, 0xFFE0E0E0};

    /**
     * Rows 0 to 8 drawn by drawSafety; safetyTooltip uses this as its hover band height in rows.
     */
    private static final int SAFETY_LINES = 9;
    /**
     * Alarm LEDs are 5-pixel squares at x 142 to 147; the alarm text starts at x 150.
     */
    private static final int ALARM_X = 142;
    private static final int ALARM_W = 148;
    /**
     * Only the first eight alarms from ReactorAlarm.of are drawn or given tooltips.
     */
    private static final int ALARM_LINES = 8;
    private static final int SILENCE_X = 236;
    private static final int SILENCE_W = 54;
    /**
     * A klaxon alarm is red until it is in the silenced set, then amber.
     */
    private static final int ALARM_RED = 0xFFE8483A;
    private static final int ALARM_AMBER = 0xFFE0A020;

    /** Trip row keys, in the menu's trip order. */
    private static final String[] TRIPS = {"high_power", "short_period", "high_fuel_temperature", "high_pressure",
            "low_coolant_flow"};

    public FissionReactorScreen(FissionReactorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, "fission_reactor", List.of(), false, FissionReactorMenu.WIDTH, FissionReactorMenu.HEIGHT, true);
        enableAutoEject();
    }

    /** The reactor names its side modes after what passes through them. */
    @Override
    protected Component sideModeName(SideMode mode) {
        // Any mode other than INPUT, OUTPUT and STEAM keeps the superclass's name.
        return switch (mode) {
            case INPUT -> sideModeName("coolant_and_rods_input");
            case OUTPUT -> sideModeName("rods_output");
            case STEAM -> sideModeName("steam_output");
            default -> super.sideModeName(mode);
        };
    }

    @Override
    protected int textureWidth() {
        // Reports the background texture sheet as 512 by 512 pixels.
        return 512;
    }

    @Override
    protected int textureHeight() {
        return 512;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Stored before delegating, so hover checks made during this pass use the current cursor.
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
    }

    /** Whether the cursor is over the given rectangle, relative to the screen's origin. */
    private boolean over(int x, int y, int w, int h) {
        // The rectangle is screen-relative; isHovering from the container screen offsets it by
        // leftPos and topPos before testing the stored absolute cursor.
        return isHovering(x, y, w, h, mouseX, mouseY);
    }

    /** Draws a button sprite, using the hovered variant while the cursor is over it. */
    private void blit(GuiGraphicsExtractor graphics, Identifier normal, Identifier hovered, int x, int y, int bx,
            int by, int w, int h) {
        // bx and by are relative to the screen origin (x, y); the hover test takes relative
        // coordinates, while the blit needs absolute ones.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, over(bx, by, w, h) ? hovered : normal, x + bx, y + by, w, h);
    }

    /** A bank column's x inside the screen. */
    private static int columnX(int column) {
        // Column 2, for example, gives 142 + 60 = 202.
        return BANK_X + column * BANK_PITCH;
    }

    /** A bank's insertion; the fifth column shows the mean of the four banks. */
    private double insertion(int column) {
        // A real bank reads straight from the menu. Column 4 averages the four banks, so 0.2, 0.4,
        // 0.6 and 0.8 give 0.5.
        if (column < ReactorSim.BANKS) return menu.insertion(column);
        double sum = 0;
        for (int bank = 0; bank < ReactorSim.BANKS; bank++) sum += menu.insertion(bank);
        return sum / ReactorSim.BANKS;
    }

    /**
     * Averaged like insertion, so the fifth column's marker sits at the mean target of the four
     * banks.
     */
    private double target(int column) {
        if (column < ReactorSim.BANKS) return menu.target(column);
        double sum = 0;
        for (int bank = 0; bank < ReactorSim.BANKS; bank++) sum += menu.target(bank);
        return sum / ReactorSim.BANKS;
    }

    @Override
    protected void drawContents(GuiGraphicsExtractor graphics, int x, int y) {
        // Page-specific contents come first; the tanks, LED and control strip below are drawn on
        // every page.
        switch (shown) {
            case CORE -> {
                for (int column = 0; column < COLUMNS; column++) {
                    final int bx = columnX(column);
                    // The light frame is one pixel larger to the right and bottom. The dark frame
                    // covers all of it except those edges, and the groove then covers the inside,
                    // leaving dark top/left and light bottom/right edges.
                    graphics.fill(
                            x + bx - 1, y + BAR_Y - 1, x + bx + BANK_W + 1, y + BAR_Y + BAR_H + 1, TRACK_LIGHT);
                    graphics.fill(
                            x + bx - 1, y + BAR_Y - 1, x + bx + BANK_W, y + BAR_Y + BAR_H, TRACK_DARK);
                    graphics.fill(x + bx, y + BAR_Y, x + bx + BANK_W, y + BAR_Y + BAR_H, TRACK);
                    // The fill grows downward from the bar's top: insertion 0.5 gives round(22.0)
                    // = 22 pixels. A zero height is skipped instead of blitting an empty region.
                    final int filled = (int) Math.round(insertion(column) * BAR_H);
                    if (filled > 0)
                        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, bankFill, BANK_W, BAR_H, 0, 0, x + bx, y + BAR_Y, BANK_W, filled);
                    // Target 0.25 puts the marker at 27 + 11 = 38; the 16×3 marker is drawn from y
                    // 37 and x bx−2, overhanging the bar by two pixels each side.
                    final int marker = BAR_Y + (int) Math.round(target(column) * BAR_H);
                    graphics.blitSprite(RenderPipelines.GUI_TEXTURED, bankMarker, x + bx - 2, y + marker - 1, 16, 3);
                    // Minus at bx−2 and plus at bx+7; buttonAt tests these same rectangles.
                    blit(graphics, minus, minusHover, x, y, bx - 2, BUTTON_Y, BUTTON, BUTTON);
                    blit(graphics, plus, plusHover, x, y, bx + BUTTON, BUTTON_Y, BUTTON, BUTTON);
                }
            }
            case TRENDS -> {
                // Each series gets a fixed value range; samples outside it are clamped to the
                // band's top or bottom edge.
                graph(graphics, x, y, 0, GRAPH_Y, -9000, 500, TRIP_COLORS[0]);
                graph(graphics, x, y, 1, GRAPH_Y + GRAPH_STEP, 200, 4000, TRIP_COLORS[1]);
                graph(graphics, x, y, 2, GRAPH_Y + 2 * GRAPH_STEP, 90000, 110000, TRIP_COLORS[2]);
            }
            case PROTECTION -> {
                // Five trip rows, one per TRIPS entry.
                for (int trip = 0; trip < 5; trip++) {
                    final int rowY = TRIP_Y + trip * LINE;
                    graphics.blitSprite(RenderPipelines.GUI_TEXTURED, menu.tripOn(trip) ? toggleOn : toggleOff, x + TOGGLE_X, y + rowY, BUTTON, BUTTON);
                    blit(graphics, minus, minusHover, x, y, TRIP_MINUS, rowY, BUTTON, BUTTON);
                    blit(graphics, plus, plusHover, x, y, TRIP_PLUS, rowY, BUTTON, BUTTON);
                }
                // The pump row sits at 73, below the last trip row at 59; its toggles follow at
                // 83, 93 and 103.
                final int pumpY = 73;
                blit(graphics, minus, minusHover, x, y, TRIP_MINUS, pumpY, BUTTON, BUTTON);
                blit(graphics, plus, plusHover, x, y, TRIP_PLUS, pumpY, BUTTON, BUTTON);
                // The three toggles show the redstone rods, auto-unload and unloading flags.
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, menu.flag(FissionReactorMenu.FLAG_REDSTONE_RODS) ? toggleOn : toggleOff, x + TOGGLE_X, y + pumpY + LINE, BUTTON, BUTTON);
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, menu.flag(FissionReactorMenu.FLAG_AUTO_UNLOAD) ? toggleOn : toggleOff, x + TOGGLE_X, y + pumpY + 2 * LINE, BUTTON, BUTTON);
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, menu.flag(FissionReactorMenu.FLAG_UNLOADING) ? toggleOn : toggleOff, x + TOGGLE_X, y + pumpY + 3 * LINE, BUTTON, BUTTON);
            }
            case SAFETY -> {
                // Decodes the synced alarm state into a list; rows past ALARM_LINES are not drawn.
                final List<ReactorAlarm> up = ReactorAlarm.of(menu.alarms());
                for (int i = 0; i < Math.min(ALARM_LINES, up.size()); i++) {
                    final ReactorAlarm alarm = up.get(i);
                    // Non-klaxon alarms get a teal LED; klaxon alarms get amber if silenced and
                    // red otherwise.
                    final int color = !alarm.klaxon() ? 0xFF5FD4C4 : alarm.in(menu.silenced()) ? ALARM_AMBER : ALARM_RED;
                    // One pixel below the row's text top, so alarm 2 has its LED at y 19 + 18 + 1
                    // = 38 from the screen top.
                    final int ly = y + TOP + i * READING_LINE + 1;
                    graphics.fill(x + ALARM_X, ly, x + ALARM_X + 5, ly + 5, color);
                }
                blit(graphics, silence, silenceHover, x, y, SILENCE_X, CONTROL_Y, SILENCE_W, CONTROL_H);
            }
        }
        // The steam gauge (index 3) uses the gas fill sprite.
        for (int tank = 0; tank < TANKS.length; tank++)
            drawFluidTank(graphics, tankFluid(tank), tankAmount(tank), tankCapacity(tank),
                    tank == 3 ? gasFill : liquidFill, tankGauge,
                    x, y, TANK_X[tank], TANK_Y, TANK_W, TANK_H);
        // Status LED left of the status text, drawn on every page.
        drawLed(graphics, x, y, LED_X, STATUS_Y);
        // The page switch, then reset and scram.
        blit(graphics, page, pageHover, x, y, PAGE_X, CONTROL_Y, PAGE_W, CONTROL_H);
        blit(graphics, reset, resetHover, x, y, RESET_X, CONTROL_Y, WIDE, CONTROL_H);
        blit(graphics, scram, scramHover, x, y, SCRAM_X, CONTROL_Y, WIDE, CONTROL_H);
    }

    /** One sampled series drawn into its band, oldest sample on the left. */
    private void graph(
            GuiGraphicsExtractor graphics, int x, int y, int series, int top, int low, int high, int color) {
        // HISTORY samples span the band's width; ago counts back from the newest, so i = 0 is the
        // oldest sample at the left edge.
        final int count = FissionReactorBlockEntity.HISTORY;
        int lastY = Integer.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            final int ago = count - 1 - i;
            final int value = menu.history(series, ago);
            // Normalises into 0..1 and clamps: range 200 to 4000 with value 2100 gives 0.5, and
            // anything below 200 gives 0.
            final double t = Math.max(0, Math.min(1, (double) (value - low) / (high - low)));
            // Spaces samples evenly, so the first lands at x 10 and the last at x 289 (10 + 279).
            final int px = x + GRAPH_X + (int) Math.round(i * (double) (GRAPH_W - 1) / (count - 1));
            // t = 0 maps to the band's bottom row (top + 21) and t = 1 to its top row; t = 0.5
            // rounds 10.5 to 11, giving top + 10.
            final int py = y + top + GRAPH_H - 1 - (int) Math.round(t * (GRAPH_H - 1));
            // The first sample only sets lastY. Each later one draws a 3-pixel-wide vertical bar
            // spanning the previous and current y, so steep jumps stay connected.
            if (lastY != Integer.MIN_VALUE)
                graphics.fill(px - 2, Math.min(lastY, py), px + 1, Math.max(lastY, py) + 1, color);
            lastY = py;
        }
    }

    /** Samples xenon every {@link #XENON_SAMPLE} ticks and compares it with the previous sample to set the trend. */
    @Override
    protected void containerTick() {
        // Keeps the superclass tick before the xenon sampling.
        super.containerTick();
        // Returns early until 200 ticks have passed. The very first call, while xenonThen is NaN,
        // always falls through and takes a sample.
        if (++xenonTicks < XENON_SAMPLE && !Double.isNaN(xenonThen)) return;
        final double now = menu.xenon();
        // The first sample only records a value, so the trend stays 0 until a second sample
        // exists.
        if (!Double.isNaN(xenonThen))
            xenonTrend = now > xenonThen + 0.0005 ? 1 : now < xenonThen - 0.0005 ? -1 : 0;
        xenonThen = now;
        xenonTicks = 0;
    }

    /** Whether a pressurized reactor's coolant is still below its coolant's inlet temperature. */
    private boolean warmingUp() {
        // Only pressurized mode can be warming up; other modes always return false.
        return menu.mode() == ReactorSim.Mode.PRESSURIZED && menu.coolantTemp() < inletCelsius();
    }

    private double inletCelsius() {
        // Reads the inlet temperature from ReactorParams.defaults() rather than from the menu;
        // coolants other than lead-bismuth and fuel salt use the PWR inlet.
        final ReactorParams p = ReactorParams.defaults();
        return switch (menu.coolantType()) {
            case LEAD_BISMUTH -> p.leadBismuthInletCelsius;
            case FUEL_SALT -> p.saltInletCelsius;
            default -> p.pwrInletCelsius;
        };
    }

    private Component number(String format, double value) {
        // Locale.ROOT keeps a '.' decimal separator whatever the player's locale.
        return Component.literal(String.format(Locale.ROOT, format, value));
    }

    /** One inline reading: a left-anchored label with the value set against {@link #VALUE_RIGHT}. */
    private void reading(GuiGraphicsExtractor graphics, int line, String key, Component value, int color) {
        // Row n sits at 19 + 9n, so row 10 is at y 109.
        final int y = TOP + line * READING_LINE;
        // The label is clipped so it never runs into the value.
        final int room = VALUE_RIGHT - LEFT - font.width(value) - 4;
        graphics.text(font, clipped(Component.translatable("gui.arcforge.fission_reactor." + key), room),
                LEFT, y, 0xFFA0A0A0, false);
        textRight(graphics, value, VALUE_RIGHT, y, color);
    }

    /** Reactivity in pcm; large values in thousands. */
    static String pcm(double rho) {
        // Converts to pcm and keeps the explicit sign: rho 0.0025 gives "+250 pcm", while rho 0.15
        // (15000 pcm) gives "+15k pcm".
        final double pcm = rho * 100000.0;
        return Math.abs(pcm) < 10000
                ? String.format(Locale.ROOT, "%+.0f pcm", pcm)
                : String.format(Locale.ROOT, "%+.0fk pcm", pcm / 1000);
    }

    @Override
    protected void drawText(GuiGraphicsExtractor graphics) {
        // The page draws its own text first; the status line, control labels, rod counts and tank
        // captions follow on every page.
        switch (shown) {
            case CORE -> drawCore(graphics);
            case TRENDS -> drawTrends(graphics);
            case PROTECTION -> drawProtection(graphics);
            case SAFETY -> drawSafety(graphics);
        }
        // Rods waiting in the load slots while unloading is not latched need a shutdown.
        final boolean waiting = rodsWaiting() && !menu.flag(FissionReactorMenu.FLAG_CAN_REFUEL);
        // Priority: a scram shows the trip's name, then a load that needs a shutdown, then the
        // menu's normal status description.
        final Component status = menu.scrammed()
                ? Component.translatable("gui.arcforge.fission_reactor.trip." + menu.trip().name().toLowerCase(Locale.ROOT))
                : waiting
                        ? Component.translatable("gui.arcforge.fission_reactor.load_needs_shutdown")
                        : menu.getStatus().getDescription();
        // The status text is orange while scrammed and yellow while rods are waiting, and is
        // clipped to 142 pixels; the status tooltip shows the menu status in full.
        graphics.text(font, clipped(status, STATUS_W), STATUS_X, STATUS_Y,
                menu.scrammed() ? 0xFFFF9A3C : waiting ? 0xFFFFD24A : 0xFFE0E0E0, false);
        textCentred(graphics, Component.translatable("gui.arcforge.fission_reactor.reset"), RESET_X, WIDE, CONTROL_Y + 2, 0xFFE0E0E0);
        textCentred(graphics, Component.translatable("gui.arcforge.fission_reactor.scram"), SCRAM_X, WIDE, CONTROL_Y + 2, 0xFFFFFFFF);
        // The shift hint appears only on Core, the one page whose bank buttons read shift.
        if (shown == Page.CORE) graphics.text(font, clipped(Component.translatable("gui.arcforge.fission_reactor.shift_hint"), SHIFT_W),
                SHIFT_X, CONTROL_Y + 2, 0xFFA0A0A0, false);

        drawRodCounts(graphics);

        // Captions over each pair of tank gauges.
        textCentred(graphics, Component.translatable("gui.arcforge.fission_reactor.tanks_coolant"),
                TANK_X[0], TANK_X[1] + TANK_W - TANK_X[0], TANK_Y - 11, 0xFFA0A0A0);
        textCentred(graphics, Component.translatable("gui.arcforge.fission_reactor.tanks_out"),
                TANK_X[2], TANK_X[3] + TANK_W - TANK_X[2], TANK_Y - 11, 0xFFA0A0A0);
        // rods_in starts at x 70, where the input slot tooltip region begins; rods_out is
        // right-aligned to x 230.
        graphics.text(font, Component.translatable("gui.arcforge.fission_reactor.rods_in"),
                70, TANK_Y - 11, 0xFFA0A0A0, false);
        textRight(graphics, Component.translatable("gui.arcforge.fission_reactor.rods_out"),
                230, TANK_Y - 11, 0xFFA0A0A0);
    }

    /** Fuel and control rods against their channels, in the centre column. */
    private void drawRodCounts(GuiGraphicsExtractor graphics) {
        // 124 + 27 = 151.
        final int centre = COUNTS_X + COUNTS_W / 2;
        final int[][] counts = {
            {menu.rods(), menu.channels()},
            {menu.controlRods(), menu.controlChannels()},
        };
        final String[] keys = {"fuel_rods", "control_rods"};
        for (int i = 0; i < 2; i++) {
            // The fuel block sits at y 136 and the control block at 162, each with its value 10
            // pixels below the label.
            final int y = 136 + i * 26;
            final Component label = clipped(Component.translatable("gui.arcforge.fission_reactor." + keys[i]), COUNTS_W);
            graphics.text(font, label, centre - font.width(label) / 2, y, 0xFFA0A0A0, false);
            // With fuel salt the fuel is in the coolant, so there is no fuel rod count to show.
            if (i == 0 && menu.coolantType() == CoreLattice.Coolant.FUEL_SALT) {
                final Component salt = clipped(Component.translatable("gui.arcforge.fission_reactor.fuel_in_salt"), COUNTS_W);
                graphics.text(font, salt, centre - font.width(salt) / 2, y + 10, 0xFFE0E0E0, false);
                continue;
            }
            // For example, 7 rods in 9 channels reads "7 / 9" in yellow, because fewer rods than
            // channels are loaded.
            final String value = counts[i][0] + " / " + counts[i][1];
            graphics.text(font, value, centre - font.width(value) / 2, y + 10,
                    counts[i][0] < counts[i][1] ? 0xFFFFD24A : 0xFFE0E0E0, false);
        }
    }

    /** What each tank holds: the cold coolant in the first two, hot coolant in the third, steam in the last. */
    private Fluid tankFluid(int tank) {
        // Any coolant not named in a switch (such as plain water) falls to the water or generic
        // hot-coolant default.
        final CoreLattice.Coolant coolant = menu.coolantType();
        return switch (tank) {
            case 0, 1 -> switch (coolant) {
                case LEAD_BISMUTH -> ModFluids.LEAD_BISMUTH.get();
                case FUEL_SALT -> ModFluids.FUEL_SALT.get();
                case HEAVY_WATER -> ModFluids.HEAVY_WATER.get();
                default -> Fluids.WATER;
            };
            case 2 -> switch (coolant) {
                case LEAD_BISMUTH -> ModFluids.HOT_LEAD_BISMUTH.get();
                case FUEL_SALT -> ModFluids.HOT_FUEL_SALT.get();
                case HEAVY_WATER -> ModFluids.HOT_HEAVY_WATER.get();
                default -> ModFluids.HOT_COOLANT.get();
            };
            // Any index other than 0, 1 or 2 gets contaminated steam.
            default -> ModFluids.CONTAMINATED_STEAM.get();
        };
    }

    private int tankAmount(int tank) {
        // Amounts come straight from the synced menu, one getter per gauge.
        return switch (tank) {
            case 0 -> menu.intake();
            case 1 -> menu.coolant();
            case 2 -> menu.hotLeg();
            default -> menu.steam();
        };
    }

    /**
     * Only the vessel tank's capacity is read from the menu; the steam tank and the other two
     * tanks use fixed block entity constants.
     */
    private int tankCapacity(int tank) {
        return switch (tank) {
            case 1 -> menu.coolantCapacity();
            case 3 -> FissionReactorBlockEntity.STEAM_TANK;
            default -> FissionReactorBlockEntity.TANK;
        };
    }

    /** Whether any of the nine load slots holds an item. */
    private boolean rodsWaiting() {
        // Expects the load slots to be menu slots 0 to INPUT_SLOTS−1; any single non-empty stack
        // answers true.
        for (int slot = 0; slot < FissionReactorBlockEntity.INPUT_SLOTS; slot++)
            if (!menu.getSlot(slot).getItem().isEmpty()) return true;
        return false;
    }

    /** Draws text centred in the given strip. */
    private void textCentred(GuiGraphicsExtractor graphics, Component text, int left, int width, int y, int color) {
        // Integer division: 20-pixel text in a 36-pixel strip starts 8 pixels in.
        graphics.text(font, text, left + (width - font.width(text)) / 2, y, color, false);
    }

    private void drawCore(GuiGraphicsExtractor graphics) {
        final double power = menu.power();
        // Above 0.01 (1%), both the power and thermal readings turn teal.
        final boolean critical = power > PROMPT;
        reading(graphics, 0, "power", Component.literal(ReactorSim.percent(power) + "%"), critical ? 0xFF5FD4C4 : 0xFFE0E0E0);
        final double k = menu.k();
        reading(graphics, 1, "thermal",
                Component.literal(ArcforgeGui.compact(menu.thermal()) + " HU/t"), critical ? 0xFF5FD4C4 : 0xFFE0E0E0);
        // k above 1.01 is orange; anything at or below stays plain.
        reading(graphics, 2, "k", number("%.4f", k), k > 1.01 ? 0xFFFF9A3C : 0xFFE0E0E0);
        final double rho = menu.rho();
        // rho above 0.01 (1000 pcm) is orange, any positive value is yellow, and zero or negative
        // is plain.
        reading(graphics, 3, "rho", Component.literal(pcm(rho)), rho > 0.01 ? 0xFFFF9A3C : rho > 0 ? 0xFFFFD24A : 0xFFE0E0E0);
        // A positive period under 10 s is orange and under 30 s is yellow; negative periods stay
        // plain.
        final double period = menu.period();
        // An infinite period means the power is steady.
        reading(graphics, 4, "period", Double.isInfinite(period)
                ? Component.literal("\u221E")
                : number("%.0f s", period), period > 0 && period < 10 ? 0xFFFF9A3C : period > 0 && period < 30 ? 0xFFFFD24A : 0xFFE0E0E0);
        // Fuel temperature warns at 90% of the fuel temperature trip setting.
        reading(graphics, 5, "fuel", number("%.0f\u00B0C", menu.fuelTemp()),
                menu.fuelTemp() > menu.tripValue(2) * 0.9 ? 0xFFFF9A3C : 0xFFE0E0E0);
        // Cladding turns orange above a fixed 1000 °C.
        reading(graphics, 6, "cladding", number("%.0f\u00B0C", menu.cladTemp()),
                menu.cladTemp() > 1000.0 ? 0xFFFF9A3C : 0xFFE0E0E0);
        // Coolant turns yellow while warmingUp reports a pressurized core below its inlet
        // temperature.
        reading(graphics, 7, "coolant", number("%.0f\u00B0C", menu.coolantTemp()), warmingUp() ? 0xFFFFD24A : 0xFFE0E0E0);
        reading(graphics, 8, "pressure", number("%.1f bar", menu.pressure()), 0xFFE0E0E0);
        // Xenon with its trend arrow.
        reading(graphics, 9, "xenon",
                Component.literal(String.format(Locale.ROOT, "%.0f%%", menu.xenon() * 100)
                        + (xenonTrend > 0 ? "\u2191" : xenonTrend < 0 ? "\u2193" : "")),
                xenonTrend > 0 ? 0xFFFFD24A : 0xFFE0E0E0);
        reading(graphics, 10, "decay",
                Component.literal(ArcforgeGui.compact(menu.decay()) + " HU/t"), 0xFFE0E0E0);

        // Each bank's name above its column and its position (or target while moving) below.
        for (int column = 0; column < COLUMNS; column++) {
            final int bx = columnX(column);
            // Columns 0 to 3 use the bank's own name; column 4 uses the all-banks label.
            final Component name = column < ReactorSim.BANKS
                    ? Component.literal(ControlRodChannelBlock.bankName(column))
                    : Component.translatable("gui.arcforge.fission_reactor.all_banks");
            textCentred(graphics, name, bx, BANK_W, BANK_LABEL_Y, 0xFFA0A0A0);
            // Tenths of a percent: insertion 0.3254 gives 325, shown as "32.5". Once position and
            // target round equal, the position is shown; otherwise an arrow and the target, in
            // teal.
            final long in = Math.round(insertion(column) * 1000);
            final long to = Math.round(target(column) * 1000);
            final String percent = in == to
                    ? tenths(in)
                    : "\u2192" + tenths(to);
            // Translates to the column's centre before scaling by 0.75, so the −width/2 offset is
            // in scaled units and centres the small text on the column.
            graphics.pose().pushMatrix();
            graphics.pose().translate(bx + BANK_W / 2f, PERCENT_Y);
            graphics.pose().scale(0.75F, 0.75F);
            graphics.text(font, percent, -font.width(percent) / 2, 0, in == to ? 0xFFE0E0E0 : 0xFF5FD4C4, false);
            graphics.pose().popMatrix();
        }
    }

    private void drawTrends(GuiGraphicsExtractor graphics) {
        // Labels sit one pixel inside each band and share the series' colour.
        final String[] keys = {"trend_power", "trend_coolant", "trend_k"};
        for (int i = 0; i < 3; i++) {
            graphics.text(font, Component.translatable("gui.arcforge.fission_reactor." + keys[i]),
                    LEFT + 1, GRAPH_Y + i * GRAPH_STEP + 1, TRIP_COLORS[i], false);
        }
    }

    private void drawProtection(GuiGraphicsExtractor graphics) {
        // Units per trip in TRIPS order. %d requires tripValue to return an integral type, because
        // String.format throws IllegalFormatConversionException for a double.
        final String[] units = {"%d%%", "%d s", "%d\u00B0C", "%d bar", "%d%%"};
        for (int trip = 0; trip < 5; trip++) {
            final int rowY = TRIP_Y + trip * LINE;
            // Labels start at x 20, right of the toggles, and are clipped to 180 pixels; values
            // are right-aligned to 267, just left of the minus button at 270.
            graphics.text(font,
                    clipped(Component.translatable("gui.arcforge.fission_reactor.trip." + TRIPS[trip]), 180),
                    20, rowY, menu.tripOn(trip) ? 0xFFE0E0E0 : 0xFFA0A0A0, false);
            textRight(graphics, Component.literal(String.format(Locale.ROOT, units[trip], menu.tripValue(trip))),
                    267, rowY, 0xFFFFFFFF);
        }
        final int pumpY = 73;
        graphics.text(font, Component.translatable("gui.arcforge.fission_reactor.pump"),
                20, pumpY, 0xFFE0E0E0, false);
        textRight(graphics, Component.literal(menu.pump() + "%"), 267, pumpY, 0xFFFFFFFF);
        graphics.text(font, clipped(Component.translatable("gui.arcforge.fission_reactor.redstone_rods"), 110),
                20, pumpY + LINE, 0xFFE0E0E0, false);
        graphics.text(font, clipped(Component.translatable("gui.arcforge.fission_reactor.auto_unload"), 110),
                20, pumpY + 2 * LINE, 0xFFE0E0E0, false);
        // Unload-all is greyed while FLAG_CAN_REFUEL is off.
        graphics.text(font, clipped(Component.translatable("gui.arcforge.fission_reactor.unload_all"), 110),
                20, pumpY + 3 * LINE,
                menu.flag(FissionReactorMenu.FLAG_CAN_REFUEL) ? 0xFFE0E0E0 : 0xFFA0A0A0, false);
    }

    /** A label/value row on the Safety page. */
    private void safetyLine(GuiGraphicsExtractor graphics, int line, String key, Component value, int color) {
        // Same geometry as reading(), but with keys under the safety prefix.
        final int y = TOP + line * READING_LINE;
        final int room = VALUE_RIGHT - LEFT - font.width(value) - 4;
        graphics.text(font, clipped(Component.translatable("gui.arcforge.fission_reactor.safety." + key), room),
                LEFT, y, 0xFFA0A0A0, false);
        textRight(graphics, value, VALUE_RIGHT, y, color);
    }

    private void drawSafety(GuiGraphicsExtractor graphics) {
        // Synced value 0 means no containment, otherwise the status ordinal plus one.
        final int containment = menu.get(FissionReactorMenu.DATA_CONTAINMENT);
        // Decoded as an ordinal plus one: a synced value of 3 names Status.values()[2].
        final boolean sealed = containment == Containment.Status.SEALED.ordinal() + 1;
        final Component state = containment == 0
                ? Component.translatable("gui.arcforge.fission_reactor.safety.none")
                : Component.translatable("gui.arcforge.containment." + Containment.Status.values()[containment - 1].key());
        safetyLine(graphics, 0, "containment", state, sealed ? 0xFF5FD4C4 : 0xFFFFD24A);
        // Synced in hundredths: 250 shows 2.50% and is orange, being at or above 2.0.
        final double hydrogen = menu.get(FissionReactorMenu.DATA_HYDROGEN) / 100.0;
        safetyLine(graphics, 1, "hydrogen", number("%.2f%%", hydrogen),
                hydrogen >= 2.0 ? 0xFFFF9A3C : 0xFFE0E0E0);
        // Synced in tenths, so 15 shows 1.5 mSv/h; any positive value is yellow.
        final double air = menu.get(FissionReactorMenu.DATA_AIR_ACTIVITY) / 10.0;
        safetyLine(graphics, 2, "air", number("%.1f mSv/h", air),
                air > 0 ? 0xFFFFD24A : 0xFFE0E0E0);
        // With no pool blocks the temperature is replaced by a dash; otherwise it is synced in
        // tenths of a degree.
        final int pool = menu.get(FissionReactorMenu.DATA_POOL);
        safetyLine(graphics, 3, "pool",
                pool > 0 ? number("%.0f\u00B0C", menu.get(FissionReactorMenu.DATA_POOL_TEMP) / 10.0)
                         : Component.literal("\u2014"),
                0xFFE0E0E0);
        // Plain counts of relief valves, ECCS units and recombiners.
        safetyLine(graphics, 4, "relief", Component.literal(Integer.toString(menu.get(FissionReactorMenu.DATA_VALVES))), 0xFFE0E0E0);
        safetyLine(graphics, 5, "eccs", Component.literal(Integer.toString(menu.get(FissionReactorMenu.DATA_ECCS_UNITS))), 0xFFE0E0E0);
        safetyLine(graphics, 6, "recombiners", Component.literal(Integer.toString(menu.get(FissionReactorMenu.DATA_RECOMBINERS))), 0xFFE0E0E0);
        // The last two rows depend on the coolant: salt shows its fission share and freeze plug,
        // the others show cladding oxidation and coolant activity.
        final int plug = menu.get(FissionReactorMenu.DATA_FREEZE_PLUG);
        if (menu.coolantType() == CoreLattice.Coolant.FUEL_SALT) {
            safetyLine(graphics, 7, "salt_fission", number("%.1f%%", menu.get(FissionReactorMenu.DATA_SALT_FISSION) / 10.0), 0xFFE0E0E0);
            safetyLine(graphics, 8, "freeze_plug",
                    Component.translatable("gui.arcforge.fission_reactor.safety.plug_" + plug),
                    plug == 2 ? 0xFFFF9A3C : 0xFFE0E0E0);
        } else {
            final double oxidised = menu.get(FissionReactorMenu.DATA_OXIDISED) / 10.0;
            // Any oxidation above zero is orange; any coolant activity above zero is yellow.
            safetyLine(graphics, 7, "oxidised", number("%.1f%%", oxidised), oxidised > 0 ? 0xFFFF9A3C : 0xFFE0E0E0);
            final double activity = menu.get(FissionReactorMenu.DATA_COOLANT_ACTIVITY) / 10.0;
            safetyLine(graphics, 8, "coolant_activity", number("%.1f%%", activity), activity > 0 ? 0xFFFFD24A : 0xFFE0E0E0);
        }
        // Active alarms on the right.
        final List<ReactorAlarm> up = ReactorAlarm.of(menu.alarms());
        // The no-alarms text sits where the first alarm row would be.
        if (up.isEmpty())
            graphics.text(font, Component.translatable("gui.arcforge.fission_reactor.safety.no_alarms"),
                    ALARM_X, TOP, 0xFFA0A0A0, false);
        for (int i = 0; i < Math.min(ALARM_LINES, up.size()); i++) {
            final ReactorAlarm alarm = up.get(i);
            // Non-klaxon alarm text is light grey here, while its LED in drawContents is teal.
            final int color = !alarm.klaxon() ? 0xFFE0E0E0
                    : alarm.in(menu.silenced()) ? ALARM_AMBER : ALARM_RED;
            // Alarm text starts at x 150, right of the LEDs, and is clipped to 140 pixels.
            graphics.text(font, clipped(Component.translatable("gui.arcforge.alarm." + alarm.key()), 140),
                    150, TOP + i * READING_LINE, color, false);
        }
        textCentred(graphics, Component.translatable("gui.arcforge.fission_reactor.silence"), SILENCE_X, SILENCE_W, CONTROL_Y + 2, 0xFFE0E0E0);
    }

    @Override
    protected void addTooltip(List<Component> lines, int mouseX, int mouseY) {
        // Regions are tested in a fixed order, starting with the shared controls, status, tanks,
        // rod counts and input slots, then the page's own regions. The first match adds its lines
        // and returns.
        if (isHovering(PAGE_X, CONTROL_Y, PAGE_W, CONTROL_H, mouseX, mouseY)) {
            lines.add(Component.translatable("gui.arcforge.fission_reactor.page." + shown.name().toLowerCase(Locale.ROOT)));
            return;
        }
        if (isHovering(SCRAM_X, CONTROL_Y, WIDE, CONTROL_H, mouseX, mouseY)) {
            lines.add(Component.translatable("gui.arcforge.fission_reactor.scram_hint"));
            return;
        }
        if (isHovering(RESET_X, CONTROL_Y, WIDE, CONTROL_H, mouseX, mouseY)) {
            lines.add(Component.translatable("gui.arcforge.fission_reactor.reset_hint"));
            return;
        }
        // The status line, which may be clipped, in full.
        if (isHovering(LED_X, STATUS_Y - 1, 150, 10, mouseX, mouseY)) {
            lines.add(menu.getStatus().getDescription());
            return;
        }
        for (int tank = 0; tank < TANKS.length; tank++) {
            if (isHovering(TANK_X[tank], TANK_Y, TANK_W, TANK_H, mouseX, mouseY)) {
                lines.add(Component.translatable("gui.arcforge.fission_reactor.tank." + TANKS[tank]));
                final int amount = tankAmount(tank);
                // An empty tank is passed as Fluids.EMPTY with the "empty" label, whatever
                // tankFluid would name.
                addFluidTooltip(
                        lines, amount > 0 ? tankFluid(tank) : Fluids.EMPTY,
                        Component.translatable("gui.arcforge.empty"), amount, tankCapacity(tank));
                lines.add(Component.translatable("gui.arcforge.fission_reactor.tank." + TANKS[tank] + ".hint")
                        .withStyle(ChatFormatting.DARK_GRAY));
                return;
            }
        }
        // Covers the counts column, 124 to 178 across and the gauges' height.
        if (isHovering(COUNTS_X, TANK_Y, COUNTS_W, TANK_H, mouseX, mouseY)) {
            lines.add(Component.translatable(
                    "gui.arcforge.fission_reactor.rods_hint",
                    menu.rods(), menu.channels(), menu.controlRods(),
                    String.format(Locale.ROOT, "%.1f", menu.burnup() * 100)));
            lines.add(Component.translatable("gui.arcforge.fission_reactor.rod_counts_hint")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // The rod input slots, while nothing is carried.
        if (isHovering(70, TANK_Y, 52, TANK_H, mouseX, mouseY)
                && menu.getCarried().isEmpty()) {
            lines.add(Component.translatable("gui.arcforge.fission_reactor.input_slots")
                    .withStyle(ChatFormatting.GRAY));
            if (!menu.flag(FissionReactorMenu.FLAG_CAN_REFUEL))
                lines.add(Component.translatable("gui.arcforge.fission_reactor.refuel_shut_down")
                        .withStyle(ChatFormatting.GOLD));
            return;
        }
        switch (shown) {
            case CORE -> coreTooltip(lines, mouseX, mouseY);
            case TRENDS -> {
                if (isHovering(GRAPH_X, GRAPH_Y, GRAPH_W, 72, mouseX, mouseY))
                    lines.add(Component.translatable("gui.arcforge.fission_reactor.trend_hint"));
            }
            case PROTECTION -> {
                // Each trip row's hover strip starts one pixel above the row and spans x 10 to
                // 287, from its toggle through its plus button.
                for (int trip = 0; trip < 5; trip++)
                    if (isHovering(TOGGLE_X, TRIP_Y + trip * LINE - 1, TRIP_PLUS + BUTTON - TOGGLE_X, LINE, mouseX, mouseY))
                        lines.add(Component.translatable("gui.arcforge.fission_reactor.trip." + TRIPS[trip] + ".hint"));
                final int pumpY = 73;
                // The pump row spans the full width like the trip rows; the three toggle rows
                // below use the narrower ROW_W.
                if (isHovering(TOGGLE_X, pumpY - 1, TRIP_PLUS + BUTTON - TOGGLE_X, LINE, mouseX, mouseY))
                    lines.add(Component.translatable("gui.arcforge.fission_reactor.pump_hint"));
                else if (isHovering(TOGGLE_X, pumpY + LINE - 1, ROW_W, LINE, mouseX, mouseY))
                    lines.add(Component.translatable("gui.arcforge.fission_reactor.redstone_rods_hint"));
                else if (isHovering(TOGGLE_X, pumpY + 2 * LINE - 1, ROW_W, LINE, mouseX, mouseY))
                    lines.add(Component.translatable("gui.arcforge.fission_reactor.auto_unload_hint"));
                else if (isHovering(TOGGLE_X, pumpY + 3 * LINE - 1, ROW_W, LINE, mouseX, mouseY))
                    lines.add(Component.translatable("gui.arcforge.fission_reactor.unload_all_hint"));
            }
            case SAFETY -> safetyTooltip(lines, mouseX, mouseY);
        }
    }

    /** Hint keys for the Safety page's first rows, in {@link #drawSafety}'s order. */
    private static final String[] SAFETY_HINTS = {
        "containment", "hydrogen", "air", "pool", "relief", "eccs", "recombiners"
    };

    private void safetyTooltip(List<Component> lines, int mouseX, int mouseY) {
        if (isHovering(SILENCE_X, CONTROL_Y, SILENCE_W, CONTROL_H, mouseX, mouseY)) {
            lines.add(Component.translatable("gui.arcforge.fission_reactor.silence_hint"));
            return;
        }
        // Converts to a screen-relative row: relative y 37 gives (37 − 19 + 1) / 9 = 2, the air
        // row. The +1 matches the hover band starting at TOP − 1.
        final int line = (mouseY - topPos - TOP + 1) / READING_LINE;
        if (isHovering(LEFT, TOP - 1, VALUE_RIGHT - LEFT, SAFETY_LINES * READING_LINE, mouseX, mouseY) && line >= 0 && line < SAFETY_LINES) {
            if (line < SAFETY_HINTS.length)
                lines.add(Component.translatable("gui.arcforge.fission_reactor.safety." + SAFETY_HINTS[line] + "_hint"));
            // Some rows add a detail line below the general hint; rows 7 and 8 explain whichever
            // pair drawSafety shows for the current coolant.
            switch (line) {
                case 0 -> lines.add(Component.translatable("gui.arcforge.fission_reactor.safety.volume",
                        ArcforgeGui.grouped(menu.get(FissionReactorMenu.DATA_AIR_VOLUME)))
                        .withStyle(ChatFormatting.GRAY));
                case 3 -> lines.add(Component.translatable("gui.arcforge.fission_reactor.safety.pool_blocks",
                        menu.get(FissionReactorMenu.DATA_POOL)).withStyle(ChatFormatting.GRAY));
                case 5 -> lines.add(Component.translatable("gui.arcforge.fission_reactor.safety.eccs_water",
                        ArcforgeGui.grouped(menu.get(FissionReactorMenu.DATA_ECCS_WATER)))
                        .withStyle(ChatFormatting.GRAY));
                case 7, 8 -> lines.add(Component.translatable(
                        menu.coolantType() == CoreLattice.Coolant.FUEL_SALT
                                ? "gui.arcforge.fission_reactor.safety.salt_hint"
                                : "gui.arcforge.fission_reactor.safety.cladding_hint"));
            }
            return;
        }
        // Alarm rows share the reading rows' line pitch.
        final List<ReactorAlarm> up = ReactorAlarm.of(menu.alarms());
        // Alarm rows reuse the same row index and answer only when an alarm is actually drawn on
        // that row.
        if (isHovering(ALARM_X, TOP - 1, ALARM_W, ALARM_LINES * READING_LINE, mouseX, mouseY)
                && line >= 0 && line < Math.min(ALARM_LINES, up.size()))
            lines.add(Component.translatable("gui.arcforge.alarm." + up.get(line).key() + ".hint"));
    }

    /** The coolant's display name translation key. */
    private static String coolantName(CoreLattice.Coolant coolant) {
        // Coolants other than the three named ones are shown with the vanilla water name.
        return switch (coolant) {
            case LEAD_BISMUTH -> "fluid_type.arcforge.lead_bismuth";
            case FUEL_SALT -> "fluid_type.arcforge.fuel_salt";
            case HEAVY_WATER -> "fluid_type.arcforge.heavy_water";
            default -> "block.minecraft.water";
        };
    }

    private void coreTooltip(List<Component> lines, int mouseX, int mouseY) {
        // Same row arithmetic as safetyTooltip; row 10, the last one, falls to the default decay
        // hint.
        final int line = (mouseY - topPos - TOP + 1) / READING_LINE;
        if (isHovering(LEFT, TOP - 1, VALUE_RIGHT - LEFT, READING_LINE * READINGS, mouseX, mouseY) && line >= 0 && line < READINGS) {
            switch (line) {
                // Power and thermal share one set of lines: output against rated, the rod and
                // burnup summary, and the peaking factor.
                case 0, 1 -> {
                    lines.add(Component.translatable("gui.arcforge.fission_reactor.power_hint",
                            ArcforgeGui.grouped(menu.thermal()), ArcforgeGui.grouped(menu.rated())));
                    lines.add(Component.translatable("gui.arcforge.fission_reactor.rods_hint",
                            menu.rods(), menu.channels(), menu.controlRods(),
                            String.format(Locale.ROOT, "%.1f", menu.burnup() * 100))
                            .withStyle(ChatFormatting.GRAY));
                    lines.add(Component.translatable("gui.arcforge.fission_reactor.peaking_hint",
                            String.format(Locale.ROOT, "%.2f", menu.peaking())).withStyle(ChatFormatting.GRAY));
                }
                // The k and rho rows show the exact pcm value and the Doppler and void
                // coefficients; a positive void coefficient is coloured gold.
                case 2, 3 -> {
                    lines.add(Component.translatable("gui.arcforge.fission_reactor.k_hint"));
                    lines.add(Component.translatable(
                            "gui.arcforge.fission_reactor.rho_exact",
                            String.format(Locale.ROOT, "%+.0f", menu.rho() * 100000.0))
                            .withStyle(ChatFormatting.GRAY));
                    lines.add(Component.translatable("gui.arcforge.fission_reactor.doppler",
                            String.format(Locale.ROOT, "%+.2f", menu.doppler())).withStyle(ChatFormatting.GRAY));
                    lines.add(Component.translatable("gui.arcforge.fission_reactor.void",
                            String.format(Locale.ROOT, "%+.1f", menu.voidCoefficient()))
                            .withStyle(menu.voidCoefficient() > 0 ? ChatFormatting.GOLD : ChatFormatting.GRAY));
                }
                case 4 -> lines.add(Component.translatable("gui.arcforge.fission_reactor.period_hint"));
                case 5, 6 -> lines.add(Component.translatable("gui.arcforge.fission_reactor.temperature_hint"));
                case 7, 8 -> {
                    lines.add(Component.translatable(
                            "gui.arcforge.fission_reactor.mode." + menu.mode().name().toLowerCase(Locale.ROOT)));
                    if (warmingUp())
                        lines.add(Component.translatable("gui.arcforge.fission_reactor.warming_up",
                                Math.round(inletCelsius())).withStyle(ChatFormatting.YELLOW));
                    lines.add(Component.translatable("gui.arcforge.fission_reactor.coolant_hint",
                            Component.translatable(coolantName(menu.coolantType())), ArcforgeGui.grouped(menu.coolant()),
                            ArcforgeGui.grouped(menu.coolantCapacity())).withStyle(ChatFormatting.GRAY));
                    lines.add(Component.translatable("gui.arcforge.fission_reactor.flow_hint",
                            Math.round(menu.flow() * 100), Math.round(menu.voidFraction() * 100))
                            .withStyle(ChatFormatting.GRAY));
                    lines.add(Component.translatable("gui.arcforge.fission_reactor.tanks_hint",
                            ArcforgeGui.grouped(menu.intake()), ArcforgeGui.grouped(menu.hotLeg()),
                            ArcforgeGui.grouped(menu.steam())).withStyle(ChatFormatting.DARK_GRAY));
                }
                case 9 -> lines.add(Component.translatable("gui.arcforge.fission_reactor.xenon_hint"));
                default -> lines.add(Component.translatable("gui.arcforge.fission_reactor.decay_hint"));
            }
            return;
        }
        // Each column's hover box spans x bx−2 to bx+14 and y 18 to 91, covering the label, bar,
        // buttons and percent text.
        for (int column = 0; column < COLUMNS; column++) {
            final int bx = columnX(column);
            if (isHovering(bx - 2, BANK_LABEL_Y, 16, 73, mouseX, mouseY)) {
                if (column < ReactorSim.BANKS) {
                    // Insertion and target are shown in the same tenths form as the column text.
                    lines.add(Component.translatable("gui.arcforge.fission_reactor.bank",
                            ControlRodChannelBlock.bankName(column),
                            tenths(Math.round(menu.insertion(column) * 1000)),
                            tenths(Math.round(menu.target(column) * 1000))));
                } else {
                    lines.add(Component.translatable("gui.arcforge.fission_reactor.all_banks_hint"));
                }
                lines.add(Component.translatable("gui.arcforge.fission_reactor.bank_hint")
                        .withStyle(ChatFormatting.GRAY));
                return;
            }
        }
    }

    /** A value in tenths as a decimal ("325" -> "32.5", "320" -> "32"). */
    private static String tenths(long tenths) {
        // Whole percents drop the decimal: 325 gives "32.5" and 320 gives "32".
        return tenths % 10 == 0 ? Long.toString(tenths / 10) : String.format(Locale.ROOT, "%.1f", tenths / 10.0);
    }

    /** The menu button id under the cursor, or -1. */
    private int buttonAt(double mx, double my, boolean big, boolean fine) {
        // Scram is tested before reset and silence, and those before any page buttons. Silence
        // answers only on the Safety page, where it is drawn.
        if (isHovering(SCRAM_X, CONTROL_Y, WIDE, CONTROL_H, mx, my)) return FissionReactorMenu.SCRAM;
        if (isHovering(RESET_X, CONTROL_Y, WIDE, CONTROL_H, mx, my)) return FissionReactorMenu.RESET;
        if (shown == Page.SAFETY && isHovering(SILENCE_X, CONTROL_Y, SILENCE_W, CONTROL_H, mx, my))
            return FissionReactorMenu.SILENCE;
        if (shown == Page.CORE) {
            for (int column = 0; column < COLUMNS; column++) {
                final int bx = columnX(column);
                // in = false tests the minus button at bx−2 and in = true the plus button at bx+7.
                for (final boolean in : new boolean[]{false, true}) {
                    if (isHovering(in ? bx + BUTTON : bx - 2, BUTTON_Y, BUTTON, BUTTON, mx, my))
                        return fine ? FissionReactorMenu.fineButton(column, in)
                                : column < ReactorSim.BANKS ? FissionReactorMenu.bankButton(column, in, big) : FissionReactorMenu.allBanksButton(in, big);
                }
            }
        } else if (shown == Page.PROTECTION) {
            for (int trip = 0; trip < 5; trip++) {
                final int rowY = TRIP_Y + trip * LINE;
                // Toggles are TRIP_TOGGLE + trip. Steps are TRIP_STEP + 2·trip for minus and one
                // more for plus, so trip 3's plus is TRIP_STEP + 7.
                if (isHovering(TOGGLE_X, rowY, BUTTON, BUTTON, mx, my)) return FissionReactorMenu.TRIP_TOGGLE + trip;
                if (isHovering(TRIP_MINUS, rowY, BUTTON, BUTTON, mx, my)) return FissionReactorMenu.TRIP_STEP + trip * 2;
                if (isHovering(TRIP_PLUS, rowY, BUTTON, BUTTON, mx, my)) return FissionReactorMenu.TRIP_STEP + trip * 2 + 1;
            }
            final int pumpY = 73;
            // Pump and the three flag toggles have their own fixed ids, on the same rectangles
            // drawContents draws.
            if (isHovering(TRIP_MINUS, pumpY, BUTTON, BUTTON, mx, my)) return FissionReactorMenu.PUMP_DOWN;
            if (isHovering(TRIP_PLUS, pumpY, BUTTON, BUTTON, mx, my)) return FissionReactorMenu.PUMP_UP;
            if (isHovering(TOGGLE_X, pumpY + LINE, BUTTON, BUTTON, mx, my)) return FissionReactorMenu.REDSTONE_RODS;
            if (isHovering(TOGGLE_X, pumpY + 2 * LINE, BUTTON, BUTTON, mx, my)) return FissionReactorMenu.AUTO_UNLOAD;
            if (isHovering(TOGGLE_X, pumpY + 3 * LINE, BUTTON, BUTTON, mx, my)) return FissionReactorMenu.UNLOAD_ALL;
        }
        return -1;
    }

    /** Handles desk presses before other handlers; the event is cancelled only when a press was handled. */
    public static void deskClick(ScreenEvent.MouseButtonPressed.Pre event) {
        // Static so it can serve as an event listener; it acts only when the open screen is this
        // desk and the button passes isPress.
        if (event.getScreen() instanceof FissionReactorScreen screen && isPress(event.getButton())
                && screen.deskClick(event.getMouseX(), event.getMouseY())) event.setCanceled(true);
    }

    /** The mouse buttons the desk answers. */
    private static boolean isPress(int button) {
        // Only button numbers 1 and 3 reach the desk; any other button goes straight to the
        // superclass handling.
        return button == 1 || button == 3;
    }

    /** Flips the page or sends the button under the cursor to the menu; true if the press was handled. */
    private boolean deskClick(double mx, double my) {
        // Declines while there is no game mode or an item is on the cursor, returning false so the
        // press continues to other handlers.
        if (minecraft.gameMode == null || !menu.getCarried().isEmpty()) return false;
        if (isHovering(PAGE_X, CONTROL_Y, PAGE_W, CONTROL_H, mx, my)) {
            // Wraps with modulo, so SAFETY flips back to CORE.
            shown = Page.values()[(shown.ordinal() + 1) % Page.values().length];
            ArcforgeGui.playClickSound();
            return true;
        }
        // Shift selects the big step and control the fine step.
        final int id = buttonAt(mx, my,
                Minecraft.getInstance().hasShiftDown(), Minecraft.getInstance().hasControlDown());
        if (id < 0) return false;
        // Sends the id to the server-side menu as a container button click, then plays the click
        // sound.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        ArcforgeGui.playClickSound();
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Presses that reach the screen directly take the same desk path before the superclass
        // gets them.
        if (isPress(event.button())
                && deskClick(event.x(), event.y())) return true;
        return super.mouseClicked(event, doubleClick);
    }
}

/*
 * Shared base of the machine screens. The constructor fills a SideTabPanel with the subclass's
 * tabs and then the machine tab, and init places that rail at the panel's current position. Each
 * frame draws the background texture, frames for upgrade slots (slots at negative x), then the
 * subclass's contents, then the rail. Labels draw the title, the inventory caption and then the
 * subclass's text. Tooltips and clicks go to the rail first and reach the subclass or the
 * container only when the rail does not take them. The machine tab turns clicks into menu button
 * ids sent through the client's game mode, and the helpers scale values to pixels.
 */
package net.torrorel.arcforge.client.screen.machine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.client.gui.HeatScale;
import net.torrorel.arcforge.client.gui.tab.SideTab;
import net.torrorel.arcforge.client.gui.tab.SideTabPanel;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.common.MachineMenuButtons;
import net.torrorel.arcforge.menu.machine.MachineMenu;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockPorts;

/**
 * Base of the machine screens: the background {@code textures/gui/container/<name>.png}, the upgrade slots,
 * the side rail with the screen's own tabs and the machine tab (faces, redstone, auto-eject), and the
 * gauges, tanks, LEDs and text helpers the screens share. Subclasses draw in
 * {@link #drawContents} (screen coordinates) and {@link #drawText} (panel coordinates).
 */
public abstract class MachineScreen<M extends MachineMenu> extends AbstractContainerScreen<M> {
    /**
     * A gauge's sprite is 10 by 50, and the heat bar is 3 px high.
     */
    private static final int GAUGE_W = 10;
    private static final int GAUGE_H = 50;
    private static final int HEAT_BAR_H = 3;

    /**
     * Used both for the background path and for the folder of the screen's sprites, so both assets
     * must share this name.
     */
    private final String name;
    private final boolean upgrades;
    private final boolean wide;
    private final SideTabPanel tabs;
    /**
     * Stays false unless a subclass calls enableAutoEject. While false, the auto-eject button is
     * neither drawn nor clickable.
     */
    private boolean autoEject;

    protected MachineScreen(M menu, Inventory inventory, Component title, String name, List<SideTab> tabs) {
        this(menu, inventory, title, name, tabs, true);
    }

    protected MachineScreen(M menu, Inventory inventory, Component title, String name, List<SideTab> tabs,
            boolean upgrades) {
        // Defaults to a panel 176 wide and 166 high, without the wide inventory layout.
        this(menu, inventory, title, name, tabs, upgrades, 166);
    }

    protected MachineScreen(M menu, Inventory inventory, Component title, String name, List<SideTab> tabs,
            boolean upgrades, int height) {
        this(menu, inventory, title, name, tabs, upgrades, 176, height, false);
    }

    /** {@code wide}: the menu centres the player's inventory in a panel wider than 176. */
    protected MachineScreen(M menu, Inventory inventory, Component title, String name, List<SideTab> tabs,
            boolean upgrades, int width, int height, boolean wide) {
        super(menu, inventory, title, width, height);
        this.name = name;
        this.upgrades = upgrades;
        this.wide = wide;
        this.tabs = new SideTabPanel(width);
        tabs.forEach(this.tabs::add);
        // Added after the subclass's tabs, so the machine tab always comes last on the rail.
        this.tabs.add(new MachineTab());
    }

    /** Shows the auto-eject toggle on the machine tab. */
    protected void enableAutoEject() {
        autoEject = true;
    }

    /** A sprite of this screen, {@code arcforge:container/<name>/<key>}. */
    protected Identifier sprite(String key) {
        // For example, name "arc_crusher" and key "progress" ask ArcforgeGui for
        // "container/arc_crusher/progress".
        return ArcforgeGui.sprite("container/" + name + "/" + key);
    }

    /** What a face mode is called on this machine. */
    protected Component sideModeName(SideMode mode) {
        // Subclasses override this to give a mode a machine-specific label. The tab's tooltip uses
        // it for every face.
        return mode.getDescription();
    }

    /** A side-mode label by key. */
    protected Component sideModeName(String key) {
        // For example, "energy_input" becomes the key gui.arcforge.side_mode.energy_input.
        return Component.translatable("gui.arcforge.side_mode." + key);
    }

    /**
     * The background is read from a 256 by 256 sheet unless a subclass overrides the width or
     * height.
     */
    protected int textureWidth() {
        return 256;
    }

    protected int textureHeight() {
        return 256;
    }

    /** Draws the machine's gauges, tanks and sprites; left and top are the panel's screen position. */
    protected abstract void drawContents(GuiGraphicsExtractor graphics, int left, int top);

    /** Draws the machine's text, in panel coordinates. */
    protected abstract void drawText(GuiGraphicsExtractor graphics);

    /** Adds the tooltip lines for the mouse position (screen coordinates). */
    protected abstract void addTooltip(List<Component> lines, int mouseX, int mouseY);

    private void sendButton(int id) {
        // Without a game mode the click is dropped and nothing is sent.
        if (minecraft.gameMode != null) {
            // Sends the id as a container button click for this menu's containerId; the menu acts
            // on the id on the other side.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void init() {
        super.init();
        if (wide) {
            // On wide panels the title is centred over the whole width instead of keeping its
            // default position.
            titleLabelX = (imageWidth - font.width(title)) / 2;
        }
        // init runs again whenever the screen is resized and leftPos/topPos change, so the rail
        // must be laid out again here.
        tabs.layout(leftPos, topPos);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Copies the imageWidth by imageHeight region at u 0, v 0 from a sheet of textureWidth()
        // by textureHeight().
        graphics.blit(RenderPipelines.GUI_TEXTURED,
                Identifier.fromNamespaceAndPath("arcforge", "textures/gui/container/" + name + ".png"),
                leftPos, topPos, 0, 0, imageWidth, imageHeight, textureWidth(), textureHeight());
        if (upgrades) {
            for (Slot slot : menu.slots) {
                // Upgrade slots are the slots placed left of the panel. Each frame is 18 px and
                // sits one pixel up and left of the slot, so the 16 px item fits inside.
                if (slot.x < 0) {
                    graphics.blitSprite(RenderPipelines.GUI_TEXTURED, ArcforgeGui.widget("upgrade_slot"),
                            leftPos + slot.x - 1, topPos + slot.y - 1, 18, 18);
                }
            }
        }
        // Contents come after the background so they draw over it, and the rail comes last so its
        // open tabs cover both.
        drawContents(graphics, leftPos, topPos);
        tabs.render(graphics, font, leftPos, topPos, mouseX, mouseY);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        // On wide panels the caption is aligned with a 162 px (nine 18 px slots) inventory centred
        // in the panel; for example, width 216 gives (216 - 162) / 2 + 1 = 28. Its y is 94 above
        // the bottom, 72 for a 166 high panel.
        graphics.text(font, Component.translatable("container.inventory"),
                wide ? (imageWidth - 162) / 2 + 1 : 8, imageHeight - 94, 0xFF404040, false);
        drawText(graphics);
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);
        List<Component> lines = new ArrayList<>();
        // The rail and the panel's own areas are exclusive here: over the rail, the subclass is
        // not asked for lines.
        if (tabs.isInside(mouseX, mouseY)) {
            tabs.addTooltip(lines, mouseX, mouseY);
        } else {
            addTooltip(lines, mouseX, mouseY);
        }
        // With no lines, no tooltip is set for the next frame.
        if (!lines.isEmpty()) {
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click taken by a tab does not reach the slots.
        return tabs.mouseClicked(event) || super.mouseClicked(event, doubleClick);
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop) {
        // Clicks on the rail lie outside the panel's rectangle. This keeps them from being handled
        // as clicks outside the window.
        return super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop) && !tabs.isInside(mouseX, mouseY);
    }

    /** The side rail's rectangles, reported as areas the screen occupies beyond its panel. */
    public List<Rect2i> getExtraAreas() {
        return tabs.getAreas();
    }

    // ------------------------------------------------------------------ drawing helpers

    /** A 10 by 50 gauge filled bottom-up, at panel (x, y). */
    protected void drawGauge(GuiGraphicsExtractor graphics, Identifier sprite, int left, int top, int x, int y,
            int value, int capacity) {
        // For example, 2500 of 10000 gives 12 px.
        int h = scaled(value, capacity, GAUGE_H);
        if (h > 0) {
            // Takes the bottom h rows of the 10 by 50 sprite (v = 50 - h) and draws them at the
            // gauge's bottom, so the fill rises from below.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, GAUGE_W, GAUGE_H, 0, GAUGE_H - h,
                    left + x, top + y + GAUGE_H - h, GAUGE_W, h);
        }
    }

    /** A tank at panel (x, y): the fill tinted in the fluid's colour, bottom-up, under the gauge marks. */
    protected void drawFluidTank(GuiGraphicsExtractor graphics, Fluid fluid, int amount, int capacity, Identifier fill,
            Identifier gauge, int left, int top, int x, int y, int w, int h) {
        int filled = scaled(amount, capacity, h);
        // An empty fluid or a fill of 0 px draws no fill. The gauge marks below are drawn in every
        // case, so an empty tank still shows.
        if (fluid != Fluids.EMPTY && filled > 0) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, fill, left + x, top + y + h - filled, w, filled,
                    tint(fluid));
        }
        // Drawn after the fill so the marks sit on top of the fluid.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, gauge, left + x, top + y, w, h);
    }

    private static int tint(Fluid fluid) {
        FluidModel model = Minecraft.getInstance().getModelManager().getFluidStateModelSet()
                .get(fluid.defaultFluidState());
        // Forces the alpha to opaque, so 0x112233 becomes 0xFF112233. -1 is opaque white, which
        // leaves the sprite untinted when the fluid's model has no tint source.
        return model.fluidTintSource() != null
                ? model.fluidTintSource().colorAsStack(new FluidStack(fluid, 1)) | 0xFF000000 : -1;
    }

    /** The 6 by 6 status LED at panel (x, y + 1). */
    protected void drawLed(GuiGraphicsExtractor graphics, int left, int top, int x, int y) {
        // The sprite is looked up in this screen's own folder, for example led_running, so each
        // machine must ship led_running, led_idle and led_blocked. It is drawn one pixel lower, at
        // y + 1.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite("led_" + led(menu.getStatus())),
                left + x, top + y + 1, 6, 6);
    }

    private static String led(MachineStatus status) {
        return switch (status) {
            case HEATING, COASTING, GROWING_TREES -> "running";
            case IDLE, FINISHED, STOWED, NIGHT, WAITING_PULSE, DISABLED, STOPPED, SWITCHED_OFF -> "idle";
            // Statuses not listed above are sorted by their enum position: those declared before
            // DISABLED count as running, and later ones as blocked. Where a new status is placed
            // in MachineStatus therefore decides its LED.
            default -> status.ordinal() < MachineStatus.DISABLED.ordinal() ? "running" : "blocked";
        };
    }

    /** A heat bar at panel (x, y) on the heat scale's colours. */
    protected void drawHeatBar(GuiGraphicsExtractor graphics, int left, int top, int x, int y, int width,
            int celsius) {
        // The full width is filled dark first, and the heated part is then painted over it from
        // the left.
        graphics.fill(left + x, top + y, left + x + width, top + y + HEAT_BAR_H, 0xFF0E0E0E);
        int filled = HeatScale.fillWidth(width, celsius);
        if (filled > 0) {
            graphics.fill(left + x, top + y, left + x + filled, top + y + HEAT_BAR_H, HeatScale.color(celsius));
        }
    }

    /** A faded 16 by 16 hint of what goes in an empty slot, at panel (x, y). */
    protected void ghost(GuiGraphicsExtractor graphics, Identifier sprite, boolean show, int x, int y) {
        if (show) {
            // The sprite is drawn with a white tint at half alpha, which is what fades it. Unlike
            // the other helpers, this one adds leftPos/topPos itself, so callers pass only panel
            // offsets.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, leftPos + x, topPos + y, 16, 16, 0x80FFFFFF);
        }
    }

    /** value / capacity of a height, rounded down and clamped to 0..height. */
    protected int scaled(int value, int capacity, int height) {
        // Zero or negative values and capacities give 0, which also avoids dividing by zero.
        if (value <= 0 || capacity <= 0) {
            return 0;
        }
        // Multiplies in long so a large value times the height cannot overflow int. The min keeps
        // a value above capacity at the full height.
        return (int) Math.min(height, (long) value * height / capacity);
    }

    /** Truncates with an ellipsis at width px. */
    protected Component clipped(Component text, int width) {
        String full = text.getString();
        // Text that fits is returned as it is, with its style. Clipped text becomes a plain
        // literal.
        if (font.width(full) <= width) {
            return text;
        }
        // Keeps room for the ellipsis. The max keeps the substring width from going negative when
        // width is narrower than the ellipsis.
        return Component.literal(font.plainSubstrByWidth(full, Math.max(0, width - font.width("…"))) + "…");
    }

    /** Text ending at x = right, in panel coordinates. */
    protected void textRight(GuiGraphicsExtractor graphics, Component text, int right, int y, int color) {
        graphics.text(font, text, right - font.width(text), y, color, false);
    }

    /** A tank's tooltip: the fluid's name (or the label while empty) and the amount stored. */
    protected void addFluidTooltip(List<Component> lines, Fluid fluid, Component label, int amount, int capacity) {
        // While the tank is empty, the caller's label is shown instead of a fluid name.
        lines.add(fluid == Fluids.EMPTY ? label : fluid.getFluidType().getDescription());
        lines.add(Component.translatable("gui.arcforge.mb_stored", ArcforgeGui.grouped(amount),
                ArcforgeGui.grouped(capacity)).withStyle(ChatFormatting.GRAY));
    }

    /**
     * The machine tab: the six faces, or on a multiblock's screen the structure's ports (right click steps a face on,
     * the extra button back), redstone and auto-eject.
     */
    private final class MachineTab extends SideTab {
        /**
         * Faces sit in 16 px cells on an 18 px pitch, starting at (8, 28) in tab coordinates.
         * Redstone and auto-eject share the column at x 80.
         */
        private static final int GRID_X = 8;
        private static final int GRID_Y = 28;
        private static final int CELL = 16;
        private static final int PITCH = 18;
        private static final int BUTTON_X = 80;

        MachineTab() {
            super(ArcforgeGui.widget("icon_machine"), Component.translatable("gui.arcforge.tab.machine"), 104, 86);
        }

        /**
         * Lays the faces out as a cross: LEFT, FRONT, RIGHT, BACK across the middle row, with TOP
         * above FRONT and BOTTOM below it. For example, RIGHT is at (8 + 36, 28 + 18) = (44, 46).
         * The switch has no default, so any new RelativeSide constant must be added here.
         */
        private int faceX(RelativeSide side) {
            return GRID_X + PITCH * switch (side) {
                case LEFT -> 0;
                case FRONT, TOP, BOTTOM -> 1;
                case RIGHT -> 2;
                case BACK -> 3;
            };
        }

        private int faceY(RelativeSide side) {
            return GRID_Y + PITCH * switch (side) {
                case TOP -> 0;
                case BOTTOM -> 2;
                default -> 1;
            };
        }

        /** A face cell at panel (x, y): the side it stands for and its mode. */
        private record Face(int x, int y, RelativeSide side, SideMode mode) {
        }

        /** The block's six faces, or the structure's ports four to a row; a face's index is its button's. */
        private List<Face> faces() {
            MultiblockController structure = menu.getStructure();
            List<Face> faces = new ArrayList<>();
            // With no structure, the block's own faces are shown in RelativeSide.values() order,
            // and that order gives the button indices.
            if (structure == null) {
                for (RelativeSide side : RelativeSide.values()) {
                    faces.add(new Face(faceX(side), faceY(side), side, menu.getSideMode(side)));
                }
                return faces;
            }
            for (MultiblockPorts.Port port : MultiblockPorts.shown(structure.getLevel(), structure)) {
                // faces.size() is the index of the port being added, so ports fill rows of four.
                // For example, index 5 goes to column 1, row 1, at (26, 46).
                faces.add(new Face(GRID_X + PITCH * (faces.size() % 4), GRID_Y + PITCH * (faces.size() / 4),
                        RelativeSide.fromDirection(structure.getStructureFacing(), port.face()), port.mode()));
            }
            return faces;
        }

        /**
         * Returns the index of the first cell under the point, or -1 when none is.
         */
        private int faceAt(List<Face> faces, int localX, int localY) {
            for (int i = 0; i < faces.size(); i++) {
                if (ArcforgeGui.isInside(localX, localY, faces.get(i).x(), faces.get(i).y(), CELL, CELL)) {
                    return i;
                }
            }
            return -1;
        }

        private boolean onRedstone(int localX, int localY) {
            return ArcforgeGui.isInside(localX, localY, BUTTON_X, GRID_Y, CELL, CELL);
        }

        private boolean onAutoEject(int localX, int localY) {
            // Only counts as a hit when the button is enabled and drawn.
            return autoEject && ArcforgeGui.isInside(localX, localY, BUTTON_X, GRID_Y + 2 * PITCH, CELL, CELL);
        }

        private Component redstoneName() {
            return Component.translatable("gui.arcforge.redstone."
                    + menu.getRedstoneMode().name().toLowerCase(Locale.ROOT));
        }

        @Override
        protected void renderContent(GuiGraphicsExtractor graphics, Font font, int x, int y, int mouseX, int mouseY) {
            for (Face face : faces()) {
                // The sprite name comes from the mode's serialized name, prefixed with face_.
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                        ArcforgeGui.widget("face_" + face.mode().getSerializedName()),
                        x + face.x(), y + face.y(), CELL, CELL);
            }
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, ArcforgeGui.widget("redstone_"
                    + menu.getRedstoneMode().name().toLowerCase(Locale.ROOT)), x + BUTTON_X, y + GRID_Y, CELL, CELL);
            if (autoEject) {
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, ArcforgeGui.widget(menu.isAutoEject()
                        ? "auto_eject_on" : "auto_eject_off"), x + BUTTON_X, y + GRID_Y + 2 * PITCH, CELL, CELL);
            }
        }

        @Override
        protected boolean contentClicked(MouseButtonEvent click, int localX, int localY) {
            // Only buttons 1 and 3 act here. Every other button, including the left button,
            // returns false.
            if (click.button() != 1 && click.button() != 3) {
                return false;
            }
            int face = faceAt(faces(), localX, localY);
            int id;
            if (face >= 0) {
                // Each face has two ids: SIDE_FIRST + 2 × index steps forward on button 1, and the
                // next id steps back on button 3. For example, face 2 on button 3 sends SIDE_FIRST
                // + 5.
                id = MachineMenuButtons.SIDE_FIRST + face * 2 + (click.button() == 3 ? 1 : 0);
            } else if (onRedstone(localX, localY)) {
                // Redstone and auto-eject send the same id for either of the two accepted buttons.
                id = MachineMenuButtons.REDSTONE;
            } else if (onAutoEject(localX, localY)) {
                id = MachineMenuButtons.AUTO_EJECT;
            } else {
                return false;
            }
            sendButton(id);
            // The click sound plays only when an id was sent.
            ArcforgeGui.playClickSound();
            return true;
        }

        @Override
        protected void addTooltip(List<Component> lines, int localX, int localY) {
            // The same list is used for the hit test and for the labels, so the found index points
            // at the right face.
            List<Face> faces = faces();
            int face = faceAt(faces, localX, localY);
            if (face >= 0) {
                lines.add(faces.get(face).side().getDescription());
                // copy() gives a mutable component to style, leaving the one returned by
                // sideModeName unchanged.
                lines.add(sideModeName(faces.get(face).mode()).copy().withStyle(ChatFormatting.GRAY));
            } else if (onRedstone(localX, localY)) {
                lines.add(redstoneName());
            } else if (onAutoEject(localX, localY)) {
                lines.add(Component.translatable(menu.isAutoEject()
                        ? "gui.arcforge.auto_eject.on" : "gui.arcforge.auto_eject.off"));
            }
        }
    }
}

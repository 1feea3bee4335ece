package net.torrorel.arcforge.client.screen.logistics;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.torrorel.arcforge.blockentity.logistics.WiredMachineLinkBlockEntity;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.client.gui.tab.SecurityTab;
import net.torrorel.arcforge.client.gui.tab.SideTabPanel;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.logistics.WiredMachineLinkMenu;

import org.jspecify.annotations.Nullable;

/**
 * The wired machine link's face-policy screen: a cross of face cells (TOP / LEFT FRONT RIGHT BACK / BOTTOM),
 * each drawn in its current mode, plus status rows for the machine the link reaches down the cable, a hint
 * beside the grid and a security tab. Clicking a face (other than the cable face) sends a face button to the
 * menu; shift and the alternate mouse button pick different actions.
 */
public class WiredMachineLinkScreen extends AbstractContainerScreen<WiredMachineLinkMenu> {
    private static final Identifier BACKGROUND =
            Identifier.fromNamespaceAndPath("arcforge", "textures/gui/container/wired_machine_link.png");

    /** The overlay drawn over the hovered face cell when clicking it does something. */
    private static final Identifier FACE_HOVER = ArcforgeGui.widget("face_hover");

    /**
     * Panel size in pixels. The background blit below draws exactly this region from a 256×256
     * sheet.
     */
    private static final int WIDTH = 176;
    private static final int HEIGHT = 126;

    /** Status text starts here and stops at {@link #TEXT_RIGHT}. */
    private static final int TEXT_X = 12;
    /**
     * 164, so status text gets 164 - 12 = 152 px before clipping.
     */
    private static final int TEXT_RIGHT = 172 - 8;
    private static final int LED_X = 12;
    private static final int NAME_Y = 22;
    /** The cable row: which machine face the cable enters and the distance. */
    private static final int CABLE_Y = 33;
    /** The linked/status row, with its LED at ({@link #LED_X}, here). */
    private static final int STATUS_Y = 47;

    /**
     * Face cells sit on an 18 px pitch with 16 px cells, which leaves a 2 px gap between
     * neighbours.
     */
    private static final int GRID_X = 8;
    private static final int GRID_Y = 66;
    private static final int FACE_SIZE = 16;
    private static final int HINT_X = 92;
    private static final int HINT_Y = 68;
    private static final int HINT_WIDTH = 76;

    private final SideTabPanel tabs = new SideTabPanel();

    public WiredMachineLinkScreen(WiredMachineLinkMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        tabs.add(new SecurityTab(() -> menu.containerId, this::sendButton));
    }

    private void sendButton(int id) {
        // There is no game mode outside a world, so nothing is sent.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void init() {
        super.init();
        // Centre the title over the panel.
        titleLabelX = (imageWidth - font.width(title)) / 2;
        titleLabelY = 6;
        // Runs after super.init() so leftPos and topPos are already centred when the tabs are
        // placed.
        tabs.layout(leftPos, topPos);
    }

    /**
     * TOP and BOTTOM share FRONT's column and differ only in row, so no two cells overlap. For
     * example, BACK sits at x = 8 + 3 * 18 = 62.
     */
    private static int faceX(RelativeSide side) {
        return GRID_X + switch (side) {
            case LEFT -> 0 * 18;
            case FRONT, TOP, BOTTOM -> 1 * 18;
            case RIGHT -> 2 * 18;
            case BACK -> 3 * 18;
        };
    }

    private static int faceY(RelativeSide side) {
        return GRID_Y + switch (side) {
            case TOP -> 0 * 18;
            case BOTTOM -> 2 * 18;
            default -> 1 * 18;
        };
    }

    /** The face under screen point ({@code x}, {@code y}), or {@code null} if it's on no face cell. */
    private @Nullable RelativeSide faceAt(double x, double y) {
        for (RelativeSide side : RelativeSide.values()) {
            // Cells never overlap, so the first hit is the only hit.
            if (ArcforgeGui.isInside(x, y, leftPos + faceX(side), topPos + faceY(side), FACE_SIZE, FACE_SIZE)) {
                return side;
            }
        }
        return null;
    }

    private SideMode mode(@Nullable WiredMachineLinkBlockEntity link, RelativeSide side) {
        // With no block entity on the client, every face draws and reports as NONE.
        return link != null ? link.getFaceMode(side) : SideMode.NONE;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);

        WiredMachineLinkBlockEntity link = menu.link();
        // Uses the same hit test as clicks, so the highlight always marks the cell a click would
        // act on.
        RelativeSide hovered = faceAt(mouseX, mouseY);

        for (RelativeSide side : RelativeSide.values()) {
            int x = leftPos + faceX(side);
            int y = topPos + faceY(side);
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                    ArcforgeGui.widget("face_" + mode(link, side).getSerializedName()), x, y, FACE_SIZE, FACE_SIZE);
            // Hover only where a click does something (MACHINE is not clickable).
            if (side == hovered && mode(link, side) != SideMode.MACHINE_LINK) {
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, FACE_HOVER, x, y, FACE_SIZE, FACE_SIZE);
            }
        }

        // The linked/not-linked LED on the status row.
        String lamp = link != null && link.isLinked() ? "led_running" : "led_blocked";
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                ArcforgeGui.sprite("container/vacuum_collector/" + lamp), leftPos + LED_X, topPos + STATUS_Y + 1, 6, 6);
        tabs.render(graphics, font, leftPos, topPos, mouseX, mouseY);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFFE0E0E0, false);
        WiredMachineLinkBlockEntity link = menu.link();
        if (link != null && link.isLinked()) {
            graphics.text(font, clipped(link.getMachineName(), TEXT_RIGHT - TEXT_X), TEXT_X, NAME_Y, 0xFFE0E0E0, false);
            graphics.text(font, clipped(cableLine(link), TEXT_RIGHT - TEXT_X), TEXT_X, CABLE_Y, 0xFFA0A0A0, false);
            graphics.text(font, Component.translatable("gui.arcforge.wired_machine_link.linked"), LED_X + 8, STATUS_Y, 0xFFE0E0E0, false);
        } else {
            // Not linked: say so, then show the status explaining why.
            graphics.text(font, Component.translatable("gui.arcforge.wired_machine_link.not_linked"), TEXT_X, NAME_Y, 0xFFFFD24A, false);
            WiredMachineLinkBlockEntity.Status status =
                    link != null ? link.getStatus() : WiredMachineLinkBlockEntity.Status.NO_CABLE;
            // The status starts at LED_X + 8 rather than TEXT_X, so the width shrinks by 8 to keep
            // the right edge at TEXT_RIGHT.
            graphics.text(font, clipped(status.description(), TEXT_RIGHT - TEXT_X - 8), LED_X + 8, STATUS_Y, 0xFFE0E0E0, false);
        }

        // The hint text beside the grid, wrapped to its width.
        int y = HINT_Y;
        for (FormattedCharSequence line : font.split(Component.translatable("gui.arcforge.wired_machine_link.hint"), HINT_WIDTH)) {
            graphics.text(font, line, HINT_X, y, 0xFFA0A0A0, false);
            // Advances by one 9 px font line per wrapped line.
            y += 9;
        }
    }

    /** The machine face the cable enters and the cable's distance. */
    private static Component cableLine(WiredMachineLinkBlockEntity link) {
        RelativeSide side = link.getMachineSide();
        // Even a linked link may report no machine side. It then shows "?" rather than failing.
        Component face = side != null ? side.getDescription() : Component.literal("?");
        return Component.translatable("gui.arcforge.wired_machine_link.cable", face, link.getDistance());
    }

    /** Truncates with an ellipsis at {@code width} px — status rows must never run into the tab rail. */
    private Component clipped(Component text, int width) {
        String full = text.getString();
        if (font.width(full) <= width) {
            return text;
        }
        // The max guards widths narrower than the ellipsis, where the kept text becomes empty.
        // Otherwise text plus ellipsis fits within the width.
        return Component.literal(font.plainSubstrByWidth(full, Math.max(0, width - font.width("…"))) + "…");
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);
        List<Component> lines = new ArrayList<>();
        WiredMachineLinkBlockEntity link = menu.link();
        RelativeSide side = faceAt(mouseX, mouseY);
        if (side != null) {
            SideMode mode = mode(link, side);
            lines.add(side.getDescription());
            lines.add(mode.getDescription().copy().withStyle(ChatFormatting.GRAY));
            if (mode == SideMode.MACHINE_LINK) {
                // Not clickable and not reconfigurable — the cable IS this face.
                lines.add(Component.translatable("gui.arcforge.wired_machine_link.cable_face")
                        .withStyle(ChatFormatting.DARK_GRAY));
            } else if (link == null || !link.isLinked()) {
                // An unlinked link has no machine for this face to act on yet.
                lines.add(Component.translatable("gui.arcforge.wired_machine_link.face_unlinked")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
        } else if (link != null && ArcforgeGui.isInside(mouseX, mouseY, leftPos + TEXT_X, topPos + NAME_Y - 1, TEXT_RIGHT - TEXT_X, CABLE_Y - NAME_Y + 11)) {
            // Reached when the pointer is over the name and cable rows: 152 × 22 px starting at
            // (12, 21).
            if (link.isLinked()) {
                lines.add(link.getMachineName());
                lines.add(cableLine(link).copy().withStyle(ChatFormatting.GRAY));
            } else {
                lines.add(Component.translatable("gui.arcforge.wired_machine_link.not_linked"));
                lines.add(link.getStatus().description().copy().withStyle(ChatFormatting.GRAY));
            }
        } else {
            // Tab tooltips only show when the pointer is over neither a face nor the status text.
            tabs.addTooltip(lines, mouseX, mouseY);
        }
        // An empty list would schedule a blank tooltip.
        if (!lines.isEmpty()) {
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (tabs.mouseClicked(event)) {
            return true;
        }
        RelativeSide side = faceAt(event.x(), event.y());
        // Only buttons 1 and 3 act on a face. Any other button, or a click off the grid, falls
        // through to the default handling.
        if (side != null && (event.button() == 1 || event.button() == 3)) {
            // The cable face can't be reconfigured; the click is consumed without sending anything.
            if (mode(menu.link(), side) != SideMode.MACHINE_LINK) {
                // Shift always gives action 2 whichever button is used. Otherwise button 3 gives 1
                // and button 1 gives 0.
                int action = event.hasShiftDown() ? 2 : event.button() == 3 ? 1 : 0;
                sendButton(WiredMachineLinkMenu.faceButtonId(side, action));
                ArcforgeGui.playClickSound();
            }
            // Consumed even on the cable face, so the default handling never also sees the click.
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop) {
        // The tab rail lies outside the panel. Without this check, clicks on it would be treated
        // as clicks outside the window.
        return super.hasClickedOutside(mouseX, mouseY, guiLeft, guiTop)
                && !tabs.isInside(mouseX, mouseY);
    }

    /**
     * The tab rail's rectangles, reported as areas the screen occupies beyond its panel.
     */
    public List<Rect2i> getExtraAreas() {
        return tabs.getAreas();
    }
}

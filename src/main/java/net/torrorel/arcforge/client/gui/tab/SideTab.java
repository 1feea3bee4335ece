package net.torrorel.arcforge.client.gui.tab;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.torrorel.arcforge.client.gui.ArcforgeGui;

/**
 * A tab on a screen's side rail: a 24 px header with its icon that toggles the tab open, and content below
 * the header while open. Content coordinates are local to the tab's top-left corner.
 */
public abstract class SideTab {
    /** Height of the header row, and the size of a closed tab. */
    protected static final int HEADER = 24;

    private final Identifier icon;
    private final Component title;
    private final int width;
    private final int height;
    private boolean expanded;
    int x;
    int y;

    protected SideTab(Identifier icon, Component title, int width, int height) {
        this.icon = icon;
        this.title = title;
        this.width = width;
        this.height = height;
    }

    protected void renderContent(GuiGraphicsExtractor graphics, Font font, int x, int y, int mouseX, int mouseY) {
    }

    /** A click on the open content; true when it was used. */
    protected boolean contentClicked(MouseButtonEvent click, int localX, int localY) {
        return false;
    }

    /** Tooltip lines for the open content under a local point. */
    protected void addTooltip(List<Component> lines, int localX, int localY) {
    }

    /** Tooltip lines while the tab is closed. */
    protected void addCollapsedTooltip(List<Component> lines) {
        lines.add(title);
    }

    protected int expandedHeight() {
        return height;
    }

    int width() {
        return expanded ? width : HEADER;
    }

    int height() {
        return expanded ? expandedHeight() : HEADER;
    }

    boolean isInside(double mouseX, double mouseY) {
        return ArcforgeGui.isInside(mouseX, mouseY, x, y, width(), height());
    }

    void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        graphics.fill(x, y, x + width(), y + height(), 0xFF2B2B2B);
        graphics.outline(x, y, width(), height(), isInside(mouseX, mouseY) ? 0xFF5FD4C4 : 0xFF5A5A5A);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, icon, x + 4, y + 4, 16, 16);
        if (expanded) {
            graphics.text(font, title, x + HEADER, y + 8, 0xFFE0E0E0, false);
            renderContent(graphics, font, x, y, mouseX, mouseY);
        }
    }

    boolean mouseClicked(MouseButtonEvent click) {
        if (ArcforgeGui.isInside(click.x(), click.y(), x, y, width(), HEADER)) {
            expanded = !expanded;
            ArcforgeGui.playClickSound();
            return true;
        }
        return expanded && isInside(click.x(), click.y())
                && contentClicked(click, (int) click.x() - x, (int) click.y() - y);
    }

    void tooltip(List<Component> lines, int mouseX, int mouseY) {
        if (!expanded) {
            addCollapsedTooltip(lines);
        } else if (mouseY - y >= HEADER) {
            addTooltip(lines, mouseX - x, mouseY - y);
        }
    }
}

/*
 * Keeps tabs in insertion order and stacks them in a column at the panel's right edge, starting 4
 * px below its top with 2 px between tabs. A tab's height changes when it opens, so the column is
 * restacked after a click on a tab. The layout is also redone during render whenever the panel has
 * moved. Tooltips and clicks go only to the first tab under the mouse.
 */
package net.torrorel.arcforge.client.gui.tab;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;

/** The rail of side tabs along a panel's right edge, stacked from its top. */
public class SideTabPanel {
    private static final int GAP = 2;

    private final List<SideTab> tabs = new ArrayList<>();
    private final int panelWidth;
    private int left;
    private int top;

    /** A rail beside a 176 px panel. */
    public SideTabPanel() {
        this(176);
    }

    public SideTabPanel(int panelWidth) {
        this.panelWidth = panelWidth;
    }

    public void add(SideTab tab) {
        tabs.add(tab);
    }

    /** Places the rail for a panel at (leftPos, topPos). */
    public void layout(int leftPos, int topPos) {
        left = leftPos + panelWidth;
        top = topPos + 4;
        stack();
    }

    private void stack() {
        int y = top;
        for (SideTab tab : tabs) {
            tab.x = left;
            tab.y = y;
            // For example, a closed tab at top takes 24 px, so the next tab starts at top + 26. A
            // tab open to 60 px pushes the next one to top + 62.
            y += tab.height() + GAP;
        }
    }

    public void render(GuiGraphicsExtractor graphics, Font font, int leftPos, int topPos, int mouseX, int mouseY) {
        // Comparing against the stored position lets render follow a moved or resized screen
        // without a separate layout call.
        if (left != leftPos + panelWidth || top != topPos + 4) {
            layout(leftPos, topPos);
        }
        for (SideTab tab : tabs) {
            tab.render(graphics, font, mouseX, mouseY);
        }
    }

    public void addTooltip(List<Component> lines, int mouseX, int mouseY) {
        for (SideTab tab : tabs) {
            if (tab.isInside(mouseX, mouseY)) {
                tab.tooltip(lines, mouseX, mouseY);
                return;
            }
        }
    }

    public boolean mouseClicked(MouseButtonEvent click) {
        for (SideTab tab : tabs) {
            if (tab.isInside(click.x(), click.y())) {
                boolean used = tab.mouseClicked(click);
                // Restacks because a header click toggles that tab's height, and the tabs below it
                // must move to match.
                stack();
                return used;
            }
        }
        return false;
    }

    public boolean isInside(double mouseX, double mouseY) {
        for (SideTab tab : tabs) {
            if (tab.isInside(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }

    /** The tabs' rectangles in screen coordinates. */
    public List<Rect2i> getAreas() {
        List<Rect2i> areas = new ArrayList<>();
        for (SideTab tab : tabs) {
            areas.add(new Rect2i(tab.x, tab.y, tab.width(), tab.height()));
        }
        return areas;
    }
}

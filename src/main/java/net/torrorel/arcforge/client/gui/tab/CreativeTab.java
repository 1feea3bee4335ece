/*
 * Draws a side tab holding a wrapped hint text with a single Clear row beneath it, and runs the
 * supplied clear action when that row is right-clicked. The hint is rewrapped on each layout
 * query. The row position, expanded height, hit area and drawing all derive from that line count,
 * so they stay in step if the hint's wrapped length changes.
 */
package net.torrorel.arcforge.client.gui.tab;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.torrorel.arcforge.client.gui.ArcforgeGui;

/** Side tab with a single action: a Clear row below a wrapped hint text. The expanded height follows
 *  the number of wrapped hint lines, see {@link #expandedHeight()}. */
public class CreativeTab extends SideTab {
    private static final int WIDTH = 112;
    private static final int TEXT_Y = 24;
    private static final int LINE_H = 10;
    private static final int ROW_H = 12;
    private static final int TEXT_INSET = 3;

    private final Component hint;
    private final Runnable clear;

    public CreativeTab(Component hint, Runnable clear) {
        super(ArcforgeGui.widget("icon_clear"), Component.translatable("gui.arcforge.tab.creative"), WIDTH, 0);
        this.hint = hint;
        this.clear = clear;
    }

    /**
     * Wraps the hint to 100px with the client font on every call rather than caching the result.
     */
    private java.util.List<FormattedCharSequence> lines() {
        return Minecraft.getInstance().font.split(hint, 100);
    }

    /**
     * Places the row top below the hint lines plus a 2px gap; three wrapped lines give 24 + 3 * 10
     * + 2 = 56.
     */
    private int rowY() {
        return TEXT_Y + lines().size() * LINE_H + 2;
    }

    /** The Clear row spans the tab minus its 6px side margins. */
    private int rowWidth() {
        return WIDTH - 12;
    }

    @Override
    protected int expandedHeight() {
        // TEXT_Y / 4 is 6px of bottom padding, matching the left margin; with three hint lines the
        // tab is 56 + 12 + 6 = 74px tall.
        return rowY() + ROW_H + TEXT_Y / 4;
    }

    private boolean onRow(int localX, int localY) {
        // The hit area runs from x = 6 to 106 across the row's 12px height, the same rectangle the
        // outline is drawn on.
        return ArcforgeGui.isInside(localX, localY, TEXT_Y / 4, rowY(), rowWidth(), ROW_H);
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, Font font, int x, int y, int mouseX, int mouseY) {
        int lineY = y + TEXT_Y;
        for (FormattedCharSequence line : lines()) {
            graphics.text(font, line, x + TEXT_Y / 4, lineY, 0xFFA0A0A0, false);
            lineY += LINE_H;
        }

        boolean hovered = onRow(mouseX - x, mouseY - y);
        graphics.outline(x + TEXT_Y / 4, y + rowY(), rowWidth(), ROW_H,
                hovered ? 0xFF5FD4C4 : 0xFFA0A0A0);
        graphics.text(font, Component.translatable("gui.arcforge.creative.clear"),
                x + TEXT_Y / 4 + TEXT_INSET, y + rowY() + 2,
                hovered ? 0xFF5FD4C4 : 0xFFE0E0E0, false);
    }

    @Override
    protected boolean contentClicked(MouseButtonEvent click, int localX, int localY) {
        // Left clicks and clicks off the row fall through unhandled. Every right-click on the row
        // runs the clear action and plays a sound, with no check of whether anything is left to
        // clear.
        if (click.button() != InputConstants.MOUSE_BUTTON_RIGHT || !onRow(localX, localY)) {
            return false;
        }
        clear.run();
        ArcforgeGui.playClickSound();
        return true;
    }

    @Override
    protected void addTooltip(List<Component> lines, int localX, int localY) {
        if (onRow(localX, localY)) {
            lines.add(Component.translatable("gui.arcforge.creative.clear"));
            lines.add(Component.translatable("gui.arcforge.creative.clear.hint").withStyle(ChatFormatting.GRAY));
        }
    }
}

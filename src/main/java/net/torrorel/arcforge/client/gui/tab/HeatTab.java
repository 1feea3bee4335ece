/*
 * Draws an open heat tab as three text rows under the header: the supplied heat grouped with
 * commas and suffixed "HU", a fixed label, and a line fetched from the supplier on every render.
 * Both suppliers are read each frame, so the rows follow the screen's values without the tab
 * keeping any state.
 */
package net.torrorel.arcforge.client.gui.tab;

import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.torrorel.arcforge.client.gui.ArcforgeGui;

/** Side tab with the heat stored, under it a label and a line the screen supplies. */
public class HeatTab extends SideTab {
    private final IntSupplier heat;
    private final Component label;
    private final Supplier<Component> line;

    public HeatTab(IntSupplier heat, Component label, Supplier<Component> line) {
        // Opens to 100 by 60 px, which fits the 24 px header and three rows 10 px apart. The last
        // row starts at 44 and ends near 53.
        super(ArcforgeGui.widget("icon_heat"), Component.translatable("gui.arcforge.tab.heat"), 100, 60);
        this.heat = heat;
        this.label = label;
        this.line = line;
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, Font font, int x, int y, int mouseX, int mouseY) {
        graphics.text(font, ArcforgeGui.grouped(heat.getAsInt()) + " HU", x + 6, y + HEADER, 0xFFE0E0E0, false);
        graphics.text(font, label, x + 6, y + HEADER + 10, 0xFFA0A0A0, false);
        graphics.text(font, line.get(), x + 6, y + HEADER + 20, 0xFFE0E0E0, false);
    }
}

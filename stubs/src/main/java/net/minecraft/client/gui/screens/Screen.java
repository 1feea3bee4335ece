// Stand-in for Minecraft's Screen: a GUI screen with a title, a size, init, tick, drawing and mouse input.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A screen; {@link #extractRenderState} draws one frame into a recording {@link GuiGraphicsExtractor}. */
public abstract class Screen {
    protected final Component title;
    protected final Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
    }

    /** Sizes the screen and lays it out. */
    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void tick() {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }
}

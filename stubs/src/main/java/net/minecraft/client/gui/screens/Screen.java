// Stand-in for Minecraft's Screen: a GUI screen with a title, a size, init, tick, drawing, mouse and keyboard input.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * A screen; {@link #extractRenderState} draws one frame into a recording {@link GuiGraphicsExtractor}. Keys and
 * typed characters go to the focused widget (widgets are not drawn or clicked here).
 */
public abstract class Screen {
    protected final Component title;
    protected final Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private @Nullable GuiEventListener focused;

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

    protected <T extends GuiEventListener> T addRenderableWidget(T widget) {
        return widget;
    }

    /** Moves the focus to {@code listener}. */
    protected void setInitialFocus(GuiEventListener listener) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = listener;
        listener.setFocused(true);
    }

    public boolean keyPressed(KeyEvent event) {
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }
}

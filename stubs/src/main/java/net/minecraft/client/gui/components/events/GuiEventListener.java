// Stand-in for Minecraft's GuiEventListener: a GUI element that can hold the focus and take keys and typed characters.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/** An element of a screen; by default it takes no key and no character. */
public interface GuiEventListener {
    default boolean keyPressed(KeyEvent event) {
        return false;
    }

    default boolean charTyped(CharacterEvent event) {
        return false;
    }

    void setFocused(boolean focused);

    boolean isFocused();
}

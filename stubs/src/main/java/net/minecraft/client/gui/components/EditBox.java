// Stand-in for Minecraft's EditBox: a one-line text field that takes typed characters and tells its responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** A text field whose cursor stays at the end: typing appends (up to the maximum length), backspace deletes. */
public class EditBox implements GuiEventListener {
    private String value = "";
    private int maxLength = 32;
    private @Nullable Consumer<String> responder;
    private boolean focused;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /** Called with the new value each time typing changes it. */
    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    /** A character the chat allows is inserted while the box has the focus. */
    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!focused || !event.isAllowedChatCharacter()) {
            return false;
        }
        String typed = event.codepointAsString();
        if (value.length() + typed.length() <= maxLength) {
            value += typed;
        }
        onValueChange();
        return true;
    }

    /** Backspace deletes the character before the cursor; no other key is taken here. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!focused || event.key() != InputConstants.KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            value = value.substring(0, value.offsetByCodePoints(value.length(), -1));
            onValueChange();
        }
        return true;
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }
}

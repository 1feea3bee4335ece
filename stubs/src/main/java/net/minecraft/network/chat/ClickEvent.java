// Stand-in for Minecraft's ClickEvent: what clicking a piece of chat text does.
package net.minecraft.network.chat;

/** The action behind clicking a styled text. */
public interface ClickEvent {
    /** Puts a command into the chat box. */
    record SuggestCommand(String command) implements ClickEvent {
    }
}

// Stand-in for Minecraft's HoverEvent: what hovering over a piece of chat text shows.
package net.minecraft.network.chat;

/** The tooltip behind hovering over a styled text. */
public interface HoverEvent {
    Action action();

    /** The kinds of hover action. */
    enum Action {
        SHOW_TEXT
    }

    /** Shows a text tooltip. */
    record ShowText(Component value) implements HoverEvent {
        @Override
        public Action action() {
            return Action.SHOW_TEXT;
        }
    }
}

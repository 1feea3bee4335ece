// Stand-in for NeoForge's ScreenEvent: screen input events on the game bus; MouseButtonPressed.Pre is cancellable.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** An event about an open screen. */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /** A mouse press on a screen. */
    public abstract static class MouseButtonPressed extends ScreenEvent {
        private final MouseButtonEvent info;

        protected MouseButtonPressed(Screen screen, MouseButtonEvent info) {
            super(screen);
            this.info = info;
        }

        public double getMouseX() {
            return info.x();
        }

        public double getMouseY() {
            return info.y();
        }

        public int getButton() {
            return info.button();
        }

        /** Before the screen handles the press; cancelling keeps the screen from seeing it. */
        public static class Pre extends MouseButtonPressed implements ICancellableEvent {
            public Pre(Screen screen, MouseButtonEvent info) {
                super(screen, info);
            }
        }

        /** After the screen handled (or not) the press. */
        public static class Post extends MouseButtonPressed {
            private final boolean handled;

            public Post(Screen screen, MouseButtonEvent info, boolean handled) {
                super(screen, info);
                this.handled = handled;
            }

            public boolean wasHandled() {
                return handled;
            }
        }
    }
}

// Stand-in for NeoForge's ClientTickEvent: posted on the game bus before and after each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** A client tick. */
public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {}

    /** Before the client tick. */
    public static class Pre extends ClientTickEvent {
        public Pre() {}
    }

    /** After the client tick. */
    public static class Post extends ClientTickEvent {
        public Post() {}
    }
}

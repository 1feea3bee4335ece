// Stand-in for NeoForge's LevelTickEvent: posted before and after each tick of a level.
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/** Posted on {@code NeoForge.EVENT_BUS} around each tick of a level. */
public abstract class LevelTickEvent extends Event {
    private final Level level;

    protected LevelTickEvent(BooleanSupplier hasTime, Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Posted before the level ticks. */
    public static class Pre extends LevelTickEvent {
        public Pre(BooleanSupplier hasTime, Level level) {
            super(hasTime, level);
        }
    }

    /** Posted after the level ticked. */
    public static class Post extends LevelTickEvent {
        public Post(BooleanSupplier hasTime, Level level) {
            super(hasTime, level);
        }
    }
}

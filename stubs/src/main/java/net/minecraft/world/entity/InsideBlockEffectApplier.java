// Stand-in for Minecraft's InsideBlockEffectApplier: collects effects of blocks an entity is inside.
package net.minecraft.world.entity;

import java.util.function.Consumer;

/** Handed to Block.entityInside; effects run against the entity later in its tick. */
public interface InsideBlockEffectApplier {
    /** An applier that drops everything. */
    InsideBlockEffectApplier NOOP = effect -> {
    };

    void runAfter(Consumer<Entity> effect);
}

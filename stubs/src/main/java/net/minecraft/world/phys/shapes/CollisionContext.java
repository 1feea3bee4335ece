// Stand-in for Minecraft's CollisionContext: who is asking for a block's shape.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/** The context of a shape query: an entity, or none. */
public interface CollisionContext {
    /** The context used when no entity asks. */
    static CollisionContext empty() {
        return EntityCollisionContext.EMPTY;
    }

    static CollisionContext of(Entity entity) {
        return new EntityCollisionContext(entity);
    }

    /** The entity asking, or null. */
    @Nullable
    Entity getEntity();
}

// Stand-in for Minecraft's EntityCollisionContext: a shape query made for an entity (or none).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/** A collision context that remembers the entity it was made for. */
public class EntityCollisionContext implements CollisionContext {
    static final CollisionContext EMPTY = new EntityCollisionContext(null);

    private final @Nullable Entity entity;

    protected EntityCollisionContext(@Nullable Entity entity) {
        this.entity = entity;
    }

    @Override
    public @Nullable Entity getEntity() {
        return entity;
    }
}

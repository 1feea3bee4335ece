// Stand-in for Minecraft's CollisionContext: who is asking for a block's shape.
package net.minecraft.world.phys.shapes;

/** The context of a shape query; shapes here do not depend on it. */
public interface CollisionContext {
    /** The context used when no entity asks. */
    static CollisionContext empty() {
        return Empty.INSTANCE;
    }

    /** The entity-less context. */
    enum Empty implements CollisionContext {
        INSTANCE
    }
}

// Stand-in for Minecraft's ItemOwner: whatever holds an item that is drawn (an entity, a display).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** The holder of an item, as item-model properties see it. */
public interface ItemOwner {
    Level level();

    Vec3 position();

    default @Nullable LivingEntity asLivingEntity() {
        return null;
    }
}

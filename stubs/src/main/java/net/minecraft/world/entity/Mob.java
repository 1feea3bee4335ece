// Stand-in for Minecraft's Mob: a living entity with behaviour (none is simulated here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A living entity driven by AI; the stand-in has no AI. */
public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}

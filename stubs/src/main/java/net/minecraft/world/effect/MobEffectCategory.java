// Stand-in for Minecraft's MobEffectCategory: whether an effect helps or harms.
package net.minecraft.world.effect;

/** Helpful, harmful or neither. */
public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}

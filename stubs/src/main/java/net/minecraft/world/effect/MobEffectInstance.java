// Stand-in for Minecraft's MobEffectInstance: an active effect with duration and amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** One effect on an entity: kind, remaining ticks, amplifier and display flags. */
public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    /**
     * Merges a newer instance of the same effect: a higher amplifier replaces this one, an equal
     * amplifier extends the duration. Returns whether anything changed.
     */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // This stub drops the weaker instance. A higher amplifier overwrites both amplifier and
        // duration, and a lower amplifier is ignored however long it lasts. Minecraft's
        // MobEffectInstance keeps such an instance as a hidden effect that takes over when the
        // stronger one runs out.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && longer(other.duration, duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient && (changed || !other.ambient)) {
            ambient = other.ambient;
            changed = true;
        }
        if (other.visible != visible) {
            visible = other.visible;
            changed = true;
        }
        if (other.showIcon != showIcon) {
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private static boolean longer(int a, int b) {
        return a == INFINITE_DURATION ? b != INFINITE_DURATION : b != INFINITE_DURATION && a > b;
    }

    /** One tick on the entity: applies the effect's tick and counts down. False once it has run out. */
    public boolean tick(LivingEntity entity) {
        if (duration == 0) {
            return false;
        }
        if (entity.level() instanceof ServerLevel level
                && effect.value().shouldApplyEffectTickThisTick(duration, amplifier)
                && !effect.value().applyEffectTick(level, entity, amplifier)) {
            return false;
        }
        if (!isInfiniteDuration()) {
            duration--;
        }
        return duration != 0;
    }

    @Override
    public String toString() {
        return effect.value().getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}

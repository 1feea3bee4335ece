package net.torrorel.arcforge.client.sound;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.torrorel.arcforge.blockentity.multiblock.DieselGeneratorBlockEntity;
import net.torrorel.arcforge.registry.ModSounds;

/**
 * Client engine loop for a running diesel generator.
 *
 * <p>One per generator position. Works from the shown speed: the source
 * starts once the speed reaches the silence threshold, eases its volume and
 * pitch toward the speed's targets every tick, and stops as soon as the speed
 * drops below the threshold or the generator is gone. Also spawns exhaust
 * smoke at the outlet, more of it the faster the engine turns.
 */
public class DieselGeneratorSound extends AbstractTickableSoundInstance {

    /**
     * One voice per generator position; an entry is only removed by the instance stored under it.
     */
    private static final Map<BlockPos, DieselGeneratorSound> PLAYING = new HashMap<>();

    /** Below this shown speed the engine counts as off. */
    private static final float SILENT_BELOW = 0.02F;
    /** How far volume and pitch move toward their targets per client tick. */
    private static final float EASE = 0.15F;

    /** Target volume and pitch for a shown speed. */
    private static float volumeAt(final float speed) {
        // At speed 1 the targets are volume 1.0 and pitch 1.25; at the 0.02 threshold they are
        // about 0.31 and 0.61.
        return 0.3F + 0.7F * speed;
    }
    private static float pitchAt(final float speed) {
        return 0.6F + 0.65F * speed;
    }

    /** Exhaust smoke at full engine speed, in particles per client tick. */
    private static final float SMOKE_PER_TICK = 1.5F;
    /** Base plume rise speed; scaled up with engine speed. */
    private static final double SMOKE_RISE = 0.12;

    private final DieselGeneratorBlockEntity generator;

    private DieselGeneratorSound(final DieselGeneratorBlockEntity generator) {
        super(ModSounds.DIESEL_GENERATOR_RUN.get(), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.generator = generator;
        final Vec3 centre = generator.getRenderBox().getCenter();
        this.x = centre.x;
        this.y = centre.y;
        this.z = centre.z;
        this.looping = true;
        this.delay = 0;
        final float speed = generator.getShownSpeed();
        // Opens at half the target volume so the easing in tick() brings it up rather than
        // starting loud.
        this.volume = volumeAt(speed) * 0.5F;
        this.pitch = pitchAt(speed);
    }

    /**
     * Polls one generator's speed: spawns exhaust smoke and starts its voice
     * when it is running and no live instance is playing for it.
     */
    public static void clientTick(final DieselGeneratorBlockEntity generator) {
        final float speed = generator.getShownSpeed();
        // Smoke runs before the silence check; spawnSmoke applies the same threshold itself.
        spawnSmoke(generator, speed);
        if (speed < SILENT_BELOW) {
            return;
        }
        final BlockPos pos = generator.getBlockPos();
        DieselGeneratorSound sound = PLAYING.get(pos);
        final SoundManager sounds = Minecraft.getInstance().getSoundManager();
        // A different block entity at the same position gets a fresh voice, because the old one
        // would keep polling the old object.
        if (sound != null && sound.generator == generator && !sound.isStopped() && sounds.isActive(sound)) {
            return;
        }
        if (sound != null) {
            sound.stop(); // previous instance finished, or its position's generator changed
        }
        sound = new DieselGeneratorSound(generator);
        // Stored under an immutable copy so the key cannot change after insertion.
        PLAYING.put(pos.immutable(), sound);
        sounds.play(sound);
    }

    private static void spawnSmoke(final DieselGeneratorBlockEntity generator, final float speed) {
        // Particle count scales with speed; a fractional remainder emits one
        // more particle with that probability.
        final Level level = generator.getLevel();
        final Vec3 outlet = generator.exhaustOutlet();
        if (level == null || outlet == null || speed < SILENT_BELOW) {
            return; // no level, no outlet, or stopped
        }
        final RandomSource random = level.getRandom();
        // At speed 1 the load is 1.5: one particle plus a second half the time. At speed 0.02 it
        // is about 0.25: one particle on roughly a quarter of ticks.
        final float load = SMOKE_PER_TICK * (0.15F + 0.85F * speed);
        // Below 0.9 every particle is large smoke.
        final boolean lowRpm = speed < 0.9F; // not yet fully up to speed?
        float credit = load;
        while (credit > 0.0F) {
            // Whole credits always emit; only the leftover fraction is rolled.
            if (credit < 1.0F && random.nextFloat() >= credit) {
                break; // partial credit: emit at its probability
            }
            credit -= 1.0F;
            // Small random spread around the outlet; the plume rises faster
            // with speed.
            final double px = outlet.x + (random.nextDouble() - 0.5) * 0.12;
            final double pz = outlet.z + (random.nextDouble() - 0.5) * 0.12;
            // At speed 1 this gives 0.12 * 1.2 * 0.8..1.2, about 0.115 to 0.173 per tick.
            final double rise = SMOKE_RISE * (0.6 + 0.6 * speed) * (0.8 + random.nextDouble() * 0.4);
            final double vx = (random.nextDouble() - 0.5) * 0.02;
            final double vz = (random.nextDouble() - 0.5) * 0.02;
            // While still spinning up the exhaust throws large smoke; up to
            // speed it is mostly thin smoke with occasional large puffs.
            final boolean chuff = !lowRpm && random.nextFloat() < 0.3F;
            level.addParticle(lowRpm || chuff ? ParticleTypes.LARGE_SMOKE : ParticleTypes.SMOKE,
                    px, outlet.y + 0.05, pz, vx, rise, vz);
        }
    }

    /** Eases volume and pitch toward the current speed's targets; stops once
     *  the generator is removed, leaves the client level, loses its structure
     *  or drops below the silence threshold. */
    @Override
    public void tick() {
        final Minecraft minecraft = Minecraft.getInstance();
        final float speed = this.generator.getShownSpeed();
        if (this.generator.isRemoved()
                || this.generator.getLevel() != minecraft.level
                || this.generator.getBox() == null
                || speed < SILENT_BELOW) {
            // Stops at once with no fade; the two-argument remove spares a replacement registered
            // at the same position.
            PLAYING.remove(this.generator.getBlockPos(), this);
            this.stop();
            return;
        }
        // Ease toward the targets for the current speed.
        this.volume += (volumeAt(speed) - this.volume) * EASE;
        this.pitch += (pitchAt(speed) - this.pitch) * EASE;
    }

    @Override
    public boolean canStartSilent() {
        return true; // may start even while its volume is zero
    }
}

package net.torrorel.arcforge.client.sound;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.torrorel.arcforge.blockentity.multiblock.FissionReactorBlockEntity;
import net.torrorel.arcforge.multiblock.VesselStructure;
import net.torrorel.arcforge.registry.ModSounds;

/**
 * Client steady hum for an assembled fission reactor — per controller
 * position, started from the block entity's client tick and faded in and out
 * with its running state. The voice stands at the middle of the vessel and
 * rises slightly with the reactor's glow level.
 */
public class FissionReactorSound extends AbstractTickableSoundInstance {

    /**
     * At most one tracked voice per controller position; only the instance stored here may remove
     * its own entry.
     */
    private static final Map<BlockPos, FissionReactorSound> PLAYING = new HashMap<>();

    /** Linear fade per tick — ~1 s in or out. */
    private static final float FADE = 0.05F;

    private final Level level;
    private final BlockPos controller;
    /** 0..1 fade level, stepped toward the running state. */
    private float fade;

    private FissionReactorSound(final FissionReactorBlockEntity reactor, final VesselStructure.Box box) {
        super(ModSounds.FISSION_REACTOR_RUN.get(), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.level = reactor.getLevel();
        this.controller = reactor.getBlockPos().immutable();
        // The max corner is inclusive, hence the +1: min 2, max 6 gives 4.5, the centre of five
        // blocks.
        this.x = (box.min().getX() + box.max().getX() + 1) * 0.5;
        // One and a half blocks above the vessel's lowest layer.
        this.y = box.min().getY() + 1.5;
        this.z = (box.min().getZ() + box.max().getZ() + 1) * 0.5;
        this.looping = true;
        this.delay = 0;
        this.volume = 0.0F;
    }

    /** Polls one reactor's running state; safe to call every client tick. */
    public static void clientTick(final FissionReactorBlockEntity reactor) {
        final VesselStructure.Box box = reactor.getBox();
        if (box == null || !reactor.isRunning()) {
            return;
        }
        FissionReactorSound sound = PLAYING.get(reactor.getBlockPos());
        final SoundManager sounds = Minecraft.getInstance().getSoundManager();
        if (sound != null && !sound.isStopped() && sounds.isActive(sound)) {
            return;
        }
        if (sound != null) {
            sound.stop(); // previous instance finished; replace it
        }
        sound = new FissionReactorSound(reactor, box);
        PLAYING.put(sound.controller, sound);
        sounds.play(sound);
    }

    @Override
    public void tick() {
        // Null when the client level changed or the block entity is gone or replaced; either case
        // fades the voice out.
        final FissionReactorBlockEntity reactor =
                this.level == Minecraft.getInstance().level
                        && this.level.getBlockEntity(this.controller) instanceof final FissionReactorBlockEntity r
                        ? r : null;
        final boolean running = reactor != null && reactor.isRunning();
        this.fade = Math.clamp(this.fade + (running ? FADE : -FADE), 0.0F, 1.0F);
        // At full fade, glow 0 gives 0.3 and glow 0.5 gives 0.55.
        this.volume = this.fade * (0.3F + 0.5F * (reactor != null ? reactor.glowLevel() : 0.0F));
        // Stops only once fully silent; from full fade that takes 20 ticks at 0.05 each.
        if (!running && this.fade <= 0.0F) {
            PLAYING.remove(this.controller, this);
            this.stop();
        }
    }

    @Override
    public boolean canStartSilent() {
        return true; // gate ourselves via the fade level instead
    }
}

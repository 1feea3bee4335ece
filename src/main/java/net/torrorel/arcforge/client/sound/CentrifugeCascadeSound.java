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
import net.torrorel.arcforge.blockentity.multiblock.CentrifugeCascadeBlockEntity;
import net.torrorel.arcforge.multiblock.CentrifugeCascadeStructure;
import net.torrorel.arcforge.registry.ModSounds;

/**
 * Client looping hum for an assembled centrifuge cascade — per controller
 * position, started from the block entity's client tick and faded on/off by
 * that same poll. Volume nudges up slightly with the centrifuge count; the
 * cascade is wide, so the voice stands at the middle of the structure rather
 * than at the controller.
 */
public class CentrifugeCascadeSound extends AbstractTickableSoundInstance {

    /**
     * At most one tracked voice per controller position; only the instance stored here may remove
     * its own entry.
     */
    private static final Map<BlockPos, CentrifugeCascadeSound> PLAYING = new HashMap<>();

    /** Linear fade per tick — ~1 s in or out. */
    private static final float FADE = 0.05F;

    private final Level level;
    private final BlockPos controller;
    /** 0..1 fade level, stepped toward the running state. */
    private float fade;

    private CentrifugeCascadeSound(final CentrifugeCascadeBlockEntity cascade, final CentrifugeCascadeStructure.Box box) {
        super(ModSounds.CENTRIFUGE_CASCADE_RUN.get(), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.level = cascade.getLevel();
        this.controller = cascade.getBlockPos().immutable();
        // The max corner is the inclusive last block, hence the +1: min 0, max 4 gives (0 + 4 + 1)
        // * 0.5 = 2.5, the middle of five blocks.
        this.x = (box.min().getX() + box.max().getX() + 1) * 0.5;
        this.y = box.min().getY() + 1.5;
        this.z = (box.min().getZ() + box.max().getZ() + 1) * 0.5;
        this.looping = true;
        this.delay = 0;
        // Starts silent; tick() raises it through the fade.
        this.volume = 0.0F;
    }

    /** Polls one cascade's running state; safe to call every client tick. */
    public static void clientTick(final CentrifugeCascadeBlockEntity cascade) {
        final CentrifugeCascadeStructure.Box box = cascade.getBox();
        if (box == null || !cascade.isRunning()) {
            return;
        }
        CentrifugeCascadeSound sound = PLAYING.get(cascade.getBlockPos());
        final SoundManager sounds = Minecraft.getInstance().getSoundManager();
        // A live voice already covers this controller, so polling every tick adds nothing.
        if (sound != null && !sound.isStopped() && sounds.isActive(sound)) {
            return;
        }
        if (sound != null) {
            sound.stop(); // previous instance finished; replace it
        }
        sound = new CentrifugeCascadeSound(cascade, box);
        PLAYING.put(sound.controller, sound);
        sounds.play(sound);
    }

    @Override
    public void tick() {
        // A voice whose level is no longer the client's counts as not running and fades out
        // instead of being cut.
        final boolean running = this.level == Minecraft.getInstance().level
                && this.level.getBlockEntity(this.controller) instanceof final CentrifugeCascadeBlockEntity c && c.isRunning();
        final int centrifuges = this.level.getBlockEntity(this.controller) instanceof final CentrifugeCascadeBlockEntity c ? c.getCentrifuges() : 0;
        this.fade = Math.clamp(this.fade + (running ? FADE : -FADE), 0.0F, 1.0F);
        // At full fade, 20 centrifuges give 0.25 + 0.3 * 0.5 = 0.4; from 40 upward it caps at
        // 0.55.
        this.volume = this.fade * (0.25F + 0.3F * Math.min(1.0F, centrifuges / 40.0F));
        if (!running && this.fade <= 0.0F) {
            // The two-argument remove leaves a newer instance already registered at this position
            // in place.
            PLAYING.remove(this.controller, this);
            this.stop();
        }
    }

    @Override
    public boolean canStartSilent() {
        return true; // gate ourselves via the fade level instead
    }
}

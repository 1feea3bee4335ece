// Stand-in for Minecraft's SoundManager: records played sounds and ticks the tickable ones; no audio.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/**
 * Plays sounds silently: every {@link #play} is recorded, and a sound stays active until it is stopped
 * (tickable) or, for one-shot sounds, until the next {@link #tick()}.
 */
public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private final List<SoundInstance> active = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        if (!(sound instanceof TickableSoundInstance tickable && tickable.isStopped())) {
            active.add(sound);
        }
    }

    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }

    public void stop(SoundInstance sound) {
        active.remove(sound);
    }

    /** One client tick: ticks tickable sounds, drops stopped and one-shot sounds. */
    public void tick() {
        Iterator<SoundInstance> it = active.iterator();
        List<TickableSoundInstance> toTick = new ArrayList<>();
        while (it.hasNext()) {
            SoundInstance sound = it.next();
            if (sound instanceof TickableSoundInstance tickable && !tickable.isStopped()) {
                toTick.add(tickable);
            } else {
                it.remove();
            }
        }
        for (TickableSoundInstance tickable : toTick) {
            tickable.tick();
            if (tickable.isStopped()) {
                active.remove(tickable);
            }
        }
    }

    /** Every sound played so far, in order. */
    public List<SoundInstance> played() {
        return played;
    }

    /** The sounds active now. */
    public List<SoundInstance> active() {
        return List.copyOf(active);
    }
}

// Stand-in for Minecraft's SoundManager: records played sounds and ticks the tickable ones; no audio.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/** Plays silently: a sound stays active until it stops (tickable) or, if one-shot, until the next {@link #tick()}. */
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

    /** One client tick: drops one-shot and stopped sounds, ticks the others. */
    public void tick() {
        active.removeIf(sound -> !(sound instanceof TickableSoundInstance tickable) || tickable.isStopped());
        for (SoundInstance sound : List.copyOf(active)) {
            TickableSoundInstance tickable = (TickableSoundInstance) sound;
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
}

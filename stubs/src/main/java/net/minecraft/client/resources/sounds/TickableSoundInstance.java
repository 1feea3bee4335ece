// Stand-in for Minecraft's TickableSoundInstance: a sound the manager ticks each client tick until it stops.
package net.minecraft.client.resources.sounds;

/** A sound updated every tick. */
public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}

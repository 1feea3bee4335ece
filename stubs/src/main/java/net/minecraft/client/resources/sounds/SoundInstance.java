// Stand-in for Minecraft's SoundInstance: a sound to be played by the sound manager.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;

/** A playing (or to-be-played) sound. */
public interface SoundInstance {
    static RandomSource createUnseededRandom() {
        return RandomSource.create(System.nanoTime());
    }

    SoundEvent getSound();

    float getVolume();

    float getPitch();

    default boolean canStartSilent() {
        return false;
    }
}

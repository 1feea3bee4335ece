// Stand-in for Minecraft's SoundInstance: a sound to be played by the sound manager.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A playing (or to-be-played) sound: event, category, position, volume, pitch. */
public interface SoundInstance {
    static RandomSource createUnseededRandom() {
        return RandomSource.create(System.nanoTime());
    }

    SoundEvent getSound();

    SoundSource getSource();

    boolean isLooping();

    int getDelay();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    default boolean canStartSilent() {
        return false;
    }
}

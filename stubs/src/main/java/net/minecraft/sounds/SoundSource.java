// Stand-in for Minecraft's SoundSource: the mixer category of a sound.
package net.minecraft.sounds;

/** The category a sound plays in. */
public enum SoundSource {
    MASTER,
    MUSIC,
    RECORDS,
    WEATHER,
    BLOCKS,
    HOSTILE,
    NEUTRAL,
    PLAYERS,
    AMBIENT,
    VOICE,
    UI
}

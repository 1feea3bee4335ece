// Stand-in for Minecraft's Biome: a biome (the stand-in world has one plain biome).
package net.minecraft.world.level.biome;

/** A biome. The stand-in level uses a single plain biome, in no tag. */
public final class Biome {
    public Biome() {
    }
}

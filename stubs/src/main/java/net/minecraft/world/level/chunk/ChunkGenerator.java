// Stand-in for Minecraft's ChunkGenerator: the (empty) generator a level's features are placed with.
package net.minecraft.world.level.chunk;

/** A level's generator. The stand-in generates nothing: new chunks are empty (air). */
public class ChunkGenerator {
    public ChunkGenerator() {
    }
}

// Stand-in for Minecraft's LevelReader: block reads plus chunk, biome and heightmap queries.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

/** A readable level: blocks, loaded chunks, biomes and heightmaps. */
public interface LevelReader extends BlockGetter {
    boolean hasChunk(int chunkX, int chunkZ);

    /** The first free y above the column's top block that counts for {@code type}. */
    int getHeight(Heightmap.Types type, int x, int z);

    Holder<Biome> getBiome(BlockPos pos);

    boolean isClientSide();
}

// Stand-in for Minecraft's BiomeTags: the vanilla biome tags the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

/** Vanilla biome tag keys. */
public final class BiomeTags {
    public static final TagKey<Biome> IS_BADLANDS = create("is_badlands");

    private BiomeTags() {
    }

    private static TagKey<Biome> create(String path) {
        return TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(path));
    }
}

// Stand-in for NeoForge's Tags: the common (c:) tag keys the mod names.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/** Common tag keys. */
public final class Tags {
    private Tags() {
    }

    /** Common biome tags. */
    public static final class Biomes {
        public static final TagKey<Biome> IS_DESERT = TagKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("c", "is_desert"));

        private Biomes() {
        }
    }
}

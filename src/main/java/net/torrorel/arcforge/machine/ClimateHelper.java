package net.torrorel.arcforge.machine;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/** Biome checks against tag lists read from the config. */
public final class ClimateHelper {
    private ClimateHelper() {
    }

    /** Whether the biome is in any of the tags, given as ids with or without a leading {@code #}; bad ids are skipped. */
    public static boolean inAny(Holder<Biome> biome, List<? extends String> tags) {
        for (String tag : tags) {
            Identifier id = Identifier.tryParse(tag.startsWith("#") ? tag.substring(1) : tag);
            if (id != null && biome.is(TagKey.create(Registries.BIOME, id))) {
                return true;
            }
        }
        return false;
    }
}

package net.torrorel.arcforge.tag;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** The mod's block tags. */
public final class ModBlockTags {
    /** Blocks corium does not melt through. */
    public static final TagKey<Block> CORIUM_RESISTANT = create("corium_resistant");
    /** Blocks that ignite hydrogen in a containment. */
    public static final TagKey<Block> HYDROGEN_IGNITERS = create("hydrogen_igniters");

    private ModBlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("arcforge", name));
    }
}

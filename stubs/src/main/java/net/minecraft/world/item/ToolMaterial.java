// Stand-in for Minecraft's ToolMaterial: a tool tier (which blocks it cannot drop, durability, speed).
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * A tool tier. {@code incorrectBlocksForDrops} lists the block tags this tier cannot harvest: the
 * vanilla {@code incorrect_for_*_tool} tag plus the {@code needs_*_tool} tags it is made of, so the
 * tier holds even when only the latter are loaded.
 */
public record ToolMaterial(List<TagKey<Block>> incorrectBlocksForDrops, int durability, float speed) {
    public static final ToolMaterial STONE = new ToolMaterial(
            List.of(block("incorrect_for_stone_tool"), block("needs_iron_tool"), block("needs_diamond_tool")), 131, 4.0F);
    public static final ToolMaterial IRON = new ToolMaterial(
            List.of(block("incorrect_for_iron_tool"), block("needs_diamond_tool")), 250, 6.0F);

    private static TagKey<Block> block(String path) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path));
    }
}

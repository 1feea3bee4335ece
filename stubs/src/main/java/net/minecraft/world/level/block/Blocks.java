// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered under minecraft ids.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** The vanilla blocks, registered into {@link BuiltInRegistries#BLOCK} when this class loads. */
public final class Blocks {
    public static final Block AIR = register("air", Block::new,
        BlockBehaviour.Properties.of().replaceable().noCollision().noLootTable().air());
    public static final Block STONE = register("stone", Block::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    /**
     * Deepslate is a plain Block in this stub with no axis property, unlike Minecraft, where it is
     * a rotated pillar block.
     */
    public static final Block DEEPSLATE = register("deepslate", Block::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).requiresCorrectToolForDrops().strength(3.0F, 6.0F)
            .sound(SoundType.DEEPSLATE));
    public static final Block COBBLESTONE = register("cobblestone", Block::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2.0F, 6.0F));
    public static final Block DIRT = register("dirt", Block::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block COARSE_DIRT = register("coarse_dirt", Block::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
    /**
     * Gravel here, and sand below, are plain Blocks that never fall, unlike Minecraft, where both
     * are falling blocks.
     */
    public static final Block GRAVEL = register("gravel", Block::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL));
    public static final Block SAND = register("sand", Block::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND));
    public static final Block BEDROCK = register("bedrock", Block::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F).noLootTable());
    public static final Block END_STONE = register("end_stone", Block::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.SAND).requiresCorrectToolForDrops().strength(3.0F, 9.0F));
    public static final Block OBSIDIAN = register("obsidian", Block::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).requiresCorrectToolForDrops()
            .strength(50.0F, 1200.0F));
    public static final Block GLASS = register("glass", Block::new,
        BlockBehaviour.Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion());
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p),
        BlockBehaviour.Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().strength(100.0F)
            .pushReaction(PushReaction.DESTROY).noLootTable().liquid());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p),
        BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().randomTicks()
            .strength(100.0F).lightLevel(state -> 15).pushReaction(PushReaction.DESTROY).noLootTable().liquid());
    /**
     * Fire and soul fire are plain Blocks in this stub with no ticking or survival rules, unlike
     * Minecraft's fire blocks, which spread and burn out.
     */
    public static final Block FIRE = register("fire", Block::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision().instabreak()
            .lightLevel(state -> 15).pushReaction(PushReaction.DESTROY).noLootTable());
    public static final Block SOUL_FIRE = register("soul_fire", Block::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).replaceable().noCollision().instabreak()
            .lightLevel(state -> 10).pushReaction(PushReaction.DESTROY).noLootTable());
    public static final Block FURNACE = register("furnace", FurnaceBlock::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3.5F)
            .lightLevel(state -> state.getValue(FurnaceBlock.LIT) ? 13 : 0));
    /**
     * A plain Block in this stub, with no block entity or inventory, unlike Minecraft's shulker
     * box.
     */
    public static final Block SHULKER_BOX = register("shulker_box", Block::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(2.0F).noOcclusion()
            .pushReaction(PushReaction.DESTROY));

    private Blocks() {
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory,
            BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key.identifier(), factory.apply(properties.setId(key)));
    }
}

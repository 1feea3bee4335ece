// Stand-in for Minecraft's Items: the vanilla items the mod names, registered into BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/** Vanilla items, registered on class load. */
public final class Items {
    /**
     * Air is a plain Item here, unlike Minecraft, where it is an AirItem registered for the air
     * block.
     */
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item GRAVEL = block("gravel", Blocks.GRAVEL);
    public static final Item GLASS = block("glass", Blocks.GLASS);
    public static final Item SHULKER_BOX = register("shulker_box", p -> new BlockItem(Blocks.SHULKER_BOX, p) {
        @Override
        public boolean canFitInsideContainerItems() {
            return false;
        }
    }, new Item.Properties().stacksTo(1));
    public static final Item COAL = item("coal");
    public static final Item DIAMOND = item("diamond");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item COPPER_INGOT = item("copper_ingot");
    public static final Item PAPER = item("paper");
    public static final Item FILLED_MAP = item("filled_map");
    public static final Item BUCKET = register("bucket", p -> new BucketItem(Fluids.EMPTY, p), new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", p -> new BucketItem(Fluids.WATER, p),
            new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item LAVA_BUCKET = register("lava_bucket", p -> new BucketItem(Fluids.LAVA, p),
            new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", Item::new,
            new Item.Properties().pickaxe(ToolMaterial.STONE, 1.0F, -2.8F));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", Item::new,
            new Item.Properties().pickaxe(ToolMaterial.IRON, 1.0F, -2.8F));

    private Items() {
    }

    private static Item item(String name) {
        return register(name, Item::new, new Item.Properties());
    }

    private static Item block(String name, Block block) {
        return register(name, p -> new BlockItem(block, p), new Item.Properties());
    }

    /**
     * Only the item registry entry is made, while Minecraft also adds each BlockItem to the
     * block-to-item map.
     */
    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key.identifier(), factory.apply(properties.setId(key)));
    }
}

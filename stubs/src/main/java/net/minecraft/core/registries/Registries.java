// Stand-in for Minecraft's Registries: the keys of the registries.
package net.minecraft.core.registries;

import java.util.function.Consumer;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;

/** Keys of the built-in and data-driven registries. */
public final class Registries {
    /**
     * Only these keys are defined here; vanilla Registries defines many more.
     */
    public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENT = create("sound_event");
    public static final ResourceKey<Registry<DataComponentType<?>>> DATA_COMPONENT_TYPE = create("data_component_type");
    public static final ResourceKey<Registry<Fluid>> FLUID = create("fluid");
    public static final ResourceKey<Registry<MobEffect>> MOB_EFFECT = create("mob_effect");
    public static final ResourceKey<Registry<Block>> BLOCK = create("block");
    public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPE = create("entity_type");
    public static final ResourceKey<Registry<Item>> ITEM = create("item");
    public static final ResourceKey<Registry<BlockEntityType<?>>> BLOCK_ENTITY_TYPE = create("block_entity_type");
    public static final ResourceKey<Registry<ParticleType<?>>> PARTICLE_TYPE = create("particle_type");
    public static final ResourceKey<Registry<MenuType<?>>> MENU = create("menu");
    public static final ResourceKey<Registry<RecipeType<?>>> RECIPE_TYPE = create("recipe_type");
    public static final ResourceKey<Registry<RecipeSerializer<?>>> RECIPE_SERIALIZER = create("recipe_serializer");
    public static final ResourceKey<Registry<RecipeBookCategory>> RECIPE_BOOK_CATEGORY = create("recipe_book_category");
    public static final ResourceKey<Registry<CriterionTrigger<?>>> TRIGGER_TYPE = create("trigger_type");
    public static final ResourceKey<Registry<Feature<?>>> FEATURE = create("worldgen/feature");
    public static final ResourceKey<Registry<CreativeModeTab>> CREATIVE_MODE_TAB = create("creative_mode_tab");
    public static final ResourceKey<Registry<MapDecorationType>> MAP_DECORATION_TYPE = create("map_decoration_type");
    public static final ResourceKey<Registry<Consumer<GameTestHelper>>> TEST_FUNCTION = create("test_function");

    // data-driven registries (held by the registry access, not by BuiltInRegistries)
    public static final ResourceKey<Registry<Recipe<?>>> RECIPE = create("recipe");
    public static final ResourceKey<Registry<Biome>> BIOME = create("worldgen/biome");
    public static final ResourceKey<Registry<Enchantment>> ENCHANTMENT = create("enchantment");
    public static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE = create("damage_type");
    public static final ResourceKey<Registry<Level>> DIMENSION = create("dimension");

    private Registries() {
    }

    private static <T> ResourceKey<Registry<T>> create(String name) {
        return ResourceKey.createRegistryKey(Identifier.withDefaultNamespace(name));
    }

    /** The tag directory of a registry's data files, e.g. "tags/block" or "tags/neoforge/fluid_type". */
    public static String tagsDirPath(ResourceKey<? extends Registry<?>> registryKey) {
        Identifier id = registryKey.identifier();
        return "tags/" + (id.getNamespace().equals("minecraft") ? "" : id.getNamespace() + "/") + id.getPath();
    }
}

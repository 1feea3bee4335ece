// Stand-in for Minecraft's BuiltInRegistries: the registries filled by code, in registration-event order.
package net.minecraft.core.registries;

import java.util.function.Consumer;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.jspecify.annotations.Nullable;

/**
 * The code-filled registries. {@link #REGISTRY} lists them in the order the loader posts their
 * {@code RegisterEvent}s: fluid before block, data components before items, blocks before block entities.
 */
public final class BuiltInRegistries {
    /**
     * Only the registries listed below are created here, and nothing in this class bootstraps or
     * freezes them; vanilla BuiltInRegistries holds many more, such as attributes, potions and
     * game events, and freezes them in its bootstrap.
     */
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME));

    public static final Registry<SoundEvent> SOUND_EVENT = add(new MappedRegistry<>(Registries.SOUND_EVENT));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE));
    static {
        add(NeoForgeRegistries.ATTACHMENT_TYPES);
        add(NeoForgeRegistries.FLUID_TYPES);
    }
    public static final Registry<Fluid> FLUID = add(new DefaultedMappedRegistry<>("empty", Registries.FLUID));
    public static final Registry<MobEffect> MOB_EFFECT = add(new MappedRegistry<>(Registries.MOB_EFFECT));
    public static final Registry<Block> BLOCK = add(new DefaultedMappedRegistry<>("air", Registries.BLOCK));
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(new MappedRegistry<>(Registries.ENTITY_TYPE));
    public static final Registry<Item> ITEM = add(new DefaultedMappedRegistry<>("air", Registries.ITEM));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new MappedRegistry<>(Registries.PARTICLE_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new MappedRegistry<>(Registries.MENU));
    public static final Registry<RecipeType<?>> RECIPE_TYPE = add(new MappedRegistry<>(Registries.RECIPE_TYPE));
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(new MappedRegistry<>(Registries.RECIPE_SERIALIZER));
    public static final Registry<RecipeBookCategory> RECIPE_BOOK_CATEGORY = add(new MappedRegistry<>(Registries.RECIPE_BOOK_CATEGORY));
    public static final Registry<CriterionTrigger<?>> TRIGGER_TYPES = add(new MappedRegistry<>(Registries.TRIGGER_TYPE));
    public static final Registry<Feature<?>> FEATURE = add(new MappedRegistry<>(Registries.FEATURE));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));
    public static final Registry<MapDecorationType> MAP_DECORATION_TYPE = add(new MappedRegistry<>(Registries.MAP_DECORATION_TYPE));
    public static final Registry<Consumer<GameTestHelper>> TEST_FUNCTION = add(new MappedRegistry<>(Registries.TEST_FUNCTION));

    private BuiltInRegistries() {
    }

    @SuppressWarnings("unchecked")
    private static <R extends Registry<?>> R add(R registry) {
        ResourceKey<Registry<?>> key = ResourceKey.create(REGISTRY.key(), registry.key().identifier());
        ((MappedRegistry<Registry<?>>) REGISTRY).register(key, registry);
        return registry;
    }

    /** The registry with the given key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> @Nullable Registry<T> get(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return (Registry<T>) REGISTRY.getValue(registryKey.identifier());
    }
}

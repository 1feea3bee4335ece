// Stand-in for Minecraft's RegistryAccess: the registries a level or server can look up.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.biome.Biome;

/**
 * The registries reachable from a level or server, as a {@link HolderLookup.Provider} whose lookups are the
 * registries themselves.
 */
public interface RegistryAccess extends HolderLookup.Provider {
    /** The id of the level's one biome in the biome registry. */
    ResourceKey<Biome> PLAINS = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("plains"));

    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> registryKey);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return this.<E>lookup(registryKey)
                .orElseThrow(() -> new IllegalStateException("Missing registry: " + registryKey.identifier()));
    }

    /** Every registry, in the order they were added. */
    Stream<Registry<?>> registries();

    @Override
    default Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() {
        return registries().map(Registry::key);
    }

    /** An access over the given registries. */
    static RegistryAccess of(List<? extends Registry<?>> registries) {
        Map<Identifier, Registry<?>> byId = new LinkedHashMap<>();
        for (Registry<?> registry : registries) {
            byId.put(registry.key().identifier(), registry);
        }
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> registryKey) {
                return Optional.ofNullable((Registry<E>) byId.get(registryKey.identifier()));
            }

            @Override
            public Stream<Registry<?>> registries() {
                return byId.values().stream();
            }
        };
    }

    /**
     * Every registry of {@link BuiltInRegistries#REGISTRY} plus fresh data-driven ones: enchantments (the vanilla
     * ones), damage types (the vanilla ones; data loaders may register more into the {@link MappedRegistry}) and
     * biomes (the level's plain biome, {@link #PLAINS}, and the vanilla biomes the mod's tags name).
     */
    static RegistryAccess fromBuiltIn() {
        List<Registry<?>> registries = new java.util.ArrayList<>();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            registries.add(registry);
        }
        MappedRegistry<net.minecraft.world.item.enchantment.Enchantment> enchantments =
                new MappedRegistry<>(Registries.ENCHANTMENT);
        Enchantments.bootstrap(enchantments::register);
        registries.add(enchantments);
        MappedRegistry<net.minecraft.world.damagesource.DamageType> damageTypes =
                new MappedRegistry<>(Registries.DAMAGE_TYPE);
        DamageTypes.bootstrap(damageTypes::register);
        registries.add(damageTypes);
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        biomes.register(PLAINS, new Biome());
        // The vanilla biomes the mod's biome tags name, so those tags load; the level stays plains.
        for (String name : List.of("desert", "badlands", "eroded_badlands", "wooded_badlands", "swamp", "mangrove_swamp")) {
            biomes.register(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name)), new Biome());
        }
        registries.add(biomes);
        return of(registries);
    }
}

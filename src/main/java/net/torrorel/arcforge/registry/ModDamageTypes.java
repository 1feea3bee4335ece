/*
 * Holds resource keys for three damage types whose definitions are data files, and turns a key
 * into a DamageSource through the level's damage sources.
 */
package net.torrorel.arcforge.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

/** The mod's damage types, defined in {@code data/arcforge/damage_type}. */
public final class ModDamageTypes {
    public static final ResourceKey<DamageType> RADIATION = key("radiation");
    public static final ResourceKey<DamageType> CORIUM = key("corium");
    public static final ResourceKey<DamageType> HOT_FUEL = key("hot_fuel");

    private ModDamageTypes() {
    }

    /**
     * Builds a key in the damage type registry under the arcforge namespace; creating the key does
     * not look up or check the data entry.
     */
    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("arcforge", name));
    }

    /** A damage source of the given type from the level's registry. */
    public static DamageSource source(Level level, ResourceKey<DamageType> type) {
        // Needs a level because damage types are data-driven and resolved through that level's
        // registries.
        return level.damageSources().source(type);
    }
}

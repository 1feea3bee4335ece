/*
 * Builds five data-map types as static fields, each keyed by the block, item or fluid registry
 * under an arcforge identifier and decoded with its value type's codec, and registers all of them
 * when RegisterDataMapTypesEvent fires on the mod bus. The fields exist as soon as the class
 * loads, so other code can use them for lookups, but datapack entries are attached to a type only
 * once it has been registered through this listener.
 */
package net.torrorel.arcforge.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;
import net.torrorel.arcforge.machine.EngineFuel;
import net.torrorel.arcforge.nuclear.RadiationShielding;
import net.torrorel.arcforge.nuclear.Radioactivity;

/** Registry for the mod's data-map types. */
public final class ModDataMaps {
    /** Dose rate of a block, mSv/h. */
    public static final DataMapType<Block, Radioactivity> RADIOACTIVE_BLOCKS = DataMapType.builder(
            id("radioactive_blocks"), Registries.BLOCK, Radioactivity.CODEC).build();
    /** Dose rate per item, mSv/h. */
    public static final DataMapType<Item, Radioactivity> RADIOACTIVE_ITEMS = DataMapType.builder(
            id("radioactive_items"), Registries.ITEM, Radioactivity.CODEC).build();
    /** Dose rate per bucket, mSv/h. */
    public static final DataMapType<Fluid, Radioactivity> RADIOACTIVE_FLUIDS = DataMapType.builder(
            id("radioactive_fluids"), Registries.FLUID, Radioactivity.CODEC).build();
    /** The fraction of gamma a block lets through. */
    public static final DataMapType<Block, RadiationShielding> RADIATION_SHIELDING = DataMapType.builder(
            id("radiation_shielding"), Registries.BLOCK, RadiationShielding.CODEC).build();
    /** FE a Diesel Generator makes per mB of a fuel. */
    public static final DataMapType<Fluid, EngineFuel> ENGINE_FUELS = DataMapType.builder(
            id("engine_fuels"), Registries.FLUID, EngineFuel.CODEC).build();

    /**
     * Never instantiated; the class only holds static types and the registration hook.
     */
    private ModDataMaps() {
    }

    /**
     * Shared by every field so each map uses the arcforge namespace with only its path differing,
     * e.g. arcforge:engine_fuels.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("arcforge", path);
    }

    public static void register(IEventBus modEventBus) {
        // Each type declared above is registered here one by one; a new field left out of this
        // lambda is never registered.
        modEventBus.addListener(RegisterDataMapTypesEvent.class, event -> {
            event.register(RADIOACTIVE_BLOCKS);
            event.register(RADIOACTIVE_ITEMS);
            event.register(RADIOACTIVE_FLUIDS);
            event.register(RADIATION_SHIELDING);
            event.register(ENGINE_FUELS);
        });
    }
}

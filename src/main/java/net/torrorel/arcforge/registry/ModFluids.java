/*
 * Registers fluid types and fluids through two deferred registers that register attaches to the
 * mod bus. Each public field first calls type to register a FluidType with a translation key and a
 * density of 1000 for liquids or -1000 for gases, then fluid to register a source and a flowing
 * fluid that share one BaseFlowingFluid.Properties. Most fluids get neither bucket nor placed
 * block; bitumen has a bucket only, corium a block only, and the two crude oils both. Two fluid
 * types are also kept in public fields so their FluidType can be reached directly.
 */
package net.torrorel.arcforge.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jspecify.annotations.Nullable;

/**
 * Registry for the mod's fluids: each has its own fluid type and a source and a flowing form. Gases have a
 * negative density, which is how {@link net.torrorel.arcforge.steam.Gases} tells them from liquids.
 */
public final class ModFluids {
    /**
     * Fluid types go in NeoForge's fluid type registry, separate from the vanilla fluid registry
     * that holds the source and flowing fluids.
     */
    private static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "arcforge");
    private static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "arcforge");

    /**
     * Liquid and gas share the magnitude 1000 and differ only in sign, the sign being what the gas
     * test reads.
     */
    private static final int LIQUID = 1000;
    private static final int GAS = -1000;

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> AMMONIA = fluid("ammonia", type("ammonia", GAS));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> BIODIESEL = fluid("biodiesel", type("biodiesel", LIQUID));
    /**
     * The block argument is null, so Properties.block is never called and bitumen gets a bucket
     * but no placed block.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> BITUMEN = fluid("bitumen",
            type("bitumen", LIQUID), () -> ModItems.BITUMEN_BUCKET.get(), null);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> CARBON_DIOXIDE = fluid("carbon_dioxide", type("carbon_dioxide", GAS));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> CONTAMINATED_STEAM = fluid("contaminated_steam", type("contaminated_steam", GAS));
    /**
     * The bucket argument is null, so only a block is attached to the properties.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> CORIUM = fluid("corium", type("corium", LIQUID), null,
            () -> ModBlocks.CORIUM.get());
    /**
     * The bucket and block are passed as lambdas because ModItems.CRUDE_OIL_BUCKET is itself built
     * from this holder; the suppliers delay the lookup until the properties read them instead of
     * during class initialisation.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> CRUDE_OIL = fluid("crude_oil",
            type("crude_oil", LIQUID), () -> ModItems.CRUDE_OIL_BUCKET.get(), () -> ModBlocks.CRUDE_OIL.get());
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> DEPLETED_URANIUM_HEXAFLUORIDE = fluid("depleted_uranium_hexafluoride", type("depleted_uranium_hexafluoride", GAS));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> DIESEL = fluid("diesel", type("diesel", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> ETHYLENE = fluid("ethylene", type("ethylene", GAS));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> FLUORINE = fluid("fluorine", type("fluorine", GAS));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> FUEL_SALT = fluid("fuel_salt", type("fuel_salt", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> GASOLINE = fluid("gasoline", type("gasoline", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HEAVY_OIL = fluid("heavy_oil", type("heavy_oil", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HEAVY_WATER = fluid("heavy_water", type("heavy_water", LIQUID));
    /**
     * Unlike most fluids, the type holder gets its own public field, so callers can reach this
     * FluidType without going through the fluid.
     */
    public static final DeferredHolder<FluidType, FluidType> HIGH_LEVEL_WASTE_TYPE = type("high_level_waste", LIQUID);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HIGH_LEVEL_WASTE = fluid("high_level_waste", HIGH_LEVEL_WASTE_TYPE);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HIGH_PRESSURE_STEAM = fluid("high_pressure_steam", type("high_pressure_steam", GAS));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HOT_COOLANT = fluid("hot_coolant", type("hot_coolant", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HOT_FUEL_SALT = fluid("hot_fuel_salt", type("hot_fuel_salt", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HOT_HEAVY_WATER = fluid("hot_heavy_water", type("hot_heavy_water", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HOT_LEAD_BISMUTH = fluid("hot_lead_bismuth", type("hot_lead_bismuth", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HYDROFLUORIC_ACID = fluid("hydrofluoric_acid", type("hydrofluoric_acid", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HYDROGEN = fluid("hydrogen", type("hydrogen", GAS));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> HYDROGEN_SULFIDE = fluid("hydrogen_sulfide", type("hydrogen_sulfide", GAS));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> KEROSENE = fluid("kerosene", type("kerosene", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> LEAD_BISMUTH = fluid("lead_bismuth", type("lead_bismuth", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> LIGHT_OIL = fluid("light_oil", type("light_oil", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> LUBRICANT = fluid("lubricant", type("lubricant", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> NAPHTHA = fluid("naphtha", type("naphtha", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> NATURAL_GAS = fluid("natural_gas", type("natural_gas", GAS));
    /**
     * Same pattern as HIGH_LEVEL_WASTE_TYPE: the type is registered once and the fluid below
     * reuses that holder.
     */
    public static final DeferredHolder<FluidType, FluidType> NITRIC_ACID_TYPE = type("nitric_acid", LIQUID);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> NITRIC_ACID = fluid("nitric_acid", NITRIC_ACID_TYPE);
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> OXYGEN = fluid("oxygen", type("oxygen", GAS));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> PROPYLENE = fluid("propylene", type("propylene", GAS));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> REFINERY_GAS = fluid("refinery_gas", type("refinery_gas", GAS));
    /**
     * Like crude oil, both bucket and block are given as suppliers into ModItems and ModBlocks.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SOUR_CRUDE_OIL = fluid("sour_crude_oil",
            type("sour_crude_oil", LIQUID), () -> ModItems.SOUR_CRUDE_OIL_BUCKET.get(), () -> ModBlocks.SOUR_CRUDE_OIL.get());
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SOUR_DIESEL = fluid("sour_diesel", type("sour_diesel", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SOUR_KEROSENE = fluid("sour_kerosene", type("sour_kerosene", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> STEAM = fluid("steam", type("steam", GAS));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SULFURIC_ACID = fluid("sulfuric_acid", type("sulfuric_acid", LIQUID));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SUPERHEATED_STEAM = fluid("superheated_steam", type("superheated_steam", GAS));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> URANIUM_HEXAFLUORIDE = fluid("uranium_hexafluoride", type("uranium_hexafluoride", GAS));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> URANYL_SULFATE_SOLUTION = fluid("uranyl_sulfate_solution", type("uranyl_sulfate_solution", LIQUID));

    /**
     * Never instantiated; all state is the static registers and holders.
     */
    private ModFluids() {
    }

    /**
     * The translation key is fluid_type.arcforge plus the name, e.g. fluid_type.arcforge.steam for
     * steam; density is the only other property set.
     */
    private static DeferredHolder<FluidType, FluidType> type(String name, int density) {
        return FLUID_TYPES.register(name, () -> new FluidType(FluidType.Properties.create()
                .descriptionId("fluid_type.arcforge." + name).density(density)));
    }

    /**
     * Shorthand for a fluid with neither bucket nor block, the case for most fields above.
     */
    private static DeferredHolder<Fluid, BaseFlowingFluid.Source> fluid(String name,
            DeferredHolder<FluidType, FluidType> type) {
        return fluid(name, type, null, null);
    }

    /** Registers the source and flowing forms, sharing one set of properties, with an optional bucket and block. */
    private static DeferredHolder<Fluid, BaseFlowingFluid.Source> fluid(String name,
            DeferredHolder<FluidType, FluidType> type, @Nullable Supplier<? extends Item> bucket,
            @Nullable Supplier<? extends LiquidBlock> block) {
        // A one-element array lets the two registration lambdas below capture a reference that is
        // filled in afterwards, which an effectively final local variable could not allow.
        BaseFlowingFluid.Properties[] properties = new BaseFlowingFluid.Properties[1];
        // The source takes the plain name and the flowing form gets a flowing_ prefix, e.g. steam
        // and flowing_steam.
        DeferredHolder<Fluid, BaseFlowingFluid.Source> source =
                FLUIDS.register(name, () -> new BaseFlowingFluid.Source(properties[0]));
        DeferredHolder<Fluid, BaseFlowingFluid.Flowing> flowing =
                FLUIDS.register("flowing_" + name, () -> new BaseFlowingFluid.Flowing(properties[0]));
        // Properties needs both holders, so it can only be built after both registrations; the
        // lambdas read properties[0] later, when the registry constructs the fluids, by which time
        // it is set.
        properties[0] = new BaseFlowingFluid.Properties(type, source, flowing);
        // bucket and block modify the same Properties object that both lambdas read, so the source
        // and flowing forms see the same bucket and block.
        if (bucket != null) properties[0].bucket(bucket);
        if (block != null) properties[0].block(block);
        return source;
    }

    /**
     * Calling this initialises the class, so every field has added its type and fluids before the
     * two registers are attached.
     */
    public static void register(IEventBus modEventBus) {
        FLUID_TYPES.register(modEventBus);
        FLUIDS.register(modEventBus);
    }
}

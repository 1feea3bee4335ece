/*
 * Declares the mod's block entity types in one deferred register under the arcforge namespace and
 * hands that register to the mod event bus. Each holder's supplier builds its type only when the
 * register fires, pairing an entity constructor with the blocks allowed to carry it, and fetches
 * those blocks from ModBlocks at that moment, so the blocks must already be registered. Several
 * types are shared: one type covers every conduit, the heat cells and cylinders span all tiers,
 * and six refining machines reuse one class with a different process bound in.
 */
package net.torrorel.arcforge.registry;

import java.util.Arrays;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.torrorel.arcforge.blockentity.conduit.ConduitBlockEntity;
import net.torrorel.arcforge.blockentity.logistics.HeatPipeBlockEntity;
import net.torrorel.arcforge.blockentity.logistics.WiredMachineLinkBlockEntity;
import net.torrorel.arcforge.blockentity.machine.ArcCrusherBlockEntity;
import net.torrorel.arcforge.blockentity.machine.FireboxBlockEntity;
import net.torrorel.arcforge.blockentity.machine.FlareStackBlockEntity;
import net.torrorel.arcforge.blockentity.machine.GasWellheadBlockEntity;
import net.torrorel.arcforge.blockentity.machine.RefiningMachineBlockEntity;
import net.torrorel.arcforge.blockentity.machine.VitrificationPlantBlockEntity;
import net.torrorel.arcforge.blockentity.machine.WasteCompactorBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.ArcCrushingArrayBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.CarbonizerBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.DistillationArrayBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.OilDerrickBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.PumpjackBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.CrackingUnitBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.SteamCrackerBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.DieselGeneratorBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.SteamGeneratorBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.SuperheaterArrayBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.SteamTurbineArrayBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.InductionFurnaceArrayBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.HeavyWaterTowerBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.PurexBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.CentrifugeCascadeBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.WaterIntakeBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.FissionReactorBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.DecontaminationShowerBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.DrainTankBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.DryCaskBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.EccsAccumulatorBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.EccsPumpBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.EquipmentHatchBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.FreezePlugBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.GeologicalRepositoryBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.SaltProcessingUnitBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.SpentFuelRackBlockEntity;
import net.torrorel.arcforge.blockentity.storage.EnergyCellBlockEntity;
import net.torrorel.arcforge.blockentity.storage.FluidTankBlockEntity;
import net.torrorel.arcforge.blockentity.storage.HeatCellBlockEntity;
import net.torrorel.arcforge.blockentity.storage.ItemReservoirBlockEntity;
import net.torrorel.arcforge.blockentity.storage.PressurizedCylinderBlockEntity;
import net.torrorel.arcforge.blockentity.storage.ReservoirBlockEntity;
import net.torrorel.arcforge.blockentity.storage.VaultBlockEntity;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.recipe.RefiningProcess;

/** Registry for the mod's block entity types. */
public final class ModBlockEntityTypes {
    /**
     * Every name passed to register below becomes an id in this namespace, for example
     * arcforge:heat_pipe; that id is what world saves store for a block entity, so renaming an
     * entry leaves existing saved entities under an id this register no longer provides.
     */
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "arcforge");

    /**
     * A type lists the blocks it may sit in, and the type rejects a block state outside that list,
     * so a wired machine link entity belongs only to the WIRED_MACHINE_LINK block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WiredMachineLinkBlockEntity>> WIRED_MACHINE_LINK =
            BLOCK_ENTITY_TYPES.register("wired_machine_link",
                    () -> new BlockEntityType<>(WiredMachineLinkBlockEntity::new, ModBlocks.WIRED_MACHINE_LINK.get()));
    /**
     * Single-block type; the constructor reference takes the position and state the game supplies.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HeatPipeBlockEntity>> HEAT_PIPE =
            BLOCK_ENTITY_TYPES.register("heat_pipe", () -> new BlockEntityType<>(HeatPipeBlockEntity::new, ModBlocks.HEAT_PIPE.get()));
    /**
     * One type serves every conduit: the stream turns each DeferredBlock in ModBlocks.CONDUITS
     * into its block, so a conduit added to that list is accepted here without another
     * registration.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ConduitBlockEntity>> CONDUIT =
            BLOCK_ENTITY_TYPES.register("conduit", () -> new BlockEntityType<>(ConduitBlockEntity::new,
                    ModBlocks.CONDUITS.stream().map(DeferredBlock::get).toArray(Block[]::new)));

    /**
     * The six refining types share RefiningMachineBlockEntity and differ only by the
     * RefiningProcess passed in; MachineRecipes reads process.type() to choose which recipe set to
     * search, so this lambda decides which recipes the machine runs.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RefiningMachineBlockEntity>> CATALYTIC_REFORMER =
            BLOCK_ENTITY_TYPES.register("catalytic_reformer", () -> new BlockEntityType<>(
                    (pos, state) -> new RefiningMachineBlockEntity(RefiningProcess.REFORMING, pos, state), ModBlocks.CATALYTIC_REFORMER.get()));
    /**
     * The class alone fixes no process, so each refining machine needs its own type whose lambda
     * binds the process, here COKING.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RefiningMachineBlockEntity>> COKER =
            BLOCK_ENTITY_TYPES.register("coker", () -> new BlockEntityType<>(
                    (pos, state) -> new RefiningMachineBlockEntity(RefiningProcess.COKING, pos, state), ModBlocks.COKER.get()));
    /**
     * Binds BLENDING to the lubricant blender block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RefiningMachineBlockEntity>> LUBRICANT_BLENDER =
            BLOCK_ENTITY_TYPES.register("lubricant_blender", () -> new BlockEntityType<>(
                    (pos, state) -> new RefiningMachineBlockEntity(RefiningProcess.BLENDING, pos, state), ModBlocks.LUBRICANT_BLENDER.get()));
    /**
     * Binds HYDROTREATING; the register name, process and block must be changed together to keep
     * them in step.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RefiningMachineBlockEntity>> HYDROTREATER =
            BLOCK_ENTITY_TYPES.register("hydrotreater", () -> new BlockEntityType<>(
                    (pos, state) -> new RefiningMachineBlockEntity(RefiningProcess.HYDROTREATING, pos, state), ModBlocks.HYDROTREATER.get()));
    /**
     * Binds SULFUR_RECOVERY to the sulfur recovery unit block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RefiningMachineBlockEntity>> SULFUR_RECOVERY_UNIT =
            BLOCK_ENTITY_TYPES.register("sulfur_recovery_unit", () -> new BlockEntityType<>(
                    (pos, state) -> new RefiningMachineBlockEntity(RefiningProcess.SULFUR_RECOVERY, pos, state), ModBlocks.SULFUR_RECOVERY_UNIT.get()));
    /**
     * Binds STEAM_REFORMING, which MachineRecipes turns into the steam methane reformer's recipe
     * type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RefiningMachineBlockEntity>> STEAM_METHANE_REFORMER =
            BLOCK_ENTITY_TYPES.register("steam_methane_reformer", () -> new BlockEntityType<>(
                    (pos, state) -> new RefiningMachineBlockEntity(RefiningProcess.STEAM_REFORMING, pos, state), ModBlocks.STEAM_METHANE_REFORMER.get()));
    /**
     * Single-block type for the waste compactor; its entity is built from position and state
     * alone.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WasteCompactorBlockEntity>> WASTE_COMPACTOR =
            BLOCK_ENTITY_TYPES.register("waste_compactor",
                    () -> new BlockEntityType<>(WasteCompactorBlockEntity::new, ModBlocks.WASTE_COMPACTOR.get()));
    /**
     * Single-block type for the flare stack.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FlareStackBlockEntity>> FLARE_STACK =
            BLOCK_ENTITY_TYPES.register("flare_stack", () -> new BlockEntityType<>(FlareStackBlockEntity::new, ModBlocks.FLARE_STACK.get()));
    /**
     * Single-block type for the gas wellhead.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GasWellheadBlockEntity>> GAS_WELLHEAD =
            BLOCK_ENTITY_TYPES.register("gas_wellhead", () -> new BlockEntityType<>(GasWellheadBlockEntity::new, ModBlocks.GAS_WELLHEAD.get()));
    /**
     * The single-block crusher; the crushing array further down has its own type and class.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ArcCrusherBlockEntity>> ARC_CRUSHER =
            BLOCK_ENTITY_TYPES.register("arc_crusher", () -> new BlockEntityType<>(ArcCrusherBlockEntity::new, ModBlocks.ARC_CRUSHER.get()));
    /**
     * Single-block type for the firebox.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FireboxBlockEntity>> FIREBOX =
            BLOCK_ENTITY_TYPES.register("firebox", () -> new BlockEntityType<>(FireboxBlockEntity::new, ModBlocks.FIREBOX.get()));
    /**
     * Single-block type for the vitrification plant.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VitrificationPlantBlockEntity>> VITRIFICATION_PLANT =
            BLOCK_ENTITY_TYPES.register("vitrification_plant", () -> new BlockEntityType<>(VitrificationPlantBlockEntity::new, ModBlocks.VITRIFICATION_PLANT.get()));

    /**
     * The reactor's entity lives only on the controller block; the rest of the reactor's structure
     * gets no entity from this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FissionReactorBlockEntity>> FISSION_REACTOR =
            BLOCK_ENTITY_TYPES.register("fission_reactor",
                    () -> new BlockEntityType<>(FissionReactorBlockEntity::new, ModBlocks.REACTOR_CONTROLLER.get()));
    /**
     * Single-block type for the decontamination shower.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DecontaminationShowerBlockEntity>> DECONTAMINATION_SHOWER =
            BLOCK_ENTITY_TYPES.register("decontamination_shower",
                    () -> new BlockEntityType<>(DecontaminationShowerBlockEntity::new, ModBlocks.DECONTAMINATION_SHOWER.get()));
    /**
     * Single-block type for the drain tank.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DrainTankBlockEntity>> DRAIN_TANK =
            BLOCK_ENTITY_TYPES.register("drain_tank",
                    () -> new BlockEntityType<>(DrainTankBlockEntity::new, ModBlocks.DRAIN_TANK.get()));
    /**
     * Single-block type for the dry cask.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DryCaskBlockEntity>> DRY_CASK =
            BLOCK_ENTITY_TYPES.register("dry_cask",
                    () -> new BlockEntityType<>(DryCaskBlockEntity::new, ModBlocks.DRY_CASK.get()));
    /**
     * The accumulator and the pump of the same system keep separate types and classes.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EccsAccumulatorBlockEntity>> ECCS_ACCUMULATOR =
            BLOCK_ENTITY_TYPES.register("eccs_accumulator",
                    () -> new BlockEntityType<>(EccsAccumulatorBlockEntity::new, ModBlocks.ECCS_ACCUMULATOR.get()));
    /**
     * Single-block type for the ECCS pump.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EccsPumpBlockEntity>> ECCS_PUMP =
            BLOCK_ENTITY_TYPES.register("eccs_pump",
                    () -> new BlockEntityType<>(EccsPumpBlockEntity::new, ModBlocks.ECCS_PUMP.get()));
    /**
     * Single-block type for the equipment hatch.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EquipmentHatchBlockEntity>> EQUIPMENT_HATCH =
            BLOCK_ENTITY_TYPES.register("equipment_hatch",
                    () -> new BlockEntityType<>(EquipmentHatchBlockEntity::new, ModBlocks.EQUIPMENT_HATCH.get()));
    /**
     * Single-block type for the freeze plug.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FreezePlugBlockEntity>> FREEZE_PLUG =
            BLOCK_ENTITY_TYPES.register("freeze_plug",
                    () -> new BlockEntityType<>(FreezePlugBlockEntity::new, ModBlocks.FREEZE_PLUG.get()));
    /**
     * Single-block type for the geological repository.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GeologicalRepositoryBlockEntity>> GEOLOGICAL_REPOSITORY =
            BLOCK_ENTITY_TYPES.register("geological_repository",
                    () -> new BlockEntityType<>(GeologicalRepositoryBlockEntity::new, ModBlocks.GEOLOGICAL_REPOSITORY.get()));
    /**
     * Single-block type for the salt processing unit.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SaltProcessingUnitBlockEntity>> SALT_PROCESSING_UNIT =
            BLOCK_ENTITY_TYPES.register("salt_processing_unit",
                    () -> new BlockEntityType<>(SaltProcessingUnitBlockEntity::new, ModBlocks.SALT_PROCESSING_UNIT.get()));
    /**
     * Single-block type for the spent fuel rack.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpentFuelRackBlockEntity>> SPENT_FUEL_RACK =
            BLOCK_ENTITY_TYPES.register("spent_fuel_rack",
                    () -> new BlockEntityType<>(SpentFuelRackBlockEntity::new, ModBlocks.SPENT_FUEL_RACK.get()));

    /**
     * Gas and fluid reservoirs share one type and one class, so anything that must differ between
     * them has to come from the block or state the entity is given.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReservoirBlockEntity>> RESERVOIR =
            BLOCK_ENTITY_TYPES.register("reservoir", () -> new BlockEntityType<>(ReservoirBlockEntity::new,
                    ModBlocks.GAS_RESERVOIR.get(), ModBlocks.FLUID_RESERVOIR.get()));
    /**
     * The item reservoir has its own type and class, apart from the shared fluid and gas reservoir
     * type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ItemReservoirBlockEntity>> ITEM_RESERVOIR =
            BLOCK_ENTITY_TYPES.register("item_reservoir",
                    () -> new BlockEntityType<>(ItemReservoirBlockEntity::new, ModBlocks.ITEM_RESERVOIR.get()));
    /**
     * One block per ConduitTier constant, fetched through ModBlocks.heatCell, so with three tiers
     * this type would accept three blocks, and a new tier is covered here as soon as heatCell can
     * return its block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HeatCellBlockEntity>> HEAT_CELL =
            BLOCK_ENTITY_TYPES.register("heat_cell", () -> new BlockEntityType<>(HeatCellBlockEntity::new,
                    Arrays.stream(ConduitTier.values()).map(tier -> ModBlocks.heatCell(tier).get()).toArray(Block[]::new)));
    /**
     * The tiered cylinders plus the creative one, joined into one array: with N tiers the type
     * accepts N plus 1 blocks, and the creative cylinder shares the same entity class.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PressurizedCylinderBlockEntity>> PRESSURIZED_CYLINDER =
            BLOCK_ENTITY_TYPES.register("pressurized_cylinder", () -> new BlockEntityType<>(PressurizedCylinderBlockEntity::new,
                    Stream.concat(Arrays.stream(ConduitTier.values()).map(tier -> ModBlocks.pressurizedCylinder(tier).get()),
                            Stream.of(ModBlocks.CREATIVE_PRESSURIZED_CYLINDER.get())).toArray(Block[]::new)));
    /**
     * Only the creative fluid tank block is listed, so no other tank block can carry this entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidTankBlockEntity>> FLUID_TANK =
            BLOCK_ENTITY_TYPES.register("fluid_tank",
                    () -> new BlockEntityType<>(FluidTankBlockEntity::new, ModBlocks.CREATIVE_FLUID_TANK.get()));
    /**
     * Only the creative energy cell block is listed for this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnergyCellBlockEntity>> ENERGY_CELL =
            BLOCK_ENTITY_TYPES.register("energy_cell",
                    () -> new BlockEntityType<>(EnergyCellBlockEntity::new, ModBlocks.CREATIVE_ENERGY_CELL.get()));
    /**
     * Only the creative vault block is listed for this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VaultBlockEntity>> VAULT =
            BLOCK_ENTITY_TYPES.register("vault", () -> new BlockEntityType<>(VaultBlockEntity::new, ModBlocks.CREATIVE_VAULT.get()));

    /**
     * The multiblock types from here on attach their entity to one block of the structure; for the
     * derrick it is the controller.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OilDerrickBlockEntity>> OIL_DERRICK =
            BLOCK_ENTITY_TYPES.register("oil_derrick", () -> new BlockEntityType<>(OilDerrickBlockEntity::new, ModBlocks.OIL_DERRICK_CONTROLLER.get()));
    /**
     * Bound to the pumpjack controller block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PumpjackBlockEntity>> PUMPJACK =
            BLOCK_ENTITY_TYPES.register("pumpjack", () -> new BlockEntityType<>(PumpjackBlockEntity::new, ModBlocks.PUMPJACK_CONTROLLER.get()));
    /**
     * Bound to the cracking unit controller block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CrackingUnitBlockEntity>> CRACKING_UNIT =
            BLOCK_ENTITY_TYPES.register("cracking_unit", () -> new BlockEntityType<>(CrackingUnitBlockEntity::new, ModBlocks.CRACKING_UNIT_CONTROLLER.get()));
    /**
     * Bound to the steam cracker controller block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamCrackerBlockEntity>> STEAM_CRACKER =
            BLOCK_ENTITY_TYPES.register("steam_cracker", () -> new BlockEntityType<>(SteamCrackerBlockEntity::new, ModBlocks.STEAM_CRACKER_CONTROLLER.get()));
    /**
     * Bound to the diesel generator controller block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DieselGeneratorBlockEntity>> DIESEL_GENERATOR =
            BLOCK_ENTITY_TYPES.register("diesel_generator", () -> new BlockEntityType<>(DieselGeneratorBlockEntity::new, ModBlocks.DIESEL_GENERATOR_CONTROLLER.get()));
    /**
     * Bound to the steam generator controller block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamGeneratorBlockEntity>> STEAM_GENERATOR =
            BLOCK_ENTITY_TYPES.register("steam_generator", () -> new BlockEntityType<>(SteamGeneratorBlockEntity::new, ModBlocks.STEAM_GENERATOR_CONTROLLER.get()));
    /**
     * Bound to the heavy water tower controller block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HeavyWaterTowerBlockEntity>> HEAVY_WATER_TOWER =
            BLOCK_ENTITY_TYPES.register("heavy_water_tower", () -> new BlockEntityType<>(HeavyWaterTowerBlockEntity::new, ModBlocks.HEAVY_WATER_TOWER_CONTROLLER.get()));
    /**
     * The register name is purex_plant while the class and block use the shorter name; the string
     * is the saved id.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PurexBlockEntity>> PUREX_PLANT =
            BLOCK_ENTITY_TYPES.register("purex_plant", () -> new BlockEntityType<>(PurexBlockEntity::new, ModBlocks.PUREX_CONTROLLER.get()));
    /**
     * Bound to the centrifuge cascade controller block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CentrifugeCascadeBlockEntity>> CENTRIFUGE_CASCADE =
            BLOCK_ENTITY_TYPES.register("centrifuge_cascade", () -> new BlockEntityType<>(CentrifugeCascadeBlockEntity::new, ModBlocks.CENTRIFUGE_CASCADE_CONTROLLER.get()));
    /**
     * Bound to the casing block rather than a controller, so any block of that casing type can
     * carry this entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ArcCrushingArrayBlockEntity>> ARC_CRUSHING_ARRAY =
            BLOCK_ENTITY_TYPES.register("arc_crushing_array",
                    () -> new BlockEntityType<>(ArcCrushingArrayBlockEntity::new, ModBlocks.ARC_CRUSHING_ARRAY_CASING.get()));
    /**
     * Bound to the carbonizer block itself; no separate controller block is listed.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CarbonizerBlockEntity>> CARBONIZER =
            BLOCK_ENTITY_TYPES.register("carbonizer", () -> new BlockEntityType<>(CarbonizerBlockEntity::new, ModBlocks.CARBONIZER.get()));
    /**
     * Bound to the distillation array controller block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DistillationArrayBlockEntity>> DISTILLATION_ARRAY =
            BLOCK_ENTITY_TYPES.register("distillation_array",
                    () -> new BlockEntityType<>(DistillationArrayBlockEntity::new, ModBlocks.DISTILLATION_ARRAY_CONTROLLER.get()));
    /**
     * Bound to the casing block, like the crushing array.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SuperheaterArrayBlockEntity>> SUPERHEATER_ARRAY =
            BLOCK_ENTITY_TYPES.register("superheater_array",
                    () -> new BlockEntityType<>(SuperheaterArrayBlockEntity::new, ModBlocks.SUPERHEATER_ARRAY_CASING.get()));
    /**
     * Bound to the turbine array's casing block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamTurbineArrayBlockEntity>> STEAM_TURBINE_ARRAY =
            BLOCK_ENTITY_TYPES.register("steam_turbine_array",
                    () -> new BlockEntityType<>(SteamTurbineArrayBlockEntity::new, ModBlocks.STEAM_TURBINE_ARRAY_CASING.get()));
    /**
     * Bound to the induction furnace array's casing block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InductionFurnaceArrayBlockEntity>> INDUCTION_FURNACE_ARRAY =
            BLOCK_ENTITY_TYPES.register("induction_furnace_array",
                    () -> new BlockEntityType<>(InductionFurnaceArrayBlockEntity::new, ModBlocks.INDUCTION_FURNACE_ARRAY_CASING.get()));
    /**
     * Bound to the water intake casing block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WaterIntakeBlockEntity>> WATER_INTAKE =
            BLOCK_ENTITY_TYPES.register("water_intake", () -> new BlockEntityType<>(WaterIntakeBlockEntity::new, ModBlocks.WATER_INTAKE_CASING.get()));

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModBlockEntityTypes() {
    }

    /**
     * Call once with the mod event bus while the mod is being constructed; until then no supplier
     * above runs and none of the holders can return its type.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}

/*
 * Declares every block the mod adds under the "arcforge" namespace and queues each one for
 * registration: fluids, conduits, standalone machines, reactor and containment pieces, ores,
 * storage, and multiblock controllers and casings. Each field calls BLOCKS.registerBlock while the
 * class initializes, and that call only records a name and a factory. The block objects are built
 * later, after register has attached BLOCKS to the mod event bus and the registry event fires.
 * Small helpers build the repeated shapes, and two loops expand a base name over every ConduitTier
 * and ConduitType. Tier lookups index lists whose order follows the enum, and multiblockParts
 * reads resolved blocks, so it only works after registration.
 */
package net.torrorel.arcforge.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.torrorel.arcforge.block.conduit.ConduitBlock;
import net.torrorel.arcforge.block.logistics.HeatPipeBlock;
import net.torrorel.arcforge.block.logistics.LinkConduitBlock;
import net.torrorel.arcforge.block.logistics.WiredMachineLinkBlock;
import net.torrorel.arcforge.block.machine.ArcCrusherBlock;
import net.torrorel.arcforge.block.machine.FireboxBlock;
import net.torrorel.arcforge.block.machine.FlareStackBlock;
import net.torrorel.arcforge.block.machine.GasWellheadBlock;
import net.torrorel.arcforge.block.machine.RefiningMachineBlock;
import net.torrorel.arcforge.block.machine.VitrificationPlantBlock;
import net.torrorel.arcforge.block.machine.WasteCompactorBlock;
import net.torrorel.arcforge.block.multiblock.VesselCasingBlock;
import net.torrorel.arcforge.block.multiblock.VesselControllerBlock;
import net.torrorel.arcforge.block.nuclear.AirlockBlock;
import net.torrorel.arcforge.block.nuclear.ContainmentBlock;
import net.torrorel.arcforge.block.nuclear.ContainmentDomeBlock;
import net.torrorel.arcforge.block.nuclear.ControlRodChannelBlock;
import net.torrorel.arcforge.block.nuclear.CoriumBlock;
import net.torrorel.arcforge.block.nuclear.DecontaminationShowerBlock;
import net.torrorel.arcforge.block.nuclear.DryCaskBlock;
import net.torrorel.arcforge.block.nuclear.EquipmentHatchBlock;
import net.torrorel.arcforge.block.nuclear.FalloutBlock;
import net.torrorel.arcforge.block.nuclear.FreezePlugBlock;
import net.torrorel.arcforge.block.nuclear.NuclearEntityBlock;
import net.torrorel.arcforge.block.nuclear.PenetrationBlock;
import net.torrorel.arcforge.block.nuclear.SpentFuelRackBlock;
import net.torrorel.arcforge.block.nuclear.VesselInteriorBlock;
import net.torrorel.arcforge.block.storage.EnergyCellBlock;
import net.torrorel.arcforge.block.storage.ItemReservoirBlock;
import net.torrorel.arcforge.block.storage.ReservoirBlock;
import net.torrorel.arcforge.block.storage.StorageBlock;
import net.torrorel.arcforge.block.multiblock.CarbonizerBlock;
import net.torrorel.arcforge.block.multiblock.CentrifugeCascadeCasingBlock;
import net.torrorel.arcforge.block.multiblock.DistillationArrayControllerBlock;
import net.torrorel.arcforge.block.multiblock.DistillationCasingBlock;
import net.torrorel.arcforge.block.multiblock.CubeCasingBlock;
import net.torrorel.arcforge.block.multiblock.CentrifugeCascadeControllerBlock;
import net.torrorel.arcforge.block.multiblock.GasCentrifugeBlock;
import net.torrorel.arcforge.block.multiblock.OilfieldCasingBlock;
import net.torrorel.arcforge.block.multiblock.OilfieldControllerBlock;
import net.torrorel.arcforge.block.multiblock.WaterIntakeCasingBlock;
import net.torrorel.arcforge.block.multiblock.ShellCasingBlock;
import net.torrorel.arcforge.blockentity.multiblock.SteamTurbineArrayBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.InductionFurnaceArrayBlockEntity;
import net.torrorel.arcforge.block.multiblock.WellHeadBlock;
import net.torrorel.arcforge.blockentity.multiblock.ArcCrushingArrayBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.CrackingUnitBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.DieselGeneratorBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.HeavyWaterTowerBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.OilDerrickBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.PumpjackBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.PurexBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.SteamCrackerBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.SteamGeneratorBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.SuperheaterArrayBlockEntity;
import net.torrorel.arcforge.multiblock.VesselStructure;
import net.torrorel.arcforge.blockentity.machine.RefiningMachineBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.FissionReactorBlockEntity;
import net.torrorel.arcforge.blockentity.storage.ReservoirKind;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.multiblock.VesselStructures;
import net.torrorel.arcforge.recipe.RefiningProcess;

/** Registry for the mod's blocks. */
public final class ModBlocks {
    /**
     * A single deferred register holds every entry below, and its namespace prefixes each name, so
     * "heat_pipe" becomes arcforge:heat_pipe. Static fields initialize in textual order, so
     * entries are added in declaration order. That order matters wherever a factory reads an
     * earlier block.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("arcforge");

    /**
     * The liquid helper resolves the ModFluids supplier inside the factory. The fluid is therefore
     * only looked up when the block is built during registration, not when this class loads.
     */
    public static final DeferredBlock<LiquidBlock> CRUDE_OIL = liquid("crude_oil", ModFluids.CRUDE_OIL);
    public static final DeferredBlock<LiquidBlock> SOUR_CRUDE_OIL = liquid("sour_crude_oil", ModFluids.SOUR_CRUDE_OIL);

    /**
     * Conduit-style blocks are soft at hardness 1.0 and use noOcclusion, so the faces of
     * neighbouring blocks behind their thin shapes stay rendered.
     */
    public static final DeferredBlock<LinkConduitBlock> LINK_CONDUIT = BLOCKS.registerBlock("link_conduit",
            LinkConduitBlock::new, BlockBehaviour.Properties.of().strength(1.0F).noOcclusion());
    public static final DeferredBlock<WiredMachineLinkBlock> WIRED_MACHINE_LINK = BLOCKS.registerBlock("wired_machine_link",
            WiredMachineLinkBlock::new, BlockBehaviour.Properties.of().strength(2.0F));
    public static final DeferredBlock<HeatPipeBlock> HEAT_PIPE = BLOCKS.registerBlock("heat_pipe",
            HeatPipeBlock::new, BlockBehaviour.Properties.of().strength(2.0F).noOcclusion());
    /** One conduit per tier and type, e.g. {@code wrought_energy_conduit}. */
    public static final List<DeferredBlock<ConduitBlock>> CONDUITS = conduits();

    /**
     * Each refiner pairs a RefiningProcess constant with its own block entity type supplier. The
     * helper gives all six refiners the same 3.5 hardness with no tool requirement. A new refiner
     * needs both a process constant and a matching type in ModBlockEntityTypes.
     */
    public static final DeferredBlock<RefiningMachineBlock> CATALYTIC_REFORMER = refiner("catalytic_reformer", RefiningProcess.REFORMING,
            ModBlockEntityTypes.CATALYTIC_REFORMER);
    public static final DeferredBlock<RefiningMachineBlock> COKER = refiner("coker", RefiningProcess.COKING,
            ModBlockEntityTypes.COKER);
    public static final DeferredBlock<RefiningMachineBlock> LUBRICANT_BLENDER = refiner("lubricant_blender", RefiningProcess.BLENDING,
            ModBlockEntityTypes.LUBRICANT_BLENDER);
    public static final DeferredBlock<RefiningMachineBlock> HYDROTREATER = refiner("hydrotreater", RefiningProcess.HYDROTREATING,
            ModBlockEntityTypes.HYDROTREATER);
    public static final DeferredBlock<RefiningMachineBlock> SULFUR_RECOVERY_UNIT = refiner("sulfur_recovery_unit", RefiningProcess.SULFUR_RECOVERY,
            ModBlockEntityTypes.SULFUR_RECOVERY_UNIT);
    public static final DeferredBlock<RefiningMachineBlock> STEAM_METHANE_REFORMER = refiner("steam_methane_reformer", RefiningProcess.STEAM_REFORMING,
            ModBlockEntityTypes.STEAM_METHANE_REFORMER);
    public static final DeferredBlock<WasteCompactorBlock> WASTE_COMPACTOR = BLOCKS.registerBlock("waste_compactor",
            WasteCompactorBlock::new, BlockBehaviour.Properties.of().strength(3.5F));
    /**
     * Light is computed per state from the LIT property: 15, the maximum level, while lit and 0
     * otherwise. The flare only lights its surroundings when its state says it is burning.
     */
    public static final DeferredBlock<FlareStackBlock> FLARE_STACK = BLOCKS.registerBlock("flare_stack",
            FlareStackBlock::new, BlockBehaviour.Properties.of().strength(3.5F).noOcclusion()
                    .lightLevel(state -> state.getValue(FlareStackBlock.LIT) ? 15 : 0));
    public static final DeferredBlock<GasWellheadBlock> GAS_WELLHEAD = BLOCKS.registerBlock("gas_wellhead",
            GasWellheadBlock::new, BlockBehaviour.Properties.of().strength(3.5F).noOcclusion());
    public static final DeferredBlock<ArcCrusherBlock> ARC_CRUSHER = BLOCKS.registerBlock("arc_crusher",
            ArcCrusherBlock::new, BlockBehaviour.Properties.of().strength(3.5F));
    /**
     * Follows the flare stack pattern at a dimmer level: a lit firebox emits 13 and an unlit one
     * 0. getValue throws if the block's state definition lacks FireboxBlock.LIT, so that property
     * must stay declared on the block.
     */
    public static final DeferredBlock<FireboxBlock> FIREBOX = BLOCKS.registerBlock("firebox",
            FireboxBlock::new, BlockBehaviour.Properties.of().strength(3.5F)
                    .lightLevel(state -> state.getValue(FireboxBlock.LIT) ? 13 : 0));
    public static final DeferredBlock<VitrificationPlantBlock> VITRIFICATION_PLANT = BLOCKS.registerBlock(
            "vitrification_plant", VitrificationPlantBlock::new, BlockBehaviour.Properties.of().strength(3.5F));

    /**
     * Containment pieces share hardness 6.0 with blast resistance 1200.0, far above stone's 6.0,
     * and drop only when mined with the correct tool. The concrete and the steel liner are
     * separate registrations built from the same ContainmentBlock class.
     */
    public static final DeferredBlock<ContainmentBlock> CONTAINMENT_CONCRETE = BLOCKS.registerBlock("containment_concrete",
            ContainmentBlock::new, BlockBehaviour.Properties.of().strength(6.0F, 1200.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<ContainmentBlock> STEEL_LINER = BLOCKS.registerBlock("steel_liner",
            ContainmentBlock::new, BlockBehaviour.Properties.of().strength(6.0F, 1200.0F).requiresCorrectToolForDrops());
    /**
     * The factory reads CONTAINMENT_CONCRETE.get() while this block is being built. That works
     * only because the concrete is declared above and is therefore registered first. Moving this
     * field above the concrete would leave that holder unbound when it is read.
     */
    public static final DeferredBlock<ContainmentDomeBlock> CONTAINMENT_DOME = BLOCKS.registerBlock("containment_dome",
            properties -> new ContainmentDomeBlock(CONTAINMENT_CONCRETE.get().defaultBlockState(), properties),
            BlockBehaviour.Properties.of().strength(6.0F, 1200.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<PenetrationBlock> PENETRATION = BLOCKS.registerBlock("penetration",
            PenetrationBlock::new, BlockBehaviour.Properties.of().strength(6.0F, 1200.0F).requiresCorrectToolForDrops());
    /**
     * The airlock and equipment hatch keep containment-grade blast resistance but add noOcclusion.
     * The airlock is slightly softer, at hardness 5.0.
     */
    public static final DeferredBlock<AirlockBlock> AIRLOCK = BLOCKS.registerBlock("airlock",
            AirlockBlock::new, BlockBehaviour.Properties.of().strength(5.0F, 1200.0F).noOcclusion().requiresCorrectToolForDrops());
    public static final DeferredBlock<EquipmentHatchBlock> EQUIPMENT_HATCH = BLOCKS.registerBlock("equipment_hatch",
            EquipmentHatchBlock::new, BlockBehaviour.Properties.of().strength(6.0F, 1200.0F).noOcclusion().requiresCorrectToolForDrops());
    /**
     * These are plain Block instances with no custom behaviour. Unlike its neighbours, the
     * hydrogen recombiner drops without a specific tool.
     */
    public static final DeferredBlock<Block> HYDROGEN_RECOMBINER = BLOCKS.registerBlock("hydrogen_recombiner",
            Block::new, BlockBehaviour.Properties.of().strength(3.5F));
    public static final DeferredBlock<Block> CORE_CATCHER = BLOCKS.registerBlock("core_catcher",
            Block::new, BlockBehaviour.Properties.of().strength(6.0F, 1200.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> SOLIDIFIED_CORIUM = BLOCKS.registerBlock("solidified_corium",
            Block::new, BlockBehaviour.Properties.of().strength(8.0F, 1200.0F).requiresCorrectToolForDrops());
    /**
     * Built like the liquid helper's blocks (no collision, hardness 100, no loot, liquid,
     * replaceable), but as a CoriumBlock with a constant light level of 15 for every state.
     * ModFluids.CORIUM is resolved inside the factory, not at class load.
     */
    public static final DeferredBlock<CoriumBlock> CORIUM = BLOCKS.registerBlock("corium",
            properties -> new CoriumBlock(ModFluids.CORIUM.get(), properties),
            BlockBehaviour.Properties.of().noCollision().strength(100.0F).noLootTable().liquid().replaceable().lightLevel(state -> 15));
    /**
     * Fallout breaks almost instantly at 0.1 and is replaceable, so placing another block into its
     * space overwrites it instead of being refused.
     */
    public static final DeferredBlock<FalloutBlock> FALLOUT = BLOCKS.registerBlock("fallout",
            FalloutBlock::new, BlockBehaviour.Properties.of().strength(0.1F).replaceable());
    /**
     * The metal and raw-ore storage blocks share hardness 5.0 and blast resistance 6.0, the same
     * values vanilla uses for its metal blocks.
     */
    public static final DeferredBlock<Block> LEAD_BLOCK = BLOCKS.registerBlock("lead_block",
            Block::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> RAW_GALENA_BLOCK = BLOCKS.registerBlock("raw_galena_block",
            Block::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> RAW_URANINITE_BLOCK = BLOCKS.registerBlock("raw_uraninite_block",
            Block::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    /**
     * The reactor casing and glass both reach VesselStructures.REACTOR through a supplier, so that
     * field is read when the block asks for it, not when this factory runs. The glass below
     * differs by dropping without the correct tool and by not occluding neighbours.
     */
    public static final DeferredBlock<VesselCasingBlock> REACTOR_CASING = BLOCKS.registerBlock("reactor_casing",
            properties -> new VesselCasingBlock(() -> VesselStructures.REACTOR, properties),
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<VesselCasingBlock> REACTOR_GLASS = BLOCKS.registerBlock("reactor_glass",
            properties -> new VesselCasingBlock(() -> VesselStructures.REACTOR, properties),
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion());
    /**
     * The controller receives the structure supplier and FissionReactorBlockEntity::new, a
     * (BlockPos, BlockState) constructor reference passed as its block entity factory.
     * vesselController produces the same shape for the other vessels.
     */
    public static final DeferredBlock<VesselControllerBlock> REACTOR_CONTROLLER = BLOCKS.registerBlock("reactor_controller",
            properties -> new VesselControllerBlock(() -> VesselStructures.REACTOR, FissionReactorBlockEntity::new, properties),
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> RELIEF_VALVE = BLOCKS.registerBlock("relief_valve",
            Block::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    /**
     * The interior helper always binds the REACTOR structure. FUEL_CHANNEL, GRAPHITE_MODERATOR and
     * STEEL_REFLECTOR differ only in their names.
     */
    public static final DeferredBlock<VesselInteriorBlock> FUEL_CHANNEL = interior("fuel_channel");
    /**
     * The control rod channel is built inline because it is its own class. It still uses the same
     * REACTOR supplier and the same 5.0/6.0 noOcclusion properties as the interior helper.
     */
    public static final DeferredBlock<ControlRodChannelBlock> CONTROL_ROD_CHANNEL = BLOCKS.registerBlock("control_rod_channel",
            properties -> new ControlRodChannelBlock(() -> VesselStructures.REACTOR, properties),
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion());
    public static final DeferredBlock<VesselInteriorBlock> GRAPHITE_MODERATOR = interior("graphite_moderator");
    public static final DeferredBlock<VesselInteriorBlock> STEEL_REFLECTOR = interior("steel_reflector");
    /**
     * These blocks receive the ModBlockEntityTypes supplier itself in their constructor, not its
     * value, and not a (pos, state) factory as the controllers do.
     */
    public static final DeferredBlock<FreezePlugBlock> FREEZE_PLUG = BLOCKS.registerBlock("freeze_plug",
            properties -> new FreezePlugBlock(ModBlockEntityTypes.FREEZE_PLUG, properties), BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    public static final DeferredBlock<SpentFuelRackBlock> SPENT_FUEL_RACK = BLOCKS.registerBlock("spent_fuel_rack",
            properties -> new SpentFuelRackBlock(ModBlockEntityTypes.SPENT_FUEL_RACK, properties),
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion());
    /**
     * The dry cask has containment-grade 1200.0 blast resistance but, unlike the containment
     * blocks, does not require a tool to drop.
     */
    public static final DeferredBlock<DryCaskBlock> DRY_CASK = BLOCKS.registerBlock("dry_cask",
            properties -> new DryCaskBlock(ModBlockEntityTypes.DRY_CASK, properties), BlockBehaviour.Properties.of().strength(8.0F, 1200.0F));
    public static final DeferredBlock<DecontaminationShowerBlock> DECONTAMINATION_SHOWER = BLOCKS.registerBlock("decontamination_shower",
            properties -> new DecontaminationShowerBlock(ModBlockEntityTypes.DECONTAMINATION_SHOWER, properties),
            BlockBehaviour.Properties.of().strength(3.5F).noOcclusion());
    /**
     * One NuclearEntityBlock class serves all five of these blocks, which differ only by the block
     * entity type supplier passed to nuclear.
     */
    public static final DeferredBlock<NuclearEntityBlock> GEOLOGICAL_REPOSITORY = nuclear("geological_repository",
            ModBlockEntityTypes.GEOLOGICAL_REPOSITORY);
    public static final DeferredBlock<NuclearEntityBlock> ECCS_ACCUMULATOR = nuclear("eccs_accumulator", ModBlockEntityTypes.ECCS_ACCUMULATOR);
    public static final DeferredBlock<NuclearEntityBlock> ECCS_PUMP = nuclear("eccs_pump", ModBlockEntityTypes.ECCS_PUMP);
    public static final DeferredBlock<NuclearEntityBlock> DRAIN_TANK = nuclear("drain_tank", ModBlockEntityTypes.DRAIN_TANK);
    public static final DeferredBlock<NuclearEntityBlock> SALT_PROCESSING_UNIT = nuclear("salt_processing_unit",
            ModBlockEntityTypes.SALT_PROCESSING_UNIT);

    /**
     * The ores use vanilla-like values: 3.0/3.0 for ordinary ore and 4.5 hardness for the
     * deepslate variant. Iolite ore alone raises blast resistance to 9.0.
     */
    public static final DeferredBlock<Block> GALENA_ORE = BLOCKS.registerBlock("galena_ore", Block::new,
            BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> URANINITE_ORE = BLOCKS.registerBlock("uraninite_ore", Block::new,
            BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> DEEPSLATE_URANINITE_ORE = BLOCKS.registerBlock("deepslate_uraninite_ore", Block::new,
            BlockBehaviour.Properties.of().strength(4.5F, 3.0F).requiresCorrectToolForDrops());
    /**
     * Heavy mineral sand is soft at 0.5 and has no tool requirement, so it drops even when broken
     * by hand.
     */
    public static final DeferredBlock<Block> HEAVY_MINERAL_SAND = BLOCKS.registerBlock("heavy_mineral_sand", Block::new,
            BlockBehaviour.Properties.of().strength(0.5F));
    public static final DeferredBlock<Block> IOLITE_ORE = BLOCKS.registerBlock("iolite_ore", Block::new,
            BlockBehaviour.Properties.of().strength(3.0F, 9.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> IOLITE_BLOCK = BLOCKS.registerBlock("iolite_block", Block::new,
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());

    /**
     * The two reservoirs share ReservoirBlock and differ only in the ReservoirKind passed to the
     * constructor. ITEM_RESERVOIR below is a separate class with the same 3.0 hardness.
     */
    public static final DeferredBlock<ReservoirBlock> GAS_RESERVOIR = BLOCKS.registerBlock("gas_reservoir",
            properties -> new ReservoirBlock(ReservoirKind.GAS, properties), BlockBehaviour.Properties.of().strength(3.0F));
    public static final DeferredBlock<ReservoirBlock> FLUID_RESERVOIR = BLOCKS.registerBlock("fluid_reservoir",
            properties -> new ReservoirBlock(ReservoirKind.FLUID, properties), BlockBehaviour.Properties.of().strength(3.0F));
    public static final DeferredBlock<ItemReservoirBlock> ITEM_RESERVOIR = BLOCKS.registerBlock("item_reservoir",
            ItemReservoirBlock::new, BlockBehaviour.Properties.of().strength(3.0F));
    /** Heat cells and pressurized cylinders, one per tier in {@link ConduitTier} order. */
    private static final List<DeferredBlock<StorageBlock>> HEAT_CELLS = tiered("heat_cell", ModBlockEntityTypes.HEAT_CELL);
    /**
     * These follow the same ConduitTier order as HEAT_CELLS, so pressurizedCylinder can index them
     * by ordinal. A tier named ARCFORGED yields "arcforged_pressurized_cylinder".
     */
    private static final List<DeferredBlock<StorageBlock>> PRESSURIZED_CYLINDERS = tiered("pressurized_cylinder",
            ModBlockEntityTypes.PRESSURIZED_CYLINDER);
    /**
     * Creative storage is always built at tier ARCFORGED. The creative cylinder shares the
     * PRESSURIZED_CYLINDER block entity type with the tiered cylinders and differs only through
     * the constructor flag, which creative sets to true.
     */
    public static final DeferredBlock<StorageBlock> CREATIVE_FLUID_TANK = creative("creative_fluid_tank", ModBlockEntityTypes.FLUID_TANK);
    public static final DeferredBlock<StorageBlock> CREATIVE_PRESSURIZED_CYLINDER = creative("creative_pressurized_cylinder",
            ModBlockEntityTypes.PRESSURIZED_CYLINDER);
    /**
     * Copies creative's properties and tier but is registered inline, because creative can only
     * construct a StorageBlock and this block is an EnergyCellBlock.
     */
    public static final DeferredBlock<EnergyCellBlock> CREATIVE_ENERGY_CELL = BLOCKS.registerBlock("creative_energy_cell",
            properties -> new EnergyCellBlock(ConduitTier.ARCFORGED, true, ModBlockEntityTypes.ENERGY_CELL, properties),
            BlockBehaviour.Properties.of().strength(-1.0F, 3_600_000.0F).noLootTable());
    public static final DeferredBlock<StorageBlock> CREATIVE_VAULT = creative("creative_vault", ModBlockEntityTypes.VAULT);

    /**
     * Each oilfield controller pairs OilfieldControllerBlock with a block entity constructor, and
     * its casing blocks follow it. The derrick is the only one with two casing blocks,
     * DERRICK_FRAME and DERRICK_CASING.
     */
    public static final DeferredBlock<OilfieldControllerBlock> OIL_DERRICK_CONTROLLER = controller("oil_derrick_controller",
            OilDerrickBlockEntity::new);
    public static final DeferredBlock<OilfieldCasingBlock> DERRICK_FRAME = casing("derrick_frame");
    public static final DeferredBlock<OilfieldCasingBlock> DERRICK_CASING = casing("derrick_casing");
    /**
     * The well head is its own class and, unlike the oilfield casings, keeps normal occlusion. It
     * is also absent from multiblockParts.
     */
    public static final DeferredBlock<WellHeadBlock> WELL_HEAD = BLOCKS.registerBlock("well_head", WellHeadBlock::new,
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    public static final DeferredBlock<OilfieldControllerBlock> PUMPJACK_CONTROLLER = controller("pumpjack_controller",
            PumpjackBlockEntity::new);
    public static final DeferredBlock<OilfieldCasingBlock> PUMPJACK_CASING = casing("pumpjack_casing");
    public static final DeferredBlock<OilfieldControllerBlock> CRACKING_UNIT_CONTROLLER = controller("cracking_unit_controller",
            CrackingUnitBlockEntity::new);
    public static final DeferredBlock<OilfieldCasingBlock> CRACKING_UNIT_CASING = casing("cracking_unit_casing");
    public static final DeferredBlock<OilfieldControllerBlock> STEAM_CRACKER_CONTROLLER = controller("steam_cracker_controller",
            SteamCrackerBlockEntity::new);
    public static final DeferredBlock<OilfieldCasingBlock> STEAM_CRACKER_CASING = casing("steam_cracker_casing");
    public static final DeferredBlock<OilfieldControllerBlock> DIESEL_GENERATOR_CONTROLLER = controller("diesel_generator_controller",
            DieselGeneratorBlockEntity::new);
    public static final DeferredBlock<OilfieldCasingBlock> DIESEL_GENERATOR_CASING = casing("diesel_generator_casing");
    /**
     * The steam generator, heavy water tower and PUREX vessels use vesselController and
     * vesselCasing, which take their structure as a supplier instead of hard-coding one.
     */
    public static final DeferredBlock<VesselControllerBlock> STEAM_GENERATOR_CONTROLLER = vesselController("steam_generator_controller",
            () -> VesselStructures.STEAM_GENERATOR, SteamGeneratorBlockEntity::new);
    public static final DeferredBlock<VesselCasingBlock> STEAM_GENERATOR_CASING = vesselCasing("steam_generator_casing",
            () -> VesselStructures.STEAM_GENERATOR);
    /**
     * Registered inline rather than through interior, because interior always binds REACTOR and
     * these tubes belong to STEAM_GENERATOR. EXCHANGE_TRAY below does the same for
     * HEAVY_WATER_TOWER.
     */
    public static final DeferredBlock<VesselInteriorBlock> STEAM_GENERATOR_TUBES = BLOCKS.registerBlock("steam_generator_tubes",
            properties -> new VesselInteriorBlock(() -> VesselStructures.STEAM_GENERATOR, properties),
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion());
    public static final DeferredBlock<VesselControllerBlock> HEAVY_WATER_TOWER_CONTROLLER = vesselController(
            "heavy_water_tower_controller", () -> VesselStructures.HEAVY_WATER_TOWER, HeavyWaterTowerBlockEntity::new);
    public static final DeferredBlock<VesselCasingBlock> HEAVY_WATER_TOWER_CASING = vesselCasing("heavy_water_tower_casing",
            () -> VesselStructures.HEAVY_WATER_TOWER);
    public static final DeferredBlock<VesselInteriorBlock> EXCHANGE_TRAY = BLOCKS.registerBlock("exchange_tray",
            properties -> new VesselInteriorBlock(() -> VesselStructures.HEAVY_WATER_TOWER, properties),
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion());
    public static final DeferredBlock<VesselControllerBlock> PUREX_CONTROLLER = vesselController("purex_controller",
            () -> VesselStructures.PUREX, PurexBlockEntity::new);
    /**
     * The hot cell casing and window are identical registrations bound to PUREX. Unlike
     * REACTOR_GLASS, the window keeps normal occlusion because vesselCasing does not set
     * noOcclusion.
     */
    public static final DeferredBlock<VesselCasingBlock> HOT_CELL_CASING = vesselCasing("hot_cell_casing", () -> VesselStructures.PUREX);
    public static final DeferredBlock<VesselCasingBlock> HOT_CELL_WINDOW = vesselCasing("hot_cell_window", () -> VesselStructures.PUREX);
    /**
     * The centrifuge cascade blocks take no structure or factory argument. Their constructors
     * receive only the properties.
     */
    public static final DeferredBlock<CentrifugeCascadeControllerBlock> CENTRIFUGE_CASCADE_CONTROLLER = BLOCKS.registerBlock(
            "centrifuge_cascade_controller", CentrifugeCascadeControllerBlock::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    public static final DeferredBlock<CentrifugeCascadeCasingBlock> CENTRIFUGE_CASCADE_CASING = BLOCKS.registerBlock(
            "centrifuge_cascade_casing", CentrifugeCascadeCasingBlock::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    public static final DeferredBlock<GasCentrifugeBlock> GAS_CENTRIFUGE = BLOCKS.registerBlock("gas_centrifuge",
            GasCentrifugeBlock::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion());
    /**
     * A cube casing receives a block entity constructor and a supplier of the entity class's
     * static STRUCTURE. The supplier delays reading that static field until the block needs it.
     * SUPERHEATER_ARRAY_CASING and INDUCTION_FURNACE_ARRAY_CASING use the same shape.
     */
    public static final DeferredBlock<CubeCasingBlock> ARC_CRUSHING_ARRAY_CASING = BLOCKS.registerBlock("arc_crushing_array_casing",
            properties -> new CubeCasingBlock(ArcCrushingArrayBlockEntity::new, () -> ArcCrushingArrayBlockEntity.STRUCTURE, properties),
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    public static final DeferredBlock<DistillationArrayControllerBlock> DISTILLATION_ARRAY_CONTROLLER = BLOCKS.registerBlock(
            "distillation_array_controller", DistillationArrayControllerBlock::new,
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion());
    /**
     * Two registry names share the DistillationCasingBlock class, differing only in name.
     */
    public static final DeferredBlock<DistillationCasingBlock> DISTILLATION_ARRAY_CASING = BLOCKS.registerBlock(
            "distillation_array_casing", DistillationCasingBlock::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion());
    public static final DeferredBlock<DistillationCasingBlock> TRAY_LEVEL_CASING = BLOCKS.registerBlock(
            "tray_level_casing", DistillationCasingBlock::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion());
    public static final DeferredBlock<CarbonizerBlock> CARBONIZER = BLOCKS.registerBlock("carbonizer", CarbonizerBlock::new,
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    public static final DeferredBlock<CubeCasingBlock> SUPERHEATER_ARRAY_CASING = BLOCKS.registerBlock("superheater_array_casing",
            properties -> new CubeCasingBlock(SuperheaterArrayBlockEntity::new, () -> SuperheaterArrayBlockEntity.STRUCTURE, properties),
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    public static final DeferredBlock<WaterIntakeCasingBlock> WATER_INTAKE_CASING = BLOCKS.registerBlock("water_intake_casing",
            WaterIntakeCasingBlock::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    /**
     * Built in the same shape as the cube casings but as a ShellCasingBlock, and with noOcclusion.
     */
    public static final DeferredBlock<ShellCasingBlock> STEAM_TURBINE_ARRAY_CASING = BLOCKS.registerBlock("steam_turbine_array_casing",
            properties -> new ShellCasingBlock(SteamTurbineArrayBlockEntity::new, () -> SteamTurbineArrayBlockEntity.STRUCTURE, properties),
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion());
    public static final DeferredBlock<CubeCasingBlock> INDUCTION_FURNACE_ARRAY_CASING = BLOCKS.registerBlock("induction_furnace_array_casing",
            properties -> new CubeCasingBlock(InductionFurnaceArrayBlockEntity::new, () -> InductionFurnaceArrayBlockEntity.STRUCTURE, properties),
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F));

    /**
     * The class holds only static registrations and lookups, so it is never instantiated.
     */
    private ModBlocks() {
    }

    /**
     * Indexes by ordinal. tiered adds exactly one block per ConduitTier.values() entry in enum
     * order, so ordinal 0 maps to the first tier's cell.
     */
    public static DeferredBlock<StorageBlock> heatCell(ConduitTier tier) {
        return HEAT_CELLS.get(tier.ordinal());
    }

    /**
     * Uses the same ordinal mapping as heatCell, over the list tiered built for cylinders.
     */
    public static DeferredBlock<StorageBlock> pressurizedCylinder(ConduitTier tier) {
        return PRESSURIZED_CYLINDERS.get(tier.ordinal());
    }

    /**
     * Each pass through the loop captures its own tier in the lambda, so every factory builds a
     * StorageBlock of its own tier, with the flag false. For example, ARCFORGED with "heat_cell"
     * registers "arcforged_heat_cell". Adding a tier to the enum adds a registration here
     * automatically.
     */
    private static List<DeferredBlock<StorageBlock>> tiered(String name, Supplier<? extends BlockEntityType<?>> type) {
        List<DeferredBlock<StorageBlock>> blocks = new ArrayList<>();
        for (ConduitTier tier : ConduitTier.values()) {
            blocks.add(BLOCKS.registerBlock(tier.name().toLowerCase(Locale.ROOT) + "_" + name,
                    properties -> new StorageBlock(tier, false, type, properties), BlockBehaviour.Properties.of().strength(3.0F)));
        }
        // List.copyOf returns an unmodifiable list, so no caller can insert or remove an entry and
        // break the ordinal mapping that heatCell relies on.
        return List.copyOf(blocks);
    }

    /** A creative store: unbreakable in survival, and it drops nothing. */
    private static DeferredBlock<StorageBlock> creative(String name, Supplier<? extends BlockEntityType<?>> type) {
        // The reverse of tiered: the tier is fixed at ARCFORGED and the flag is true.
        return BLOCKS.registerBlock(name, properties -> new StorageBlock(ConduitTier.ARCFORGED, true, type, properties),
                BlockBehaviour.Properties.of().strength(-1.0F, 3_600_000.0F).noLootTable());
    }

    /**
     * No collision lets entities pass through. Hardness 100 matches vanilla fluids, and
     * replaceable means placing a block into the fluid overwrites it.
     */
    private static DeferredBlock<LiquidBlock> liquid(String name, Supplier<? extends FlowingFluid> fluid) {
        return BLOCKS.registerBlock(name, properties -> new LiquidBlock(fluid.get(), properties),
                BlockBehaviour.Properties.of().noCollision().strength(100.0F).noLootTable().liquid().replaceable());
    }

    /**
     * Registration order is tier-major, so an entry's index is tier.ordinal() * typeCount +
     * type.ordinal(). With three types, for example, the second tier's first conduit sits at index
     * 3.
     */
    private static List<DeferredBlock<ConduitBlock>> conduits() {
        List<DeferredBlock<ConduitBlock>> conduits = new ArrayList<>();
        for (ConduitTier tier : ConduitTier.values()) {
            for (ConduitType type : ConduitType.values()) {
                // Locale.ROOT keeps the lowercasing independent of the default locale. Under a
                // Turkish locale, "I" would otherwise become a dotless ı and produce an invalid
                // registry name. ARCFORGED with type X yields "arcforged_x_conduit".
                String name = tier.name().toLowerCase(Locale.ROOT) + "_" + type.name().toLowerCase(Locale.ROOT) + "_conduit";
                conduits.add(BLOCKS.registerBlock(name, properties -> new ConduitBlock(type, tier, properties),
                        BlockBehaviour.Properties.of().strength(1.0F).noOcclusion()));
            }
        }
        return conduits;
    }

    /**
     * The type supplier is narrowed to RefiningMachineBlockEntity instead of the wildcard the
     * other helpers accept, so only refining block entity types can be passed here.
     */
    private static DeferredBlock<RefiningMachineBlock> refiner(String name, RefiningProcess process,
            Supplier<BlockEntityType<RefiningMachineBlockEntity>> type) {
        return BLOCKS.registerBlock(name, properties -> new RefiningMachineBlock(process, type, properties),
                BlockBehaviour.Properties.of().strength(3.5F));
    }

    /**
     * Always binds REACTOR, so interiors of other vessels have to be registered inline.
     */
    private static DeferredBlock<VesselInteriorBlock> interior(String name) {
        return BLOCKS.registerBlock(name, properties -> new VesselInteriorBlock(() -> VesselStructures.REACTOR, properties),
                BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion());
    }

    /**
     * Uses 5.0/6.0 properties with normal occlusion and no tool requirement, shared by every
     * nuclear block entity this helper creates.
     */
    private static DeferredBlock<NuclearEntityBlock> nuclear(String name, Supplier<? extends BlockEntityType<?>> type) {
        return BLOCKS.registerBlock(name, properties -> new NuclearEntityBlock(type, properties),
                BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    }

    /**
     * The factory has the (BlockPos, BlockState) -> BlockEntity shape that block entity
     * constructors such as OilDerrickBlockEntity::new fit.
     */
    private static DeferredBlock<OilfieldControllerBlock> controller(String name,
            BiFunction<BlockPos, BlockState, BlockEntity> factory) {
        return BLOCKS.registerBlock(name, properties -> new OilfieldControllerBlock(factory, properties),
                BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion());
    }

    /**
     * The casing needs nothing but its properties, so a constructor reference is enough.
     */
    private static DeferredBlock<OilfieldCasingBlock> casing(String name) {
        return BLOCKS.registerBlock(name, OilfieldCasingBlock::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion());
    }

    /**
     * Unlike the oilfield controller helper, this one leaves occlusion on.
     */
    private static DeferredBlock<VesselControllerBlock> vesselController(String name, Supplier<VesselStructure> structure,
            BiFunction<BlockPos, BlockState, BlockEntity> factory) {
        return BLOCKS.registerBlock(name, properties -> new VesselControllerBlock(structure, factory, properties),
                BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    }

    private static DeferredBlock<VesselCasingBlock> vesselCasing(String name, Supplier<VesselStructure> structure) {
        return BLOCKS.registerBlock(name, properties -> new VesselCasingBlock(structure, properties),
                BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    }

    /** The blocks whose capabilities route to their multiblock's controller. */
    public static Block[] multiblockParts() {
        // DeferredBlock::get resolves each holder, so this can only run after registration, and
        // each call returns a new array of these 32 blocks. Interior blocks such as FUEL_CHANNEL,
        // CONTROL_ROD_CHANNEL, EXCHANGE_TRAY, STEAM_GENERATOR_TUBES and GAS_CENTRIFUGE are not
        // listed.
        return java.util.stream.Stream.of(OIL_DERRICK_CONTROLLER, DERRICK_FRAME, DERRICK_CASING, PUMPJACK_CONTROLLER,
                PUMPJACK_CASING, CRACKING_UNIT_CONTROLLER, CRACKING_UNIT_CASING, STEAM_CRACKER_CONTROLLER, STEAM_CRACKER_CASING,
                DIESEL_GENERATOR_CONTROLLER, DIESEL_GENERATOR_CASING, STEAM_GENERATOR_CONTROLLER, STEAM_GENERATOR_CASING,
                HEAVY_WATER_TOWER_CONTROLLER, HEAVY_WATER_TOWER_CASING, PUREX_CONTROLLER, HOT_CELL_CASING, HOT_CELL_WINDOW,
                CENTRIFUGE_CASCADE_CONTROLLER, CENTRIFUGE_CASCADE_CASING, WATER_INTAKE_CASING, SUPERHEATER_ARRAY_CASING, STEAM_TURBINE_ARRAY_CASING, INDUCTION_FURNACE_ARRAY_CASING,
                REACTOR_CONTROLLER, REACTOR_CASING, REACTOR_GLASS, ARC_CRUSHING_ARRAY_CASING, DISTILLATION_ARRAY_CONTROLLER,
                DISTILLATION_ARRAY_CASING, TRAY_LEVEL_CASING, CARBONIZER)
                .map(DeferredBlock::get).toArray(Block[]::new);
    }

    public static void register(IEventBus modEventBus) {
        // Attaches BLOCKS to the mod event bus so the factories run when the block registry event
        // fires. Every entry is already recorded, because the static initializers ran when this
        // class loaded, before this method could be called. It should be called once, with the
        // mod's own bus.
        BLOCKS.register(modEventBus);
    }
}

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
import net.torrorel.arcforge.block.nuclear.AirlockBlock;
import net.torrorel.arcforge.block.nuclear.ContainmentBlock;
import net.torrorel.arcforge.block.nuclear.ContainmentDomeBlock;
import net.torrorel.arcforge.block.nuclear.CoriumBlock;
import net.torrorel.arcforge.block.nuclear.DecontaminationShowerBlock;
import net.torrorel.arcforge.block.nuclear.DryCaskBlock;
import net.torrorel.arcforge.block.nuclear.EquipmentHatchBlock;
import net.torrorel.arcforge.block.nuclear.FalloutBlock;
import net.torrorel.arcforge.block.nuclear.FreezePlugBlock;
import net.torrorel.arcforge.block.nuclear.NuclearEntityBlock;
import net.torrorel.arcforge.block.nuclear.PenetrationBlock;
import net.torrorel.arcforge.block.nuclear.SpentFuelRackBlock;
import net.torrorel.arcforge.block.storage.EnergyCellBlock;
import net.torrorel.arcforge.block.storage.ItemReservoirBlock;
import net.torrorel.arcforge.block.storage.ReservoirBlock;
import net.torrorel.arcforge.block.storage.StorageBlock;
import net.torrorel.arcforge.blockentity.storage.ReservoirKind;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.recipe.RefiningProcess;

/** Registry for the mod's blocks. */
public final class ModBlocks {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("arcforge");

    public static final DeferredBlock<LiquidBlock> CRUDE_OIL = liquid("crude_oil", ModFluids.CRUDE_OIL);
    public static final DeferredBlock<LiquidBlock> SOUR_CRUDE_OIL = liquid("sour_crude_oil", ModFluids.SOUR_CRUDE_OIL);
    public static final DeferredBlock<HeatPipeBlock> HEAT_PIPE = BLOCKS.registerBlock("heat_pipe",
            HeatPipeBlock::new, BlockBehaviour.Properties.of().strength(2.0F).noOcclusion());
    /** One conduit per tier and type, e.g. {@code wrought_energy_conduit}. */
    public static final List<DeferredBlock<ConduitBlock>> CONDUITS = conduits();

    public static final DeferredBlock<ContainmentBlock> CONTAINMENT_CONCRETE = BLOCKS.registerBlock("containment_concrete",
            ContainmentBlock::new, BlockBehaviour.Properties.of().strength(6.0F, 1200.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<ContainmentBlock> STEEL_LINER = BLOCKS.registerBlock("steel_liner",
            ContainmentBlock::new, BlockBehaviour.Properties.of().strength(6.0F, 1200.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<ContainmentDomeBlock> CONTAINMENT_DOME = BLOCKS.registerBlock("containment_dome",
            properties -> new ContainmentDomeBlock(CONTAINMENT_CONCRETE.get().defaultBlockState(), properties),
            BlockBehaviour.Properties.of().strength(6.0F, 1200.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<PenetrationBlock> PENETRATION = BLOCKS.registerBlock("penetration",
            PenetrationBlock::new, BlockBehaviour.Properties.of().strength(6.0F, 1200.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<AirlockBlock> AIRLOCK = BLOCKS.registerBlock("airlock",
            AirlockBlock::new, BlockBehaviour.Properties.of().strength(5.0F, 1200.0F).noOcclusion().requiresCorrectToolForDrops());
    public static final DeferredBlock<EquipmentHatchBlock> EQUIPMENT_HATCH = BLOCKS.registerBlock("equipment_hatch",
            EquipmentHatchBlock::new, BlockBehaviour.Properties.of().strength(6.0F, 1200.0F).noOcclusion().requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> HYDROGEN_RECOMBINER = BLOCKS.registerBlock("hydrogen_recombiner",
            Block::new, BlockBehaviour.Properties.of().strength(3.5F));
    public static final DeferredBlock<Block> CORE_CATCHER = BLOCKS.registerBlock("core_catcher",
            Block::new, BlockBehaviour.Properties.of().strength(6.0F, 1200.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> SOLIDIFIED_CORIUM = BLOCKS.registerBlock("solidified_corium",
            Block::new, BlockBehaviour.Properties.of().strength(8.0F, 1200.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<CoriumBlock> CORIUM = BLOCKS.registerBlock("corium",
            properties -> new CoriumBlock(ModFluids.CORIUM.get(), properties),
            BlockBehaviour.Properties.of().noCollision().strength(100.0F).noLootTable().liquid().replaceable().lightLevel(state -> 15));
    public static final DeferredBlock<FalloutBlock> FALLOUT = BLOCKS.registerBlock("fallout",
            FalloutBlock::new, BlockBehaviour.Properties.of().strength(0.1F).replaceable());
    public static final DeferredBlock<Block> LEAD_BLOCK = BLOCKS.registerBlock("lead_block",
            Block::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> RAW_URANINITE_BLOCK = BLOCKS.registerBlock("raw_uraninite_block",
            Block::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> RELIEF_VALVE = BLOCKS.registerBlock("relief_valve",
            Block::new, BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    public static final DeferredBlock<FreezePlugBlock> FREEZE_PLUG = BLOCKS.registerBlock("freeze_plug",
            properties -> new FreezePlugBlock(ModBlockEntityTypes.FREEZE_PLUG, properties), BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    public static final DeferredBlock<SpentFuelRackBlock> SPENT_FUEL_RACK = BLOCKS.registerBlock("spent_fuel_rack",
            properties -> new SpentFuelRackBlock(ModBlockEntityTypes.SPENT_FUEL_RACK, properties),
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion());
    public static final DeferredBlock<DryCaskBlock> DRY_CASK = BLOCKS.registerBlock("dry_cask",
            properties -> new DryCaskBlock(ModBlockEntityTypes.DRY_CASK, properties), BlockBehaviour.Properties.of().strength(8.0F, 1200.0F));
    public static final DeferredBlock<DecontaminationShowerBlock> DECONTAMINATION_SHOWER = BLOCKS.registerBlock("decontamination_shower",
            properties -> new DecontaminationShowerBlock(ModBlockEntityTypes.DECONTAMINATION_SHOWER, properties),
            BlockBehaviour.Properties.of().strength(3.5F).noOcclusion());
    public static final DeferredBlock<NuclearEntityBlock> GEOLOGICAL_REPOSITORY = nuclear("geological_repository",
            ModBlockEntityTypes.GEOLOGICAL_REPOSITORY);
    public static final DeferredBlock<NuclearEntityBlock> ECCS_ACCUMULATOR = nuclear("eccs_accumulator", ModBlockEntityTypes.ECCS_ACCUMULATOR);
    public static final DeferredBlock<NuclearEntityBlock> ECCS_PUMP = nuclear("eccs_pump", ModBlockEntityTypes.ECCS_PUMP);
    public static final DeferredBlock<NuclearEntityBlock> DRAIN_TANK = nuclear("drain_tank", ModBlockEntityTypes.DRAIN_TANK);
    public static final DeferredBlock<NuclearEntityBlock> SALT_PROCESSING_UNIT = nuclear("salt_processing_unit",
            ModBlockEntityTypes.SALT_PROCESSING_UNIT);

    public static final DeferredBlock<Block> GALENA_ORE = BLOCKS.registerBlock("galena_ore", Block::new,
            BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> URANINITE_ORE = BLOCKS.registerBlock("uraninite_ore", Block::new,
            BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> DEEPSLATE_URANINITE_ORE = BLOCKS.registerBlock("deepslate_uraninite_ore", Block::new,
            BlockBehaviour.Properties.of().strength(4.5F, 3.0F).requiresCorrectToolForDrops());
    public static final DeferredBlock<Block> HEAVY_MINERAL_SAND = BLOCKS.registerBlock("heavy_mineral_sand", Block::new,
            BlockBehaviour.Properties.of().strength(0.5F));
    public static final DeferredBlock<Block> IOLITE_ORE = BLOCKS.registerBlock("iolite_ore", Block::new,
            BlockBehaviour.Properties.of().strength(3.0F, 9.0F).requiresCorrectToolForDrops());

    public static final DeferredBlock<ReservoirBlock> GAS_RESERVOIR = BLOCKS.registerBlock("gas_reservoir",
            properties -> new ReservoirBlock(ReservoirKind.GAS, properties), BlockBehaviour.Properties.of().strength(3.0F));
    public static final DeferredBlock<ReservoirBlock> FLUID_RESERVOIR = BLOCKS.registerBlock("fluid_reservoir",
            properties -> new ReservoirBlock(ReservoirKind.FLUID, properties), BlockBehaviour.Properties.of().strength(3.0F));
    public static final DeferredBlock<ItemReservoirBlock> ITEM_RESERVOIR = BLOCKS.registerBlock("item_reservoir",
            ItemReservoirBlock::new, BlockBehaviour.Properties.of().strength(3.0F));
    /** Heat cells and pressurized cylinders, one per tier in {@link ConduitTier} order. */
    private static final List<DeferredBlock<StorageBlock>> HEAT_CELLS = tiered("heat_cell", ModBlockEntityTypes.HEAT_CELL);
    public static final DeferredBlock<EnergyCellBlock> CREATIVE_ENERGY_CELL = BLOCKS.registerBlock("creative_energy_cell",
            properties -> new EnergyCellBlock(ConduitTier.ARCFORGED, true, ModBlockEntityTypes.ENERGY_CELL, properties),
            BlockBehaviour.Properties.of().strength(-1.0F, 3_600_000.0F).noLootTable());

    private ModBlocks() {
    }

    public static DeferredBlock<StorageBlock> heatCell(ConduitTier tier) {
        return HEAT_CELLS.get(tier.ordinal());
    }

    private static List<DeferredBlock<StorageBlock>> tiered(String name, Supplier<? extends BlockEntityType<?>> type) {
        List<DeferredBlock<StorageBlock>> blocks = new ArrayList<>();
        for (ConduitTier tier : ConduitTier.values()) {
            blocks.add(BLOCKS.registerBlock(tier.name().toLowerCase(Locale.ROOT) + "_" + name,
                    properties -> new StorageBlock(tier, false, type, properties), BlockBehaviour.Properties.of().strength(3.0F)));
        }
        return List.copyOf(blocks);
    }

    /** A creative store: unbreakable in survival, and it drops nothing. */
    private static DeferredBlock<StorageBlock> creative(String name, Supplier<? extends BlockEntityType<?>> type) {
        return BLOCKS.registerBlock(name, properties -> new StorageBlock(ConduitTier.ARCFORGED, true, type, properties),
                BlockBehaviour.Properties.of().strength(-1.0F, 3_600_000.0F).noLootTable());
    }

    private static DeferredBlock<LiquidBlock> liquid(String name, Supplier<? extends FlowingFluid> fluid) {
        return BLOCKS.registerBlock(name, properties -> new LiquidBlock(fluid.get(), properties),
                BlockBehaviour.Properties.of().noCollision().strength(100.0F).noLootTable().liquid().replaceable());
    }

    private static List<DeferredBlock<ConduitBlock>> conduits() {
        List<DeferredBlock<ConduitBlock>> conduits = new ArrayList<>();
        for (ConduitTier tier : ConduitTier.values()) {
            for (ConduitType type : ConduitType.values()) {
                String name = tier.name().toLowerCase(Locale.ROOT) + "_" + type.name().toLowerCase(Locale.ROOT) + "_conduit";
                conduits.add(BLOCKS.registerBlock(name, properties -> new ConduitBlock(type, tier, properties),
                        BlockBehaviour.Properties.of().strength(1.0F).noOcclusion()));
            }
        }
        return conduits;
    }

    private static DeferredBlock<NuclearEntityBlock> nuclear(String name, Supplier<? extends BlockEntityType<?>> type) {
        return BLOCKS.registerBlock(name, properties -> new NuclearEntityBlock(type, properties),
                BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}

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
import net.torrorel.arcforge.blockentity.storage.HeatCellBlockEntity;
import net.torrorel.arcforge.blockentity.storage.ItemReservoirBlockEntity;
import net.torrorel.arcforge.blockentity.storage.ReservoirBlockEntity;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.recipe.RefiningProcess;

/** Registry for the mod's block entity types. */
public final class ModBlockEntityTypes {
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "arcforge");
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HeatPipeBlockEntity>> HEAT_PIPE =
            BLOCK_ENTITY_TYPES.register("heat_pipe", () -> new BlockEntityType<>(HeatPipeBlockEntity::new, ModBlocks.HEAT_PIPE.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ConduitBlockEntity>> CONDUIT =
            BLOCK_ENTITY_TYPES.register("conduit", () -> new BlockEntityType<>(ConduitBlockEntity::new,
                    ModBlocks.CONDUITS.stream().map(DeferredBlock::get).toArray(Block[]::new)));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DecontaminationShowerBlockEntity>> DECONTAMINATION_SHOWER =
            BLOCK_ENTITY_TYPES.register("decontamination_shower",
                    () -> new BlockEntityType<>(DecontaminationShowerBlockEntity::new, ModBlocks.DECONTAMINATION_SHOWER.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DrainTankBlockEntity>> DRAIN_TANK =
            BLOCK_ENTITY_TYPES.register("drain_tank",
                    () -> new BlockEntityType<>(DrainTankBlockEntity::new, ModBlocks.DRAIN_TANK.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DryCaskBlockEntity>> DRY_CASK =
            BLOCK_ENTITY_TYPES.register("dry_cask",
                    () -> new BlockEntityType<>(DryCaskBlockEntity::new, ModBlocks.DRY_CASK.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EccsAccumulatorBlockEntity>> ECCS_ACCUMULATOR =
            BLOCK_ENTITY_TYPES.register("eccs_accumulator",
                    () -> new BlockEntityType<>(EccsAccumulatorBlockEntity::new, ModBlocks.ECCS_ACCUMULATOR.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EccsPumpBlockEntity>> ECCS_PUMP =
            BLOCK_ENTITY_TYPES.register("eccs_pump",
                    () -> new BlockEntityType<>(EccsPumpBlockEntity::new, ModBlocks.ECCS_PUMP.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EquipmentHatchBlockEntity>> EQUIPMENT_HATCH =
            BLOCK_ENTITY_TYPES.register("equipment_hatch",
                    () -> new BlockEntityType<>(EquipmentHatchBlockEntity::new, ModBlocks.EQUIPMENT_HATCH.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FreezePlugBlockEntity>> FREEZE_PLUG =
            BLOCK_ENTITY_TYPES.register("freeze_plug",
                    () -> new BlockEntityType<>(FreezePlugBlockEntity::new, ModBlocks.FREEZE_PLUG.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GeologicalRepositoryBlockEntity>> GEOLOGICAL_REPOSITORY =
            BLOCK_ENTITY_TYPES.register("geological_repository",
                    () -> new BlockEntityType<>(GeologicalRepositoryBlockEntity::new, ModBlocks.GEOLOGICAL_REPOSITORY.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SaltProcessingUnitBlockEntity>> SALT_PROCESSING_UNIT =
            BLOCK_ENTITY_TYPES.register("salt_processing_unit",
                    () -> new BlockEntityType<>(SaltProcessingUnitBlockEntity::new, ModBlocks.SALT_PROCESSING_UNIT.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpentFuelRackBlockEntity>> SPENT_FUEL_RACK =
            BLOCK_ENTITY_TYPES.register("spent_fuel_rack",
                    () -> new BlockEntityType<>(SpentFuelRackBlockEntity::new, ModBlocks.SPENT_FUEL_RACK.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReservoirBlockEntity>> RESERVOIR =
            BLOCK_ENTITY_TYPES.register("reservoir", () -> new BlockEntityType<>(ReservoirBlockEntity::new,
                    ModBlocks.GAS_RESERVOIR.get(), ModBlocks.FLUID_RESERVOIR.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ItemReservoirBlockEntity>> ITEM_RESERVOIR =
            BLOCK_ENTITY_TYPES.register("item_reservoir",
                    () -> new BlockEntityType<>(ItemReservoirBlockEntity::new, ModBlocks.ITEM_RESERVOIR.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HeatCellBlockEntity>> HEAT_CELL =
            BLOCK_ENTITY_TYPES.register("heat_cell", () -> new BlockEntityType<>(HeatCellBlockEntity::new,
                    Arrays.stream(ConduitTier.values()).map(tier -> ModBlocks.heatCell(tier).get()).toArray(Block[]::new)));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnergyCellBlockEntity>> ENERGY_CELL =
            BLOCK_ENTITY_TYPES.register("energy_cell",
                    () -> new BlockEntityType<>(EnergyCellBlockEntity::new, ModBlocks.CREATIVE_ENERGY_CELL.get()));

    private ModBlockEntityTypes() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}

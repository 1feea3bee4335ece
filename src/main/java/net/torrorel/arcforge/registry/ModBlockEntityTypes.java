package net.torrorel.arcforge.registry;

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
import net.torrorel.arcforge.blockentity.machine.RefiningMachineBlockEntity;
import net.torrorel.arcforge.blockentity.machine.WasteCompactorBlockEntity;
import net.torrorel.arcforge.recipe.RefiningProcess;

/** Registry for the mod's block entity types. */
public final class ModBlockEntityTypes {
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "arcforge");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WiredMachineLinkBlockEntity>> WIRED_MACHINE_LINK =
            BLOCK_ENTITY_TYPES.register("wired_machine_link",
                    () -> new BlockEntityType<>(WiredMachineLinkBlockEntity::new, ModBlocks.WIRED_MACHINE_LINK.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HeatPipeBlockEntity>> HEAT_PIPE =
            BLOCK_ENTITY_TYPES.register("heat_pipe", () -> new BlockEntityType<>(HeatPipeBlockEntity::new, ModBlocks.HEAT_PIPE.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ConduitBlockEntity>> CONDUIT =
            BLOCK_ENTITY_TYPES.register("conduit", () -> new BlockEntityType<>(ConduitBlockEntity::new,
                    ModBlocks.CONDUITS.stream().map(DeferredBlock::get).toArray(Block[]::new)));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RefiningMachineBlockEntity>> CATALYTIC_REFORMER =
            BLOCK_ENTITY_TYPES.register("catalytic_reformer", () -> new BlockEntityType<>(
                    (pos, state) -> new RefiningMachineBlockEntity(RefiningProcess.REFORMING, pos, state), ModBlocks.CATALYTIC_REFORMER.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RefiningMachineBlockEntity>> COKER =
            BLOCK_ENTITY_TYPES.register("coker", () -> new BlockEntityType<>(
                    (pos, state) -> new RefiningMachineBlockEntity(RefiningProcess.COKING, pos, state), ModBlocks.COKER.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RefiningMachineBlockEntity>> LUBRICANT_BLENDER =
            BLOCK_ENTITY_TYPES.register("lubricant_blender", () -> new BlockEntityType<>(
                    (pos, state) -> new RefiningMachineBlockEntity(RefiningProcess.BLENDING, pos, state), ModBlocks.LUBRICANT_BLENDER.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RefiningMachineBlockEntity>> HYDROTREATER =
            BLOCK_ENTITY_TYPES.register("hydrotreater", () -> new BlockEntityType<>(
                    (pos, state) -> new RefiningMachineBlockEntity(RefiningProcess.HYDROTREATING, pos, state), ModBlocks.HYDROTREATER.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RefiningMachineBlockEntity>> SULFUR_RECOVERY_UNIT =
            BLOCK_ENTITY_TYPES.register("sulfur_recovery_unit", () -> new BlockEntityType<>(
                    (pos, state) -> new RefiningMachineBlockEntity(RefiningProcess.SULFUR_RECOVERY, pos, state), ModBlocks.SULFUR_RECOVERY_UNIT.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RefiningMachineBlockEntity>> STEAM_METHANE_REFORMER =
            BLOCK_ENTITY_TYPES.register("steam_methane_reformer", () -> new BlockEntityType<>(
                    (pos, state) -> new RefiningMachineBlockEntity(RefiningProcess.STEAM_REFORMING, pos, state), ModBlocks.STEAM_METHANE_REFORMER.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WasteCompactorBlockEntity>> WASTE_COMPACTOR =
            BLOCK_ENTITY_TYPES.register("waste_compactor",
                    () -> new BlockEntityType<>(WasteCompactorBlockEntity::new, ModBlocks.WASTE_COMPACTOR.get()));

    private ModBlockEntityTypes() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}

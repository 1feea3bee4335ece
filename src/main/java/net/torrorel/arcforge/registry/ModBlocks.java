package net.torrorel.arcforge.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.torrorel.arcforge.block.conduit.ConduitBlock;
import net.torrorel.arcforge.block.logistics.HeatPipeBlock;
import net.torrorel.arcforge.block.logistics.LinkConduitBlock;
import net.torrorel.arcforge.block.logistics.WiredMachineLinkBlock;
import net.torrorel.arcforge.block.machine.RefiningMachineBlock;
import net.torrorel.arcforge.block.machine.WasteCompactorBlock;
import net.torrorel.arcforge.blockentity.machine.RefiningMachineBlockEntity;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.recipe.RefiningProcess;

/** Registry for the mod's blocks. */
public final class ModBlocks {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("arcforge");

    public static final DeferredBlock<LiquidBlock> CRUDE_OIL = liquid("crude_oil", ModFluids.CRUDE_OIL);
    public static final DeferredBlock<LiquidBlock> SOUR_CRUDE_OIL = liquid("sour_crude_oil", ModFluids.SOUR_CRUDE_OIL);

    public static final DeferredBlock<LinkConduitBlock> LINK_CONDUIT = BLOCKS.registerBlock("link_conduit",
            LinkConduitBlock::new, BlockBehaviour.Properties.of().strength(1.0F).noOcclusion());
    public static final DeferredBlock<WiredMachineLinkBlock> WIRED_MACHINE_LINK = BLOCKS.registerBlock("wired_machine_link",
            WiredMachineLinkBlock::new, BlockBehaviour.Properties.of().strength(2.0F));
    public static final DeferredBlock<HeatPipeBlock> HEAT_PIPE = BLOCKS.registerBlock("heat_pipe",
            HeatPipeBlock::new, BlockBehaviour.Properties.of().strength(2.0F).noOcclusion());
    /** One conduit per tier and type, e.g. {@code wrought_energy_conduit}. */
    public static final List<DeferredBlock<ConduitBlock>> CONDUITS = conduits();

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

    private ModBlocks() {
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

    private static DeferredBlock<RefiningMachineBlock> refiner(String name, RefiningProcess process,
            Supplier<BlockEntityType<RefiningMachineBlockEntity>> type) {
        return BLOCKS.registerBlock(name, properties -> new RefiningMachineBlock(process, type, properties),
                BlockBehaviour.Properties.of().strength(3.5F));
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}

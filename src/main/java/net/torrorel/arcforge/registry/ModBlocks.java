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
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.conduit.ConduitType;

/** Registry for the mod's blocks. */
public final class ModBlocks {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("arcforge");
    /** One conduit per tier and type, e.g. {@code wrought_energy_conduit}. */
    public static final List<DeferredBlock<ConduitBlock>> CONDUITS = conduits();

    private ModBlocks() {
    }

    private static DeferredBlock<LiquidBlock> liquid(String name, Supplier<? extends FlowingFluid> fluid) {
        return BLOCKS.registerBlock(name, properties -> new LiquidBlock(fluid.get(), properties),
                BlockBehaviour.Properties.of().noCollision().strength(100.0F).noLootTable().liquid().replaceable());
    }

    private static List<DeferredBlock<ConduitBlock>> conduits() {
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

package net.torrorel.arcforge.registry;

import java.util.function.Supplier;

import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registry for the mod's blocks. */
public final class ModBlocks {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("arcforge");

    public static final DeferredBlock<LiquidBlock> CRUDE_OIL = liquid("crude_oil", ModFluids.CRUDE_OIL);
    public static final DeferredBlock<LiquidBlock> SOUR_CRUDE_OIL = liquid("sour_crude_oil", ModFluids.SOUR_CRUDE_OIL);

    private ModBlocks() {
    }

    private static DeferredBlock<LiquidBlock> liquid(String name, Supplier<? extends FlowingFluid> fluid) {
        return BLOCKS.registerBlock(name, properties -> new LiquidBlock(fluid.get(), properties),
                BlockBehaviour.Properties.of().noCollision().strength(100.0F).noLootTable().liquid().replaceable());
    }

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}

package net.torrorel.arcforge.registry;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registry for the mod's item data components. */
public final class ModDataComponents {
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "arcforge");

    /** The block state a conduit facade item shows. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockState>> FACADE_TARGET =
            COMPONENTS.register("facade_target", () -> DataComponentType.<BlockState>builder().persistent(BlockState.CODEC).build());

    private ModDataComponents() {
    }

    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
    }
}

package net.torrorel.arcforge.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

/** Pushes a machine's output into the handlers of its neighbours. */
public final class MachineOutputs {
    /** Items auto-eject moves out of one face per tick. */
    public static final int ITEMS_PER_TICK = 8;

    /** Moves up to {@code max} mB into the fluid handler beside {@code pos} on {@code dir}; returns the amount moved. */
    public int pushFluid(ServerLevel level, BlockPos pos, Direction dir, ResourceHandler<FluidResource> source, int max) {
        return ResourceHandlerUtil.move(source,
                level.getCapability(Capabilities.Fluid.BLOCK, pos.relative(dir), dir.getOpposite()),
                resource -> true, max, null);
    }

    /** Moves up to {@code max} items into the item handler beside {@code pos} on {@code dir}; returns the count moved. */
    public int pushItems(ServerLevel level, BlockPos pos, Direction dir, ResourceHandler<ItemResource> source, int max) {
        return ResourceHandlerUtil.move(source,
                level.getCapability(Capabilities.Item.BLOCK, pos.relative(dir), dir.getOpposite()),
                resource -> true, max, null);
    }
}

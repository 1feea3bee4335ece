package net.torrorel.arcforge.conduit.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** An item in transit inside a conduit, from one side toward another. */
public class ItemPacket {
    public ItemStack stack;
    public Direction from;
    public Direction to;
    /** 0 on entering, 1 on leaving through {@link #to}. */
    public float progress;
    /** Server only: the block the packet is bound for and its face, null when unrouted. */
    public @Nullable BlockPos target;
    public @Nullable Direction targetFace;

    public ItemPacket(ItemStack stack, Direction from, Direction to, float progress,
                      @Nullable BlockPos target, @Nullable Direction targetFace) {
        this.stack = stack;
        this.from = from;
        this.to = to;
        this.progress = progress;
        this.target = target;
        this.targetFace = targetFace;
    }
}

// Stand-in for Minecraft's BlockEntityRenderState: what a block-entity renderer extracted for one frame.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** The common per-frame state; renderers extend it with their own fields. */
public class BlockEntityRenderState {
    public @Nullable BlockPos blockPos;
    public @Nullable BlockState blockState;
    public int lightCoords = 0xF000F0;
}

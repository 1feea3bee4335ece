package net.torrorel.arcforge.block.multiblock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Pressure glass: a window block shared by several multiblock structures. */
public class PressureGlassBlock extends Block {
    public PressureGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}

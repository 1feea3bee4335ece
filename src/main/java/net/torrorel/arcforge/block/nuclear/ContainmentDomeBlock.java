/*
 * Stair-shaped block that passes its base state and properties straight to StairBlock and adds no
 * behaviour of its own.
 */
package net.torrorel.arcforge.block.nuclear;

import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class ContainmentDomeBlock extends StairBlock {
	
	public ContainmentDomeBlock(BlockState base, BlockBehaviour.Properties properties) {
		super(base, properties);
	}
	
}

/*
 * Plain block whose behaviour comes entirely from the properties given to its constructor.
 */
package net.torrorel.arcforge.block.nuclear;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class ContainmentBlock extends Block {
	
	public ContainmentBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
	
}

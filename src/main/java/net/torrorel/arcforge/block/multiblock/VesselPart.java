/*
 * Block-side mixin for vessel multiblock parts: controller lookup and wrench use are both
 * delegated to the VesselStructure returned by structure(), so implementors only supply that
 * structure. FORMED is a shared boolean block state property for these parts.
 */
package net.torrorel.arcforge.block.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockPart;
import net.torrorel.arcforge.multiblock.VesselStructure;

import org.jspecify.annotations.Nullable;

public interface VesselPart extends MultiblockPart {
	
	BooleanProperty FORMED = BooleanProperty.create("formed");
	
	VesselStructure structure();
	
	@Override
	default @Nullable MultiblockController findController(Level level, BlockPos pos) {
		return structure().findController(level, pos);
	}
	
	@Override
	default InteractionResult useWrench(UseOnContext context) {
		return structure().wrenchPart(context);
	}
	
}

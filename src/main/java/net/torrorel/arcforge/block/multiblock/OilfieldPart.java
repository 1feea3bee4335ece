/*
 * Shared base for oilfield blocks. It supplies the common FORMED property and passes both
 * controller lookup and wrench use to OilfieldStructures, so an implementing block only needs
 * FORMED in its state definition.
 */
package net.torrorel.arcforge.block.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockPart;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.multiblock.PortHolder;

import org.jspecify.annotations.Nullable;

/** A block of an oilfield structure: derrick, pumpjack or process plant. */
public interface OilfieldPart extends MultiblockPart, PortHolder {
    /**
     * A single property instance used by every implementer, so any of their states can be read or
     * set with the same key.
     */
    BooleanProperty FORMED = BooleanProperty.create("formed");

    @Override
    default @Nullable MultiblockController findController(Level level, BlockPos pos) {
        return OilfieldStructures.findController(level, pos);
    }

    @Override
    default InteractionResult useWrench(UseOnContext context) {
        return OilfieldStructures.wrenchPart(context);
    }
}

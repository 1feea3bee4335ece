/*
 * Shared behaviour for the cascade's blocks: each part looks up its controller through
 * CentrifugeCascadeStructure from its own position. A wrench on any part runs checkNow on the
 * found cascade and tells the player whether it is formed. requestCheck, which placement and
 * removal use, calls the cascade's requestCheck instead, and only on the server.
 */
package net.torrorel.arcforge.block.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.torrorel.arcforge.blockentity.multiblock.CentrifugeCascadeBlockEntity;
import net.torrorel.arcforge.multiblock.CentrifugeCascadeStructure;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockPart;

import org.jspecify.annotations.Nullable;

/** A block of the centrifuge cascade: its casing floor, its controller and the gas centrifuges. */
public interface CentrifugeCascadePart extends MultiblockPart {
    /**
     * Declared once here, so every block that implements this interface uses the same property
     * instance.
     */
    BooleanProperty FORMED = BooleanProperty.create("formed");

    @Override
    default @Nullable MultiblockController findController(Level level, BlockPos pos) {
        return CentrifugeCascadeStructure.findController(level, pos);
    }

    @Override
    default InteractionResult useWrench(UseOnContext context) {
        CentrifugeCascadeBlockEntity cascade = CentrifugeCascadeStructure.findController(context.getLevel(),
                context.getClickedPos());
        if (cascade != null) {
            // The check runs before isFormed is read below, so the message shows the outcome of
            // this check.
            cascade.checkNow();
        }
        // The context's player may be null, so the message is sent only when there is one.
        if (context.getPlayer() != null) {
            // Finding no cascade gives the same incomplete message as a cascade that is not
            // formed.
            context.getPlayer().sendOverlayMessage(Component.translatable(cascade != null && cascade.isFormed()
                    ? "message.arcforge.centrifuge_cascade.formed" : "message.arcforge.centrifuge_cascade.incomplete"));
        }
        return InteractionResult.SUCCESS;
    }

    /** Asks the cascade around {@code pos} to check its structure. */
    static void requestCheck(Level level, BlockPos pos) {
        // On the client, nothing is looked up and no check is requested.
        if (!level.isClientSide()) {
            CentrifugeCascadeBlockEntity cascade = CentrifugeCascadeStructure.findController(level, pos);
            if (cascade != null) {
                cascade.requestCheck();
            }
        }
    }
}

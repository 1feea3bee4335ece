package net.torrorel.arcforge.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** What every block of a generated machine shell provides. */
public interface MultiblockPart {

    /** Locates the controller owning the part at {@code pos}, or null if there is none. */
    @Nullable MultiblockController findController(Level level, BlockPos pos);

    /** Handles a wrench used on this part. */
    InteractionResult useWrench(UseOnContext context);
}

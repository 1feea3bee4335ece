// Stand-in for Minecraft's BlockPlaceContext: where and how a block item places its block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import org.jspecify.annotations.Nullable;

/** A placement: the clicked block if it can be replaced, else the block next to the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked = true;

    public BlockPlaceContext(UseOnContext context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        super(level, player, hand, itemStack, hitResult);
        this.relativePos = hitResult.getBlockPos().relative(hitResult.getDirection());
        this.replaceClicked = level.getBlockState(hitResult.getBlockPos()).canBeReplaced(this);
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? super.getClickedPos() : relativePos;
    }

    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(this);
    }

    /** The direction the player looks most along; down without a player. */
    public Direction getNearestLookingDirection() {
        return getNearestLookingDirections()[0];
    }

    /** All six directions, nearest to the player's look first (down first without a player). */
    public Direction[] getNearestLookingDirections() {
        Player player = getPlayer();
        if (player == null) {
            return new Direction[] {Direction.DOWN, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP};
        }
        float pitch = player.getXRot() * ((float) Math.PI / 180F);
        float yaw = -player.getYRot() * ((float) Math.PI / 180F);
        double lx = Math.sin(yaw) * Math.cos(pitch);
        double ly = -Math.sin(pitch);
        double lz = Math.cos(yaw) * Math.cos(pitch);
        Direction[] all = Direction.values().clone();
        java.util.Arrays.sort(all, (a, b) -> Double.compare(
                -(a.getStepX() * lx + a.getStepY() * ly + a.getStepZ() * lz),
                -(b.getStepX() * lx + b.getStepY() * ly + b.getStepZ() * lz)));
        return all;
    }
}

/*
 * Builds a formed oil derrick and a formed pumpjack block by block on a booted server. It then
 * puts a new player on one of each structure's climb boxes and runs single player ticks to see how
 * the ladder changes motion and fall distance. formed ticks the server until the controller
 * reports a formed structure, onBox turns a frame-local box into a standing spot in the world, and
 * tick feeds one motion in and reads the adjusted motion back. Both tests share the one server and
 * overworld held in static fields, so their structures sit at separate coordinates.
 */
package net.torrorel.arcforge.oil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;
import net.torrorel.arcforge.block.multiblock.OilfieldControllerBlock;
import net.torrorel.arcforge.blockentity.multiblock.OilDerrickBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.PumpjackBlockEntity;
import net.torrorel.arcforge.multiblock.DerrickLayout;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.OilfieldController;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.multiblock.PumpjackLayout;
import net.torrorel.arcforge.registry.ModBlocks;
import org.junit.jupiter.api.Test;

/** A player against the ladder of a formed derrick or pumpjack, ticked as the server would. */
class DerrickLaddersTest {
    /**
     * One server and its overworld are built once, when the class loads, and every test below
     * places blocks in that same level.
     */
    private static final MinecraftServer SERVER = StandInHost.boot(false);
    private static final ServerLevel level = SERVER.overworld();

    private static void set(BlockPos pos, BlockState state) {
        level.setBlock(pos, state, Block.UPDATE_ALL);
    }

    private static void formed(BlockPos controller) {
        // Three full server ticks give the controller time to check its parts before isFormed is
        // read.
        for (int i = 0; i < 3; i++) SERVER.tickServer(() -> true);
        assertTrue(((OilfieldController) level.getBlockEntity(controller)).isFormed(), "Not formed at " + controller);
    }

    /** A fresh player standing at the bottom middle of a climb box (in sixteenths, frame-local) of a structure at min. */
    private static ServerPlayer onBox(BlockPos min, ModelFrame frame, float[] box) {
        // Both corners come back in sixteenths relative to min. The x and z midpoints are their
        // sum over 32, which halves and then divides by 16, and y takes the lower corner over 16
        // so the player stands at the bottom of the box. For corners at x 4 and 12, the player
        // stands (4 + 12) / 32 = 0.5 blocks past min.getX().
        float[] a = frame.worldPoint(box[0], box[1], box[2]);
        float[] b = frame.worldPoint(box[3], box[4], box[5]);
        ServerPlayer player = new ServerPlayer(SERVER, level, "climber");
        player.snapTo(min.getX() + (a[0] + b[0]) / 32, min.getY() + Math.min(a[1], b[1]) / 16, min.getZ() + (a[2] + b[2]) / 32);
        return player;
    }

    private static Vec3 tick(ServerPlayer player, Vec3 motion) {
        player.setDeltaMovement(motion);
        // A fall distance of 6 is set before every tick, so a test can see whether the ladder
        // cleared it.
        player.fallDistance = 6;
        player.tick();
        return player.getDeltaMovement();
    }

    @Test
    void derrickLadderSlowsHoldsAndClimbs() {
        OilfieldStructures.Rig rig = new OilfieldStructures.Rig(new BlockPos(15000, 70, 15000), Direction.NORTH);
        for (BlockPos part : rig.parts()) {
            set(part, part.equals(rig.controller())
                    ? ModBlocks.OIL_DERRICK_CONTROLLER.get().defaultBlockState().setValue(OilfieldControllerBlock.FACING, Direction.NORTH)
                    : (rig.isFrame(part) ? ModBlocks.DERRICK_FRAME : ModBlocks.DERRICK_CASING).get().defaultBlockState());
        }
        formed(rig.controller());
        // The fifth climb box of the derrick layout, placed through the frame that the block
        // entity builds for this rig.
        ServerPlayer player = onBox(rig.min(), OilDerrickBlockEntity.frame(rig), DerrickLayout.climbBoxes().get(4));

        // Motion of 0.4 across and 0.6 down comes out with each horizontal part clamped to 0.15 in
        // size and the descent capped at 0.15 per tick.
        assertEquals(new Vec3(0.15, -0.15, -0.15), tick(player, new Vec3(0.4, -0.6, -0.4)));
        assertEquals(0, player.fallDistance, "A fall on the ladder still counts");
        // An upward 0.42, the start of a jump, goes through untouched.
        assertEquals(0.42, tick(player, new Vec3(0, 0.42, 0)).y, "A jump was capped");
        player.setShiftKeyDown(true);
        // With sneak held, a fall of 0.3 is stopped at zero and the player hangs in place.
        assertEquals(0.0, tick(player, new Vec3(0, -0.3, 0)).y, "Sneaking didn't hold");
        player.setShiftKeyDown(false);
        player.horizontalCollision = true;
        // A horizontal collision turns the same downward 0.3 into a climb of 0.12 per tick. The
        // flag is cleared afterwards so the later ticks don't climb.
        assertEquals(0.12, tick(player, new Vec3(0, -0.3, 0)).y, "Pushing into the ladder didn't climb");
        player.horizontalCollision = false;

        player.getAbilities().flying = true;
        // Flying skips the ladder altogether, so the motion passes through without any clamp.
        assertEquals(new Vec3(0.4, -0.6, 0), tick(player, new Vec3(0.4, -0.6, 0)), "A flying player was held");
        player.getAbilities().flying = false;

        // A player far from any part is left alone.
        player.snapTo(rig.min().getX() + 40, rig.min().getY() + 3, rig.min().getZ());
        // Forty blocks along x from min lies outside every part. The 0.6 fall goes through, and
        // the fall distance of 6 set by tick is kept.
        assertEquals(-0.6, tick(player, new Vec3(0, -0.6, 0)).y);
        assertEquals(6, player.fallDistance, "A fall far from the derrick was forgiven");
    }

    @Test
    void pumpjackLadderClimbsOnlyWhileFormed() {
        // The pumpjack forms only with its well head, which is placed first at the unit's well
        // position.
        OilfieldStructures.Unit unit = new OilfieldStructures.Unit(new BlockPos(15000, 70, 15100), Direction.SOUTH);
        set(unit.well(), ModBlocks.WELL_HEAD.get().defaultBlockState());
        for (BlockPos part : unit.parts()) {
            set(part, part.equals(unit.controller())
                    ? ModBlocks.PUMPJACK_CONTROLLER.get().defaultBlockState().setValue(OilfieldControllerBlock.FACING, Direction.SOUTH)
                    : ModBlocks.PUMPJACK_CASING.get().defaultBlockState());
        }
        formed(unit.controller());
        // The first climb box of the pumpjack layout.
        ServerPlayer player = onBox(unit.min(), PumpjackBlockEntity.frame(unit), PumpjackLayout.climbBoxes().getFirst());
        player.horizontalCollision = true;
        assertEquals(0.12, tick(player, new Vec3(0, -0.3, 0)).y, "Pushing into the pumpjack ladder didn't climb");

        // Without its well head the pumpjack comes apart and its ladder with it.
        set(unit.well(), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
        for (int i = 0; i < 3; i++) SERVER.tickServer(() -> true);
        // horizontalCollision is still set from above. The fall of 0.3 passes unchanged only
        // because the ladder went with the structure, not because the player stopped pushing.
        assertEquals(-0.3, tick(player, new Vec3(0, -0.3, 0)).y, "An unformed pumpjack still climbs");
    }
}

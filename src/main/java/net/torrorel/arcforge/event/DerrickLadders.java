package net.torrorel.arcforge.event;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.torrorel.arcforge.block.multiblock.PlantHitbox;
import net.torrorel.arcforge.blockentity.multiblock.OilDerrickBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.PumpjackBlockEntity;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.registry.ModBlocks;

import org.jspecify.annotations.Nullable;

/**
 * Ladder physics for derricks and pumpjacks. While a player is on a formed structure's
 * ladder, this steadies horizontal drift, caps the descent, lets sneaking hold them in
 * place, climbs when they push against a wall, and clears fall damage.
 */
@EventBusSubscriber(modid = "arcforge")
public final class DerrickLadders {
    private static final double ACROSS = 0.15;
    private static final double SLIDE = 0.15;
    private static final double CLIMB = 0.12;

    private DerrickLadders() {}

    @SubscribeEvent
    static void onPlayerTick(PlayerTickEvent.Pre event) {
        Player player = event.getEntity();
        // Flying players, spectators and players already on a vanilla climbable are left alone.
        if (player.isSpectator() || player.getAbilities().flying || player.onClimbable()) return;
        Predicate<AABB> near = ladderNear(player.level(), player.blockPosition());
        // This applies only while the player's box passes the structure's own ladder test. A null
        // result means no formed part was found.
        if (near == null || !near.test(player.getBoundingBox())) return;

        // This runs every tick on the ladder, so a fall that ends here deals no damage.
        player.resetFallDistance();

        Vec3 v = player.getDeltaMovement();
        // Horizontal speed is clamped both ways, for example 0.4 becomes 0.15 and -0.4 becomes
        // -0.15.
        double dx = Math.max(-ACROSS, Math.min(ACROSS, v.x));
        double dz = Math.max(-ACROSS, Math.min(ACROSS, v.z));
        // Only falling is capped, so a jump keeps its upward speed. For example, -0.4 becomes
        // -0.15.
        double dy = Math.max(-SLIDE, v.y);
        // Sneaking cancels the descent but never an upward move.
        if (dy < 0.0 && player.isShiftKeyDown()) dy = 0.0;
        // Pushing against a wall climbs the ladder.
        if (player.horizontalCollision) dy = CLIMB;
        player.setDeltaMovement(dx, dy, dz);
    }

    /** The first formed derrick or pumpjack part found around {@code feet}, as a ladder test. */
    private static @Nullable Predicate<AABB> ladderNear(Level level, BlockPos feet) {
        // The search covers the 3×3×3 blocks around the feet, lowest layer first, and the first
        // formed part found wins.
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = feet.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(pos);

                    if ((state.is(ModBlocks.DERRICK_FRAME.get()) || state.is(ModBlocks.DERRICK_CASING.get()))
                            && OilfieldStructures.isFormedPart(state)
                            && PlantHitbox.plant(level, pos) instanceof OilDerrickBlockEntity derrick) {
                        return derrick::onLadder;
                    }
                    if (state.is(ModBlocks.PUMPJACK_CASING.get()) && OilfieldStructures.isFormedPart(state)
                            && PlantHitbox.plant(level, pos) instanceof PumpjackBlockEntity pumpjack) {
                        return pumpjack::onLadder;
                    }
                }
            }
        }
        return null;
    }
}

package net.torrorel.arcforge.nuclear.safety;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.registry.ModBlocks;

import org.jspecify.annotations.Nullable;

/**
 * Reactor explosions and whether a sealed containment holds them. Yields are in vanilla-explosion radius terms, scaled by the cube root of the
 * energy (or hydrogen) and capped; the scales and the containment strength come from {@link ArcforgeConfig}.
 */
public final class ReactorExplosions {
    private ReactorExplosions() {}

    /** The vessel's explosion radius from the burst energy: {@code scale * cbrt(FE / 1000)}, capped. */
    public static double vesselRadius(final double energy) {
        // Negative energy counts as zero. Scale 3 and 1,000,000 FE give 3 × cbrt(1000) = 30, then
        // the cap applies.
        return Math.min(ArcforgeConfig.EXPLOSION_MAX_RADIUS.getAsDouble(), ArcforgeConfig.EXPLOSION_SCALE.getAsDouble() * Math.cbrt(Math.max(0.0, energy) / 1000.0));
    }

    /** The hydrogen explosion radius from the hydrogen present: {@code scale * cbrt(H2)}, capped. */
    public static double hydrogenRadius(final double hydrogen) {
        // Same shape without the /1000: 27 hydrogen at scale 2 gives 6.
        return Math.min(ArcforgeConfig.EXPLOSION_MAX_RADIUS.getAsDouble(), ArcforgeConfig.HYDROGEN_EXPLOSION_SCALE.getAsDouble() * Math.cbrt(Math.max(0.0, hydrogen)));
    }

    /**
     * Explode at {@code at} with the given radius and report whether the containment held.
     *
     * @param containment the compartment around {@code at}, or null when there is none.
     * @return {@code true} if the containment is sealed and the radius is within its strength (or the radius is too small to explode at all);
     * {@code false} otherwise. When the containment fails and explosions break blocks, a hole is blown through its wall.
     */
    public static boolean explode(final ServerLevel level, final Vec3 at, final double radius, @Nullable final Containment containment) {
        // Nothing goes off below 0.5. A sealed containment then reports held, and no containment
        // reports false.
        if (radius < 0.5) // too small to explode
            return containment != null && containment.sealed();

        final boolean breaks = ArcforgeConfig.EXPLOSIONS_BREAK_BLOCKS.getAsBoolean();
        // The blast goes off first, whatever the containment. The check below only decides the
        // result and the breach. With breaking off, blocks stay intact.
        level.explode(null, at.x, at.y, at.z, (float) radius, breaks ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.NONE);

        if (containment != null && containment.sealed()) {
            final double strength = ArcforgeConfig.CONTAINMENT_STRENGTH.getAsDouble();
            // A radius equal to the strength still holds.
            if (radius <= strength)
                return true;
            if (breaks)
                breach(level, at, radius, (radius - strength) * 0.5 + 1.0);
            return false;
        } else
            return false;
    }

    /** Blows a roughly spherical hole of radius {@code hole} into the nearest containment wall block found within {@code reach}; bedrock is
     *  spared.
     */
    private static void breach(final ServerLevel level, final Vec3 at, final double reach, final double hole) {
        final RandomSource random = level.getRandom();
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Random rays outward look for the shell; the nearest wall block hit by any ray wins.
        BlockPos nearest = null;
        double best = Double.MAX_VALUE;
        // Each ray steps out in 0.5-block steps from 1 block to the blast radius.
        for (int ray = 0; ray < 12; ray++) {
            final double yaw = random.nextDouble() * Math.PI * 2.0;
            // Pitch spans -0.24π to 0.56π, about -43° to 101°, so a few rays tip back over the
            // top.
            final double pitch = (random.nextDouble() - 0.3) * Math.PI * 0.8; // biased upward
            final double dx = Math.cos(yaw) * Math.cos(pitch);
            final double dy = Math.sin(pitch);
            final double dz = Math.sin(yaw) * Math.cos(pitch);
            for (double d = 1.0; d <= reach; d += 0.5) {
                pos.set(at.x + dx * d, at.y + dy * d, at.z + dz * d);
                if (isWall(level.getBlockState(pos))) {
                    if (d < best) {
                        best = d;
                        nearest = pos.immutable();
                    }
                    break;
                }
            }
        }
        if (nearest == null)
            return; // no wall within reach
        // The cube of side 2r+1 is trimmed to the sphere, and destroyed blocks drop nothing.
        final int r = (int) Math.ceil(hole);
        for (final BlockPos each : BlockPos.betweenClosed(nearest.offset(-r, -r, -r), nearest.offset(r, r, r)))
            if (each.distSqr(nearest) <= hole * hole && !level.getBlockState(each).is(Blocks.BEDROCK))
                level.destroyBlock(each, false);
    }

    private static boolean isWall(final BlockState state) {
        // The containment shell's blocks.
        return state.is(ModBlocks.STEEL_LINER.get()) || state.is(ModBlocks.CONTAINMENT_CONCRETE.get()) || state.is(ModBlocks.CONTAINMENT_DOME.get()) ||
                state.is(ModBlocks.AIRLOCK.get()) || state.is(ModBlocks.EQUIPMENT_HATCH.get()) || state.is(ModBlocks.PENETRATION.get());
    }
}

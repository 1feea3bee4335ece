package net.torrorel.arcforge.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** The sight and sound of a multiblock forming. */
public final class MultiblockEffects {
    private MultiblockEffects() {
    }

    /** Sparkles over the structure's box and plays a chime at its middle. */
    public static void formed(ServerLevel level, BlockPos min, BlockPos max) {
        double x = (min.getX() + max.getX() + 1) / 2.0;
        double y = (min.getY() + max.getY() + 1) / 2.0;
        double z = (min.getZ() + max.getZ() + 1) / 2.0;
        level.sendParticles(ParticleTypes.CLOUD, x, max.getY() + 1.2, z, 20,
                (max.getX() - min.getX() + 1) / 2.0, 0.3, (max.getZ() - min.getZ() + 1) / 2.0, 0.0);
        level.playSound(null, BlockPos.containing(x, y, z), SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.3F, 1.6F);
    }
}

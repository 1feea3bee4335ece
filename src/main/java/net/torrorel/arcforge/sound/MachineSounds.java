package net.torrorel.arcforge.sound;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.torrorel.arcforge.registry.ModSounds;

/** Client-side sound loops of the single-block machines. */
public final class MachineSounds {
    /** Ticks between two plays of the running sound. */
    private static final int PERIOD = 40;

    private MachineSounds() {
    }

    /** A client ticker that plays the running sound while the machine's block is lit. */
    public static <T extends BlockEntity> BlockEntityTicker<T> clientTicker() {
        return (level, pos, state, machine) -> {
            if (state.hasProperty(BlockStateProperties.LIT) && state.getValue(BlockStateProperties.LIT)
                    && level.getGameTime() % PERIOD == 0) {
                level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        ModSounds.MACHINE_RUN.get(), SoundSource.BLOCKS, 0.5F, 1.0F, false);
            }
        };
    }
}

// Stand-in for Minecraft's LevelChunkSection: a 16x16x16 cube of block states.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.util.function.Predicate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A 16x16x16 cube of block states, indexed by local coordinates. It counts each state it holds, so
 * {@link #hasOnlyAir()} and {@link #maybeHas(Predicate)} are exact.
 */
public class LevelChunkSection {
    private static final int SIZE = 16 * 16 * 16;

    /** The states, or null while the section is all air. */
    private BlockState[] states;
    private final Object2IntOpenHashMap<BlockState> counts = new Object2IntOpenHashMap<>();
    private int nonAir;
    private int randomlyTicking;

    public LevelChunkSection() {
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    public BlockState getBlockState(int x, int y, int z) {
        if (states == null) {
            return Blocks.AIR.defaultBlockState();
        }
        return states[index(x, y, z)];
    }

    /** Stores a state at local coordinates and returns the one it replaced. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState air = Blocks.AIR.defaultBlockState();
        if (states == null) {
            if (state.isAir()) {
                return air;
            }
            states = new BlockState[SIZE];
            java.util.Arrays.fill(states, air);
            counts.put(air, SIZE);
        }
        int index = index(x, y, z);
        BlockState old = states[index];
        if (old == state) {
            return old;
        }
        states[index] = state;
        uncount(old);
        count(state);
        return old;
    }

    private void count(BlockState state) {
        counts.addTo(state, 1);
        if (!state.isAir()) {
            nonAir++;
        }
        if (state.isRandomlyTicking()) {
            randomlyTicking++;
        }
    }

    private void uncount(BlockState state) {
        if (counts.addTo(state, -1) <= 1) {
            counts.removeInt(state);
        }
        if (!state.isAir()) {
            nonAir--;
        }
        if (state.isRandomlyTicking()) {
            randomlyTicking--;
        }
    }

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }

    /** Whether any state in the section passes the test. */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        if (states == null) {
            return predicate.test(Blocks.AIR.defaultBlockState());
        }
        for (BlockState state : counts.keySet()) {
            if (predicate.test(state)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the section holds a block that takes random ticks. */
    public boolean isRandomlyTicking() {
        return randomlyTicking > 0;
    }
}

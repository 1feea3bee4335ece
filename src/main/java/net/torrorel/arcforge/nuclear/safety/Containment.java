package net.torrorel.arcforge.nuclear.safety;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.torrorel.arcforge.block.nuclear.EquipmentHatchBlock;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.tag.ModBlockTags;

import org.jspecify.annotations.Nullable;

/**
 * A containment owned by a reactor core. A scan floods outward from the boundary of a box, stopping at sealing
 * blocks, and records the cells, air volume, pool water, recombiners and igniters it reaches. The containment only
 * counts as sealed when the flood stays within the volume cap without passing an unlined wall, an open hatch or an
 * unloaded chunk.
 */
public final class Containment {
    /**
     * Heat is counted per water source block; poolBlocks() gives the block count.
     */
    public static final double POOL_HEAT_PER_BLOCK = 4_000.0;

    /**
     * The outcome of the last scan.
     */
    public enum Status {
        /** The flood was fully enclosed. */
        SEALED("sealed"),
        /** The flood overran the volume cap. */
        OPEN("open"),
        /** The flood reached a liner without backing, or bare containment concrete. */
        UNLINED("unlined"),
        /** The flood reached an open equipment hatch. */
        HATCH_OPEN("hatch_open"),
        /** The flood reached an unloaded position. */
        UNLOADED("unloaded");

        private final String key;

        Status(String key) {
            this.key = key;
        }

        /** The gauge's translation key. */
        public String key() {
            return this.key;
        }
    }

    /** The position of the core that owns this containment. */
    public final BlockPos owner;

    // Sealed state — stable between scans.
    private LongOpenHashSet cells = new LongOpenHashSet();
    private int air;
    private int pool;
    private final List<BlockPos> recombiners = new ArrayList<>();
    /** Whether the cell holds a block that can ignite hydrogen. */
    private boolean igniter;
    /** The standing state, re-derived by every scan. */
    private Status status = Status.OPEN;
    /** The first cell that broke the seal, for the gauge to name. */
    private @Nullable BlockPos breach;

    // Mutable atmosphere state — survives scans.
    public double hydrogen;
    public double activity;
    public double poolTemp = 20.0;

    public Containment(BlockPos owner) {
        this.owner = owner.immutable();
    }

    /** Whether the last scan found the containment sealed. */
    public boolean sealed() {
        return this.status == Status.SEALED;
    }

    /** The state found by the last scan. */
    public Status status() {
        return this.status;
    }

    /** The first breaching cell found by the last scan, if any. */
    public @Nullable BlockPos breach() {
        return this.breach;
    }

    /** Number of air or non-colliding cells found by the last scan. */
    public int airVolume() {
        return this.air;
    }

    /** Total cells inside the containment. */
    public int volume() {
        return this.cells.size();
    }

    /** Water source blocks found by the last scan. */
    public int poolBlocks() {
        return this.pool;
    }

    /** Hydrogen recombiners in the cell. */
    public List<BlockPos> recombiners() {
        return this.recombiners;
    }

    /** Whether something in the cell starts a hydrogen burn on contact. */
    public boolean hasIgniter() {
        return this.igniter;
    }

    /** Whether the position lies inside the sealed cell. */
    public boolean contains(BlockPos pos) {
        return this.cells.contains(pos.asLong());
    }

    /** Hydrogen as a percentage of the air volume. */
    public double hydrogenPercent() {
        // Each air cell holds 1000 hydrogen units. For example, 2500 hydrogen in 50 air cells is
        // 2500 / 50000 * 100 = 5%. With no air, the result is 0 rather than a division by zero.
        return this.air > 0 ? this.hydrogen / (this.air * 1000.0) * 100.0 : 0.0;
    }

    /**
     * Re-scans the cell from the boundary of the box between {@code min} and {@code max}, bounded by
     * {@code maxVolume} cells. Cells and recombiners are only kept when the result is sealed.
     */
    public void scan(Level level, BlockPos min, BlockPos max, int maxVolume) {
        LongOpenHashSet seen = new LongOpenHashSet();
        LongOpenHashSet found = new LongOpenHashSet();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        List<BlockPos> recombinersFound = new ArrayList<>();
        int airFound = 0;
        int poolFound = 0;
        boolean igniterFound = false;
        Status result = Status.SEALED;
        BlockPos firstBreach = null;

        // Every cell of the box counts as visited; the flood starts from the box's boundary cells.
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            seen.add(pos.asLong());
        }
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            boolean edge = pos.getX() == min.getX()
                || pos.getX() == max.getX()
                || pos.getY() == min.getY()
                || pos.getY() == max.getY()
                || pos.getZ() == min.getZ()
                || pos.getZ() == max.getZ();
            if (edge) {
                // betweenClosed reuses one mutable position, so each queued copy must be
                // immutable.
                queue.add(pos.immutable());
            }
        }

        // This position is reused for every neighbour; anything stored must take next.immutable().
        BlockPos.MutableBlockPos next = new BlockPos.MutableBlockPos();
        outer:
        while (!queue.isEmpty()) {
            BlockPos at = queue.poll();
            for (Direction direction : Direction.values()) {
                next.setWithOffset(at, direction);
                long key = next.asLong();
                if (seen.contains(key)) {
                    continue;
                }
                // A position is marked before it is classified. A sealing block is therefore
                // judged once, from whichever direction first reached it, and a liner's backing is
                // checked only along that direction.
                seen.add(key);

                // An unloaded position ends the scan at once and overrides any earlier UNLINED or
                // HATCH_OPEN result and breach.
                if (!level.isLoaded(next)) {
                    result = Status.UNLOADED;
                    firstBreach = next.immutable();
                    break outer;
                }
                BlockState state = level.getBlockState(next);
                Seal seal = classify(level, next, state, direction);
                if (seal == Seal.SEALS) {
                    continue;
                }
                // Only the first breach is recorded. The flood keeps going past it, so an overrun
                // afterwards leaves the earlier status in place.
                if (seal == Seal.UNLINED && result == Status.SEALED) {
                    result = Status.UNLINED;
                    firstBreach = next.immutable();
                } else if (seal == Seal.OPEN_HATCH && result == Status.SEALED) {
                    result = Status.HATCH_OPEN;
                    firstBreach = next.immutable();
                }
                found.add(key);
                // The check runs after the add, so up to maxVolume cells are allowed and cell
                // maxVolume + 1 trips it. With maxVolume 0, the first passing cell trips it.
                if (found.size() > maxVolume) {
                    if (result == Status.SEALED) {
                        result = Status.OPEN;
                        firstBreach = next.immutable();
                    }
                    break outer;
                }

                FluidState fluid = state.getFluidState();
                // A water source counts as pool and not as air, even when it has no collision
                // shape.
                if (fluid.is(Fluids.WATER) && fluid.isSource()) {
                    poolFound++;
                } else if (state.isAir() || state.getCollisionShape(level, next).isEmpty()) {
                    airFound++;
                }
                if (state.is(ModBlocks.HYDROGEN_RECOMBINER.get())) {
                    recombinersFound.add(next.immutable());
                }
                // Igniters are picked up in every passing cell, including unlined or hatch cells.
                igniterFound |= ignites(state);
                queue.add(next.immutable());
            }
        }

        // Only a sealed scan keeps its cells, recombiners and igniter.
        boolean ok = result == Status.SEALED;
        // Air and pool counts are kept even when the scan is not sealed. Cells, recombiners and
        // the igniter flag are cleared instead.
        this.cells = ok ? found : new LongOpenHashSet();
        this.air = airFound;
        this.pool = poolFound;
        // This is the same list instance that recombiners() returns, so callers holding it see it
        // emptied and refilled.
        this.recombiners.clear();
        if (ok) {
            this.recombiners.addAll(recombinersFound);
        }
        this.igniter = ok && igniterFound;
        this.status = result;
        this.breach = firstBreach;
    }

    private enum Seal {
        /** Part of the barrier: a backed liner, the dome, a penetration, or a shut airlock or hatch — flood stops. */
        SEALS,
        /** Anything else, including an open airlock — the flood passes. */
        PASSES,
        /** A liner without backing, or bare containment concrete — the flood passes, reported. */
        UNLINED,
        /** An open equipment hatch — the flood passes, reported. */
        OPEN_HATCH
    }

    /**
     * The crossing direction is the flood's step into pos, so pos.relative(crossing) is the next
     * block further out.
     */
    private static Seal classify(Level level, BlockPos pos, BlockState state, Direction crossing) {
        if (state.is(ModBlocks.STEEL_LINER.get())) {
            // A liner only seals when the block behind it, along the crossing direction, backs it.
            BlockState behind = level.getBlockState(pos.relative(crossing));
            return behind.is(ModBlocks.CONTAINMENT_CONCRETE.get())
                || behind.is(ModBlocks.CONTAINMENT_DOME.get())
                || behind.is(ModBlocks.STEEL_LINER.get())
                ? Seal.SEALS
                : Seal.UNLINED;
        }
        // Dome and penetration blocks seal without needing any backing.
        if (state.is(ModBlocks.CONTAINMENT_DOME.get()) || state.is(ModBlocks.PENETRATION.get())) {
            return Seal.SEALS;
        }
        if (state.is(ModBlocks.AIRLOCK.get())) {
            // This reads DoorBlock.OPEN, so every airlock state must carry that property.
            return state.getValue(DoorBlock.OPEN) ? Seal.PASSES : Seal.SEALS;
        }
        if (state.is(ModBlocks.EQUIPMENT_HATCH.get())) {
            return state.getValue(EquipmentHatchBlock.OPEN) ? Seal.OPEN_HATCH : Seal.SEALS;
        }
        // When the flood reaches bare concrete, nothing lines it on the side the flood came from.
        if (state.is(ModBlocks.CONTAINMENT_CONCRETE.get())) {
            return Seal.UNLINED;
        }
        return Seal.PASSES;
    }

    /** Whether a block in the cell can ignite hydrogen. */
    public static boolean ignites(BlockState state) {
        if (state.is(ModBlockTags.HYDROGEN_IGNITERS) || state.is(ModBlocks.CORIUM.get())) {
            return true;
        }
        // This covers any block whose LIT property is true, such as a lit furnace or campfire.
        return state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE) || state.is(Blocks.LAVA)
            || state.hasProperty(BlockStateProperties.LIT) && state.getValue(BlockStateProperties.LIT);
    }
}

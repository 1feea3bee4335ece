package net.torrorel.arcforge.blockentity.storage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import net.torrorel.arcforge.block.storage.ItemReservoirBlock;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.transfer.item.FilteredItemHandler;

import org.jspecify.annotations.Nullable;

/**
 * The shared inventory of one item reservoir component: a flat slot list spread over its members in a stable, position-based order, so item transfer
 * and comparators address the group rather than any single block entity.
 */
public final class ItemReservoirStore {
    /** Upper bound on the number of blocks a component search collects. */
    private static final int SEARCH_LIMIT = 4096;

    /** The members sharing this inventory, in the canonical slot order (see {@link #build}). */
    private final List<ItemReservoirBlockEntity> members;

    /** The valid component's exact box shape, or {@code null} when the group is unformed. */
    private final @Nullable Box box;

    /**
     * min and max are inclusive corners, so size counts both ends. For example, x from 2 to 4
     * gives 3.
     */
    public record Box(BlockPos min, BlockPos max, Direction.Axis axis) {
        public int size(Direction.Axis of) {
            return max.get(of) - min.get(of) + 1;
        }

        public int volume() {
            return size(Direction.Axis.X) * size(Direction.Axis.Y) * size(Direction.Axis.Z);
        }

        /** "WxHxL" in natural dimensions: length along the axis, the two widths transversely. */
        public String describe() {
            // a and b are the two axes other than the length axis. For example, a box 3 long on X,
            // 2 tall and 1 deep in Z describes as "1×2×3".
            Direction.Axis a = axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X, b = axis == Direction.Axis.Y ? Direction.Axis.Z : Direction.Axis.Y;
            return size(a) + "×" + size(b) + "×" + size(axis);
        }
    }

    /** The group's capability handle — one item inventory shared by every member. */
    private final ResourceHandler<ItemResource> handler = new Handler();

    private boolean valid = true;

    private long tickedAt = Long.MIN_VALUE;
    private int comparatorSignal = -1;

    private ItemReservoirStore(List<ItemReservoirBlockEntity> members, @Nullable Box box) {
        this.members = members;
        this.box = box;
    }

    /**
     * The exact-fill box rule: the blocks must fill their bounding box completely, no width may exceed {@code itemReservoirMaxWidth}, and the length may be
     * at most {@code itemReservoirLengthRatio} times the widest width.
     */
    public static @Nullable Box validBox(Set<BlockPos> blocks) {
        if (blocks.isEmpty()) {
            return null;
        }
        int[] mn = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE}, mx = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (BlockPos p : blocks) {
            int[] c = {p.getX(), p.getY(), p.getZ()};
            for (int i = 0; i < 3; i++) {
                mn[i] = Math.min(mn[i], c[i]);
                mx[i] = Math.max(mx[i], c[i]);
            }
        }
        int[] size = {mx[0] - mn[0] + 1, mx[1] - mn[1] + 1, mx[2] - mn[2] + 1};
        // The long product cannot overflow for widely spread positions. Because the set holds each
        // position once, the counts match only when every position in the bounding box is present,
        // so a 2×2×2 box with 7 blocks fails.
        if ((long) size[0] * size[1] * size[2] != blocks.size()) {
            return null; // not an exact-fill box
        }
        Direction.Axis length = lengthAxis(size);
        int widest = 0, maxWidth = ArcforgeConfig.ITEM_RESERVOIR_MAX_WIDTH.getAsInt();
        for (Direction.Axis a : Direction.Axis.values()) {
            if (a == length) {
                continue;
            }
            if (size[a.ordinal()] > maxWidth) {
                return null; // too wide
            }
            widest = Math.max(widest, size[a.ordinal()]);
        }
        // For example, with a length ratio of 4 and widths 2 and 3, the length may be at most 12.
        if (size[length.ordinal()] > ArcforgeConfig.ITEM_RESERVOIR_LENGTH_RATIO.getAsInt() * widest) {
            return null; // too long
        }
        return new Box(new BlockPos(mn[0], mn[1], mn[2]), new BlockPos(mx[0], mx[1], mx[2]), length);
    }

    /** The size's strictly-largest axis; ties favour Y, then X. */
    public static Direction.Axis lengthAxis(int[] size) {
        // A later axis replaces the current one only when strictly larger, and Z is checked after
        // X. So a cube keeps Y, and size {3,2,3} picks X.
        Direction.Axis best = Direction.Axis.Y;
        for (Direction.Axis a : new Direction.Axis[] {Direction.Axis.X, Direction.Axis.Z}) {
            if (size[a.ordinal()] > size[best.ordinal()]) {
                best = a;
            }
        }
        return best;
    }

    /**
     * Breadth-first search over loaded, face-adjacent blocks of {@code block} (only formed ones when {@code formedOnly}); expansion stops once
     * {@code limit} positions have been found.
     */
    static Set<BlockPos> component(BlockGetter level, BlockPos seed, Block block, int limit, boolean formedOnly) {
        Set<BlockPos> found = new LinkedHashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        found.add(seed.immutable());
        queue.add(seed.immutable());
        // The limit is checked only before each expansion, and one expansion can add six
        // positions, so the result may hold up to limit + 5 entries.
        while (!queue.isEmpty() && found.size() < limit) {
            BlockPos pos = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos next = pos.relative(d);
                // Unloaded neighbours are skipped only when a full Level is given, which cuts a
                // component at unloaded chunks. A plain BlockGetter is read everywhere.
                if (found.contains(next) || level instanceof Level l && !l.isLoaded(next)) {
                    continue;
                }
                BlockState state = level.getBlockState(next);
                if (!state.is(block) || formedOnly && !state.getValue(ItemReservoirBlock.FORMED)) {
                    continue;
                }
                found.add(next);
                queue.add(next);
            }
        }
        return found;
    }

    /**
     * Re-evaluates every component touching {@code pos} through the box rule.  Blocks in a qualifying box are marked formed with the box's axis; everything
     * else, including components that reach the search limit, is unformed.  Every member then drops its current store.
     */
    public static void update(Level level, BlockPos pos, Block block) {
        // Placing or breaking at pos can touch up to six separate components, so pos and its six
        // neighbours are all seeds. The done set makes each component run only once.
        Set<BlockPos> done = new HashSet<>();
        List<BlockPos> seeds = new ArrayList<>();
        seeds.add(pos);
        for (Direction d : Direction.values()) {
            seeds.add(pos.relative(d));
        }
        for (BlockPos seed : seeds) {
            if (done.contains(seed) || !level.getBlockState(seed).is(block)) {
                continue;
            }
            Set<BlockPos> component = component(level, seed, block, SEARCH_LIMIT, false);
            done.addAll(component);
            // A component that reaches the search limit is unformed without testing the box rule.
            Box box = component.size() < SEARCH_LIMIT ? validBox(component) : null;
            for (BlockPos c : component) {
                BlockState old = level.getBlockState(c);
                // Unformed blocks get Y as their axis. Block states are shared instances, so the
                // identity comparison detects a real change.
                BlockState state = old.setValue(ItemReservoirBlock.FORMED, box != null).setValue(ItemReservoirBlock.AXIS, box != null ? box.axis() : Direction.Axis.Y);
                if (state != old) {
                    level.setBlock(c, state, Block.UPDATE_CLIENTS);
                }
                if (level.getBlockEntity(c) instanceof ItemReservoirBlockEntity be) {
                    // Every member of the re-evaluated component drops its store, even when its
                    // block state did not change.
                    be.dropStore();
                }
            }
        }
    }

    /**
     * Builds the store around {@code seed} from the formed members of its component.  Without a level, for an unformed seed, when the component is not a
     * valid box, or when any member block entity is missing or removed, the store holds the seed alone.
     */
    static ItemReservoirStore build(@Nullable Level level, ItemReservoirBlockEntity seed) {
        List<ItemReservoirBlockEntity> members = new ArrayList<>();
        Box box = null;
        BlockState state = seed.getBlockState();
        if (level != null && state.getBlock() instanceof ItemReservoirBlock && state.getValue(ItemReservoirBlock.FORMED)) {
            Set<BlockPos> component = component(level, seed.getBlockPos(), state.getBlock(), SEARCH_LIMIT, true);
            box = validBox(component);
            if (box != null) {
                for (BlockPos c : component) {
                    if (level.getBlockEntity(c) instanceof ItemReservoirBlockEntity be && !be.isRemoved()) {
                        members.add(be);
                    }
                }
                // A missing or removed block entity makes the group fall back to a seed-only
                // store, so no group is left with gaps in its slots.
                if (members.size() != component.size()) {
                    members.clear();
                    box = null;
                }
            }
        }
        if (members.isEmpty()) {
            members.add(seed);
        }
        Direction.Axis axis = box != null ? box.axis() : Direction.Axis.Y;
        // The canonical order owns slots 0..size-1: by position along the axis, then Y, X and Z, so it follows world geometry rather than build order.
        members.sort(Comparator.<ItemReservoirBlockEntity> comparingInt(be -> be.getBlockPos().get(axis)).thenComparingInt(be -> be.getBlockPos().getY())
                .thenComparingInt(be -> be.getBlockPos().getX()).thenComparingInt(be -> be.getBlockPos().getZ()));
        // The member list is immutable after build, and every member joins this one instance.
        ItemReservoirStore store = new ItemReservoirStore(List.copyOf(members), box);
        for (ItemReservoirBlockEntity be : store.members) {
            be.joinStore(store);
        }
        return store;
    }

    public boolean isValid() {
        return valid;
    }

    void invalidate() {
        valid = false;
    }

    public List<ItemReservoirBlockEntity> members() {
        return members;
    }

    public @Nullable Box box() {
        return box;
    }

    /** The component's block count. */
    public int blocks() {
        return members.size();
    }

    public ResourceHandler<ItemResource> handler() {
        return handler;
    }

    /** Total slot count across all members. */
    public int slots() {
        int n = 0;
        for (ItemReservoirBlockEntity be : members) {
            n += be.items().size();
        }
        return n;
    }

    /** Slot {@code i}'s stack (empty past the end), read from whichever member owns the slot. */
    public ItemStack getStack(int i) {
        // Slots count on through members in canonical order. For example, with 9 slots per member,
        // slot 20 is the third member's local slot 2.
        for (ItemReservoirBlockEntity be : members) {
            FilteredItemHandler items = be.items();
            if (i < items.size()) {
                return items.getStack(i);
            }
            i -= items.size();
        }
        return ItemStack.EMPTY;
    }

    /** Overwrites slot {@code i}, forwarding to whichever member owns the slot; out-of-range is a silent no-op. */
    public void set(int i, ItemResource resource, int amount) {
        for (ItemReservoirBlockEntity be : members) {
            FilteredItemHandler items = be.items();
            if (i < items.size()) {
                items.set(i, resource, amount);
                return;
            }
            i -= items.size();
        }
    }

    /**
     * Vanilla container fullness across the whole shared inventory, 0-15, so the comparator reads the group, not whichever member the neighbour happens
     * to touch.
     */
    public int comparatorSignal() {
        // Each occupied slot adds count / max stack size. For example, 27 full stacks over 54
        // slots average 0.5.
        float fullness = 0;
        int slots = 0;
        boolean occupied = false;
        for (ItemReservoirBlockEntity be : members) {
            FilteredItemHandler items = be.items();
            for (int i = 0; i < items.size(); i++) {
                ItemStack stack = items.getStack(i);
                if (!stack.isEmpty()) {
                    fullness += (float) stack.getCount() / stack.getMaxStackSize();
                    occupied = true;
                }
            }
            slots += items.size();
        }
        // When there are no slots, this returns 0 before the division can run.
        if (!occupied || slots == 0) {
            return 0;
        }
        return Mth.lerpDiscrete(fullness / slots, 0, 15);
    }

    /** Total fullness fraction (0.0-1.0) across the whole shared inventory. */
    public float fullness() {
        float f = 0;
        int slots = 0;
        for (ItemReservoirBlockEntity be : members) {
            FilteredItemHandler items = be.items();
            for (int i = 0; i < items.size(); i++) {
                ItemStack stack = items.getStack(i);
                if (!stack.isEmpty()) {
                    f += (float) stack.getCount() / stack.getMaxStackSize();
                }
            }
            slots += items.size();
        }
        return slots == 0 ? 0f : f / slots;
    }

    /**
     * Recomputes the comparator signal at most once per game tick and, when it changed, notifies the neighbours of every member that is not removed.
     */
    void tick(ServerLevel level) {
        // Several members may call tick in the same game tick; only the first one recomputes. The
        // signal starts at -1, so the first computation always notifies neighbours.
        if (tickedAt == level.getGameTime()) {
            return;
        }
        tickedAt = level.getGameTime();
        int signal = comparatorSignal();
        if (signal != comparatorSignal) {
            comparatorSignal = signal;
            for (ItemReservoirBlockEntity be : members) {
                if (!be.isRemoved()) {
                    level.updateNeighbourForOutputSignal(be.getBlockPos(), be.getBlockState().getBlock());
                }
            }
        }
    }

    /**
     * The group's capability handle: every slot event forwards to the member owning the slot.  Events against a removed member's slots refuse (zero)
     * rather than crash.
     */
    private final class Handler implements ResourceHandler<ItemResource> {
        @Override
        public int size() {
            // The count includes slots of removed members, so slot numbers stay fixed while such
            // slots refuse.
            return slots();
        }

        /** The member owning {@code slot}, with {@code slot} rewritten to be member-local; null when that member was removed. */
        private @Nullable FilteredItemHandler owner(int[] slot) {
            for (ItemReservoirBlockEntity be : members) {
                FilteredItemHandler items = be.items();
                if (slot[0] < items.size()) {
                    // A removed member returns null rather than passing to the next member, which
                    // would shift every later slot.
                    return be.isRemoved() ? null : items;
                }
                slot[0] -= items.size();
            }
            return null;
        }

        @Override
        public ItemResource getResource(int slot) {
            int[] local = {slot};
            FilteredItemHandler items = owner(local);
            return items != null ? items.getResource(local[0]) : ItemResource.EMPTY;
        }

        @Override
        public long getAmountAsLong(int slot) {
            int[] local = {slot};
            FilteredItemHandler items = owner(local);
            return items != null ? items.getAmountAsLong(local[0]) : 0;
        }

        @Override
        public long getCapacityAsLong(int slot, ItemResource resource) {
            int[] local = {slot};
            FilteredItemHandler items = owner(local);
            return items != null ? items.getCapacityAsLong(local[0], resource) : 0;
        }

        @Override
        public boolean isValid(int slot, ItemResource resource) {
            int[] local = {slot};
            FilteredItemHandler items = owner(local);
            return items != null && items.isValid(local[0], resource);
        }

        @Override
        public int insert(int slot, ItemResource resource, int amount, TransactionContext transaction) {
            int[] local = {slot};
            FilteredItemHandler items = owner(local);
            return items != null ? items.insert(local[0], resource, amount, transaction) : 0;
        }

        @Override
        public int extract(int slot, ItemResource resource, int amount, TransactionContext transaction) {
            int[] local = {slot};
            FilteredItemHandler items = owner(local);
            return items != null ? items.extract(local[0], resource, amount, transaction) : 0;
        }
    }
}

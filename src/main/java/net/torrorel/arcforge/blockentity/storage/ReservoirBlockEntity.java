/*
 * Keeps one block's share of a reservoir and joins it with the face-joined blocks of the same
 * block into a group that acts as one tank. Group.find walks loaded neighbours breadth-first and
 * hands every member the same cached Group object. That object stays in use until forgetGroup
 * clears its flag or a member is removed; the next getGroup call then rebuilds it. GroupHandler
 * reads the group through getGroup on every call, so any member's handler sees the same contents:
 * amounts are summed, capacity is members times one share, and spread moves fluid in equal parts
 * round by round, all inside the caller's transaction.
 */
package net.torrorel.arcforge.blockentity.storage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import net.torrorel.arcforge.block.storage.ReservoirBlock;
import net.torrorel.arcforge.conduit.ConduitConnectable;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;

import org.jspecify.annotations.Nullable;

/**
 * One block of a Fluid or Gas Reservoir. Each block keeps its own share; the face-joined blocks of its kind form a group
 * whose handler fills and drains the shares together (gas evenly, liquid layer by layer from the bottom).
 */
public class ReservoirBlockEntity extends BlockEntity implements ConduitConnectable {
    /** Bound on a group's size. */
    private static final int GROUP_LIMIT = 4096;

    /**
     * Taken from the block at construction; it fixes the share's capacity, the filter, the conduit
     * type and whether filling goes by layers.
     */
    private final ReservoirKind kind;
    /**
     * This block's own share; only it is saved, loaded and put on the item, while the group view
     * is computed from all members' shares.
     */
    private final FilteredFluidTank tank;
    /**
     * Each member has its own handler instance, but all of them act on the group found through
     * getGroup, so they give the same answers.
     */
    private final ResourceHandler<FluidResource> handler = new GroupHandler();
    /**
     * Null until first asked for; the same Group object is shared by every member it lists.
     */
    private @Nullable Group group;

    public ReservoirBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.RESERVOIR.get(), pos, state);
        // A state whose block is not a ReservoirBlock falls back to the fluid kind.
        this.kind = state.getBlock() instanceof ReservoirBlock block ? block.getKind() : ReservoirKind.FLUID;
        this.tank = new FilteredFluidTank(kind.capacity(), kind::accepts, this::setChanged);
    }

    /** The group's shared handler, reachable from any member. */
    public ResourceHandler<FluidResource> getFluidHandler() {
        return handler;
    }

    /** This block's own share, in mB. */
    public int ownAmount() {
        return tank.getAmount();
    }

    /** The members of this block's group, this one included. */
    public List<ReservoirBlockEntity> getGroup() {
        // Rebuilds when nothing is cached, when some member called forgetGroup, or when one of the
        // cached members has been removed.
        if (group == null || !group.isValid()) {
            group = Group.find(this);
        }
        return group.members;
    }

    /** Drops the cached group of this block and of every member that shares it. */
    public void forgetGroup() {
        // Clearing the shared flag reaches every member still holding this Group; each one
        // rebuilds on its next getGroup call, not now.
        if (group != null) {
            group.valid = false;
            group = null;
        }
    }

    /** {@code 15 × stored / capacity} over the whole group. */
    public int getComparatorSignal() {
        // Assumes every member has this block's share capacity, as all are of one block. Example:
        // 3 members of 1,000 mB holding 1,500 mB in all give 15 × 1,500 / 3,000 = 7 after integer
        // division. Long math keeps 15 × amount from overflowing an int, and the zero check guards
        // the division.
        long capacity = (long) getGroup().size() * tank.getCapacity();
        return capacity <= 0 ? 0 : (int) (15L * handler.getAmountAsLong(0) / capacity);
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        // Every side takes conduits of the kind's type as input only; other conduit types do not
        // connect.
        return type == kind.conduitType() ? ConnectionMode.INPUT : ConnectionMode.NONE;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Only this block's share is stored; the group is not saved and is found again from the
        // world when next asked for.
        tank.deserialize(input.childOrEmpty("tank"));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        tank.serialize(output.child("tank"));
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        FluidStack share = components.getOrDefault(ModDataComponents.FLUID_CONTENTS.get(), SimpleFluidContent.EMPTY).copy();
        // The item's share is clamped to one share's capacity, so a component holding more than
        // that fills the tank to capacity and the excess is not kept.
        tank.set(0, FluidResource.of(share), Math.min(share.getAmount(), tank.getCapacity()));
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Stores only this block's share, the same value applyImplicitComponents reads back.
        components.set(ModDataComponents.FLUID_CONTENTS.get(), SimpleFluidContent.copyOf(tank.getFluid()));
    }

    /** The face-joined members of one kind, sharing one cached list. */
    private static final class Group {
        /**
         * An unmodifiable copy, so a built group's member list never changes; a changed structure
         * needs a new Group.
         */
        final List<ReservoirBlockEntity> members;
        /**
         * Cleared by forgetGroup, or by a later find that takes over one of the members.
         */
        boolean valid = true;

        private Group(List<ReservoirBlockEntity> members) {
            this.members = members;
        }

        boolean isValid() {
            if (!valid) {
                return false;
            }
            for (ReservoirBlockEntity member : members) {
                // A removed member means the structure changed, so the caller rebuilds.
                if (member.isRemoved()) {
                    return false;
                }
            }
            return true;
        }

        /** Breadth-first over loaded face-joined blocks of the seed's block; every member joins the result. */
        static Group find(ReservoirBlockEntity seed) {
            List<ReservoirBlockEntity> members = new ArrayList<>();
            // The seed is always the first member of a list built here.
            members.add(seed);
            // Without a level the group is the seed alone.
            if (seed.level != null) {
                Set<BlockPos> seen = new HashSet<>();
                Deque<BlockPos> queue = new ArrayDeque<>();
                seen.add(seed.worldPosition);
                queue.add(seed.worldPosition);
                // The bound is checked once per dequeued position, and one position can add up to
                // six neighbours, so a group can end a few members above GROUP_LIMIT.
                while (!queue.isEmpty() && members.size() < GROUP_LIMIT) {
                    BlockPos pos = queue.poll();
                    for (Direction direction : Direction.values()) {
                        BlockPos next = pos.relative(direction);
                        // seen.add runs first, so each position is tested once even when it fails
                        // the later checks; unloaded positions are skipped without reading them,
                        // and only the seed's exact block holding a reservoir entity joins.
                        if (seen.add(next) && seed.level.isLoaded(next)
                                && seed.level.getBlockState(next).is(seed.getBlockState().getBlock())
                                && seed.level.getBlockEntity(next) instanceof ReservoirBlockEntity member) {
                            members.add(member);
                            queue.add(next);
                        }
                    }
                }
            }
            Group group = new Group(List.copyOf(members));
            // Invalidating each member's old group makes members left out of this one, such as
            // blocks cut off by a broken block, rebuild on their next call instead of keeping the
            // old list.
            for (ReservoirBlockEntity member : members) {
                if (member.group != null) {
                    member.group.valid = false;
                }
                member.group = group;
            }
            return group;
        }
    }

    /** The group's contents as one tank: the members' shares summed. */
    private final class GroupHandler implements ResourceHandler<FluidResource> {
        @Override
        public int size() {
            // The whole group is shown as a single slot.
            return 1;
        }

        @Override
        public FluidResource getResource(int index) {
            // The group holds one resource, so the first member with any amount names it; an empty
            // group reports EMPTY.
            for (ReservoirBlockEntity member : getGroup()) {
                if (member.tank.getAmount() > 0) {
                    return member.tank.getResource(0);
                }
            }
            return FluidResource.EMPTY;
        }

        @Override
        public long getAmountAsLong(int index) {
            // Summed as a long, since the group's total can exceed an int.
            long amount = 0;
            for (ReservoirBlockEntity member : getGroup()) {
                amount += member.tank.getAmount();
            }
            return amount;
        }

        @Override
        public long getCapacityAsLong(int index, FluidResource resource) {
            // Same assumption as the comparator signal: every member's share has this block's
            // capacity.
            return (long) getGroup().size() * tank.getCapacity();
        }

        @Override
        public boolean isValid(int index, FluidResource resource) {
            return kind.accepts(resource);
        }

        @Override
        public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
            FluidResource held = getResource(0);
            // Refuses a resource that differs from what the group holds, so members never hold two
            // fluids; spread itself does not compare resources when filling.
            if (index != 0 || amount <= 0 || !kind.accepts(resource) || !held.isEmpty() && !held.equals(resource)) {
                return 0;
            }
            return spread(resource, amount, transaction, true);
        }

        @Override
        public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
            // Unlike insert there is no check against the held resource; spread drains only
            // members whose share holds exactly this resource, so a mismatch moves nothing.
            if (index != 0 || amount <= 0 || resource.isEmpty()) {
                return 0;
            }
            return spread(resource, amount, transaction, false);
        }

        /**
         * Shares the amount out in equal parts over the members that can still move it: gas over all of them, liquid over
         * the lowest layer with room when filling and the highest holding layer when draining.
         */
        private int spread(FluidResource resource, int amount, TransactionContext transaction, boolean fill) {
            int moved = 0;
            while (moved < amount) {
                // Rebuilt every round, since members fill up or run dry between rounds.
                List<ReservoirBlockEntity> open = new ArrayList<>();
                for (ReservoirBlockEntity member : getGroup()) {
                    if (fill ? member.tank.getSpace() > 0 : resource.equals(member.tank.getResource(0))) {
                        open.add(member);
                    }
                }
                // Liquid keeps only one height: the lowest open row when filling, the highest when
                // draining. In a two-high group the bottom row takes every insert until full, and
                // the next round moves on to the upper row.
                if (kind.layered() && !open.isEmpty()) {
                    Comparator<ReservoirBlockEntity> byHeight = Comparator.comparingInt(member -> member.worldPosition.getY());
                    int layer = (fill ? open.stream().min(byHeight) : open.stream().max(byHeight)).orElseThrow().worldPosition.getY();
                    open.removeIf(member -> member.worldPosition.getY() != layer);
                }
                if (open.isEmpty()) {
                    break;
                }
                // Equal parts of what is left, at least 1. Example: 1,000 mB over 3 members gives
                // parts of 333 and moves 999; the next round has 1 left, part max(1, 0) = 1, and
                // the first member takes it.
                int part = Math.max(1, (amount - moved) / open.size());
                int round = 0;
                for (ReservoirBlockEntity member : open) {
                    // Caps each member at what is still owed in this round, so a part of 1 with
                    // fewer mB left than members stops early.
                    int want = Math.min(part, amount - moved - round);
                    if (want <= 0) {
                        break;
                    }
                    // Every member's tank uses the caller's transaction, so aborting it rolls back
                    // the whole spread.
                    round += fill ? member.tank.insert(0, resource, want, transaction)
                            : member.tank.extract(0, resource, want, transaction);
                }
                // No member took or gave anything, for example because all were filtered out or at
                // their limit, so stop rather than loop forever.
                if (round == 0) {
                    break;
                }
                moved += round;
            }
            return moved;
        }
    }
}

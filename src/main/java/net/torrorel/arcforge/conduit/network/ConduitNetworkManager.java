package net.torrorel.arcforge.conduit.network;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.block.conduit.ConduitBlock;
import net.torrorel.arcforge.conduit.ConnectionMode;

/**
 * The conduit networks of one level. Changes only mark positions; networks are (re)built from
 * the conduits in the level the next time they are asked for.
 */
public final class ConduitNetworkManager {
    private static final Map<ServerLevel, ConduitNetworkManager> MANAGERS = new WeakHashMap<>();

    /** Weak, as the map's key is, so the manager keeps no unloaded level alive. */
    private final WeakReference<ServerLevel> level;
    private final Map<BlockPos, ConduitNetwork<?>> byPos = new HashMap<>();
    private final Set<ConduitNetwork<?>> networks = new LinkedHashSet<>();
    /** Positions whose network must be found again. */
    private final Set<BlockPos> pending = new LinkedHashSet<>();

    private ConduitNetworkManager(ServerLevel level) {
        this.level = new WeakReference<>(level);
    }

    public static synchronized ConduitNetworkManager get(ServerLevel level) {
        return MANAGERS.computeIfAbsent(level, ConduitNetworkManager::new);
    }

    /** The loaded networks of this level. */
    public Collection<ConduitNetwork<?>> getNetworks() {
        resolve();
        return Collections.unmodifiableSet(networks);
    }

    /** A conduit at or next to {@code pos} was placed, changed, removed, loaded or unloaded. */
    public void changed(BlockPos pos) {
        drop(pos);
        for (Direction side : Direction.values()) drop(pos.relative(side));
    }

    /** Ticks the network of the conduit at {@code pos}, once per game tick. */
    public void tick(BlockPos pos) {
        resolve();
        ConduitNetwork<?> network = byPos.get(pos);
        if (network != null) network.tick(level.get());
    }

    private void drop(BlockPos pos) {
        pending.add(pos.immutable());
        ConduitNetwork<?> network = byPos.get(pos);
        if (network != null) {
            networks.remove(network);
            for (BlockPos member : network.getMembers()) {
                byPos.remove(member);
                pending.add(member);
            }
        }
    }

    private void resolve() {
        ServerLevel level = this.level.get();
        while (!pending.isEmpty()) {
            BlockPos start = pending.iterator().next();
            pending.remove(start);
            if (byPos.containsKey(start) || !level.isLoaded(start)
                    || !(level.getBlockState(start).getBlock() instanceof ConduitBlock conduit)) {
                continue;
            }
            ConduitNetwork<?> network = ConduitNetwork.create(level, conduit.getConduitType(), walk(start));
            networks.add(network);
            for (BlockPos member : network.getMembers()) byPos.put(member, network);
        }
    }

    /** The conduits joined to {@code start} by pipes on both sides, breadth first. */
    private List<BlockPos> walk(BlockPos start) {
        ServerLevel level = this.level.get();
        List<BlockPos> members = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        seen.add(start);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            members.add(pos);
            pending.remove(pos);
            BlockState state = level.getBlockState(pos);
            for (Direction side : Direction.values()) {
                BlockPos next = pos.relative(side);
                if (ConduitBlock.mode(state, side) == ConnectionMode.PIPE && !seen.contains(next)
                        && level.isLoaded(next) && joins(level.getBlockState(next), side.getOpposite())) {
                    seen.add(next);
                    queue.add(next);
                }
            }
        }
        return members;
    }

    private static boolean joins(BlockState state, Direction back) {
        return state.getBlock() instanceof ConduitBlock && ConduitBlock.mode(state, back) == ConnectionMode.PIPE;
    }
}

package net.torrorel.arcforge.nuclear;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.nuclear.safety.Containment;
import net.torrorel.arcforge.registry.ModBlocks;

/** The booted server for the nuclear tests, their players, and a lined containment cube with a two-door airlock. */
final class NuclearSite {
    static final MinecraftServer SERVER = StandInHost.boot(false);
    static final ServerLevel LEVEL = SERVER.overworld();
    private static final List<ServerPlayer> PLAYERS = new ArrayList<>();

    private NuclearSite() {
    }

    /** A spot of its own for each test, 64 blocks apart on this area's stripe. */
    static BlockPos spot(int n) {
        return new BlockPos(30000 + 64 * n, 64, 30000);
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) SERVER.tickServer(() -> true);
    }

    /** Ticks until the game time is a multiple of {@code period}, so the next step runs on a fresh period. */
    static void tickTo(int period) {
        while (LEVEL.getGameTime() % period != 0) tick(1);
    }

    static void set(BlockPos pos, BlockState state) {
        LEVEL.setBlock(pos, state, Block.UPDATE_ALL);
    }

    /** Charges a block's energy buffer through its capability, as a cable would, up to {@code amount} FE. */
    static void charge(BlockPos pos, int amount) {
        EnergyHandler energy = LEVEL.getCapability(Capabilities.Energy.BLOCK, pos, null);
        for (int taken = 1, left = amount; taken > 0 && left > 0; left -= taken) {
            try (Transaction tx = Transaction.openRoot()) {
                taken = energy.insert(left, tx);
                tx.commit();
            }
        }
    }

    /** A survival player standing with its feet at {@code feet}, in the level until {@link #leave()}. */
    static ServerPlayer player(String name, BlockPos feet) {
        ServerPlayer player = new ServerPlayer(SERVER, LEVEL, name);
        player.snapTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
        LEVEL.addFreshEntity(player);
        PLAYERS.add(player);
        return player;
    }

    /** Takes the test's players out of the level, so other tests find it as they left it. */
    static void leave() {
        PLAYERS.forEach(ServerPlayer::discard);
        PLAYERS.clear();
        tick(1);
    }

    /**
     * A 7-cube of concrete lined with steel around a 3x3x3 room with stone at its centre, and an airlock of
     * two doors at x 3, y 2..3: the inner one in the liner (z 5), the outer one in the concrete (z 6).
     */
    static void containment(BlockPos min) {
        for (BlockPos pos : BlockPos.betweenClosed(min, min.offset(6, 6, 6))) {
            int x = pos.getX() - min.getX(), y = pos.getY() - min.getY(), z = pos.getZ() - min.getZ();
            int layer = Math.min(Math.min(Math.min(x, 6 - x), Math.min(z, 6 - z)), Math.min(y, 6 - y));
            set(pos, layer == 0 ? ModBlocks.CONTAINMENT_CONCRETE.get().defaultBlockState()
                    : layer == 1 ? ModBlocks.STEEL_LINER.get().defaultBlockState()
                    : x == 3 && y == 3 && z == 3 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
        }
        door(min.offset(3, 2, 5), false);
        door(min.offset(3, 2, 6), false);
    }

    /** An airlock door with its lower half at {@code lower}. */
    static void door(BlockPos lower, boolean open) {
        BlockState door = ModBlocks.AIRLOCK.get().defaultBlockState().setValue(DoorBlock.FACING, Direction.SOUTH)
                .setValue(DoorBlock.OPEN, open);
        set(lower, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        set(lower.above(), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
    }

    /** The containment around the stone at the room's centre, scanned as the reactor scans it. */
    static Containment scan(BlockPos min) {
        BlockPos vessel = min.offset(3, 3, 3);
        Containment containment = new Containment(vessel);
        containment.scan(LEVEL, vessel, vessel, 500);
        return containment;
    }
}

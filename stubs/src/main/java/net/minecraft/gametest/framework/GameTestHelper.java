// Stand-in for Minecraft's GameTestHelper: what a game test uses to act on its area of the level.
package net.minecraft.gametest.framework;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Acts on one running test. Positions are relative to the test's origin; the test has its own
 * stretch of the overworld, with room on every side and below.
 */
public class GameTestHelper {
    private static int mockPlayers;
    private final GameTestInfo info;

    public GameTestHelper(GameTestInfo info) {
        this.info = info;
    }

    public ServerLevel getLevel() {
        return info.getLevel();
    }

    public BlockPos absolutePos(BlockPos relative) {
        BlockPos origin = info.getOrigin();
        return new BlockPos(origin.getX() + relative.getX(), origin.getY() + relative.getY(),
                origin.getZ() + relative.getZ());
    }

    public BlockPos relativePos(BlockPos absolute) {
        BlockPos origin = info.getOrigin();
        return new BlockPos(absolute.getX() - origin.getX(), absolute.getY() - origin.getY(),
                absolute.getZ() - origin.getZ());
    }

    /** Places the block's default state with full updates. */
    public void setBlock(BlockPos relative, Block block) {
        setBlock(relative, block.defaultBlockState());
    }

    /** Places the state with full updates (neighbours and clients). */
    public void setBlock(BlockPos relative, BlockState state) {
        getLevel().setBlock(absolutePos(relative), state, Block.UPDATE_ALL);
    }

    public BlockState getBlockState(BlockPos relative) {
        return getLevel().getBlockState(absolutePos(relative));
    }

    /** The block entity at the position; fails the test when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos relative) {
        BlockEntity blockEntity = getLevel().getBlockEntity(absolutePos(relative));
        if (blockEntity == null) throw fail("Missing block entity at " + describe(relative));
        return (T) blockEntity;
    }

    /** The block entity at the position; fails the test when there is none or it is of another class. */
    public <T extends BlockEntity> T getBlockEntity(BlockPos relative, Class<T> type) {
        BlockEntity blockEntity = getLevel().getBlockEntity(absolutePos(relative));
        if (blockEntity == null) throw fail("Missing block entity at " + describe(relative));
        if (!type.isInstance(blockEntity)) {
            throw fail("Block entity at " + describe(relative) + " is a " + blockEntity.getClass().getSimpleName()
                    + ", not a " + type.getSimpleName());
        }
        return type.cast(blockEntity);
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw fail(message);
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) throw fail(message);
    }

    public void assertBlockPresent(Block block, BlockPos relative) {
        BlockState state = getBlockState(relative);
        if (!state.is(block)) throw fail("Expected " + block + " at " + describe(relative) + ", got " + state.getBlock());
    }

    public void assertBlockNotPresent(Block block, BlockPos relative) {
        if (getBlockState(relative).is(block)) throw fail("Did not expect " + block + " at " + describe(relative));
    }

    /** Fails the test: always throws (the return type lets callers write {@code throw helper.fail(...)}). */
    public GameTestAssertException fail(String message) {
        throw new GameTestAssertException(message);
    }

    /** Passes the test now. */
    public void succeed() {
        info.succeed();
    }

    /** A new sequence of timed steps, run as the level ticks. */
    public GameTestSequence startSequence() {
        GameTestSequence sequence = new GameTestSequence(info);
        info.addSequence(sequence);
        return sequence;
    }

    /** A creative server player standing at the test's origin, present in the level's player list. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerLevel level = getLevel();
        // Each mock player gets its own name, so its id (derived from the name) is new as well.
        ServerPlayer player = new ServerPlayer(level.getServer(), level, "test-mock-player-" + (++mockPlayers));
        player.setGameMode(GameType.CREATIVE);
        BlockPos at = absolutePos(BlockPos.ZERO);
        player.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        level.addFreshEntity(player);
        info.addEntity(player);
        return player;
    }

    /** Spawns an entity standing at the bottom centre of the block. */
    public <E extends Entity> E spawn(EntityType<E> type, BlockPos relative) {
        E entity = type.create(getLevel());
        BlockPos at = absolutePos(relative);
        entity.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        getLevel().addFreshEntity(entity);
        info.addEntity(entity);
        return entity;
    }

    /** The entities of the type within {@code radius} blocks of the block's box. */
    public <E extends Entity> List<E> getEntities(EntityType<E> type, BlockPos relative, double radius) {
        return getLevel().getEntities(type, new AABB(absolutePos(relative)).inflate(radius), entity -> !entity.isRemoved());
    }

    private String describe(BlockPos relative) {
        BlockPos absolute = absolutePos(relative);
        return relative.getX() + "," + relative.getY() + "," + relative.getZ()
                + " (absolute " + absolute.getX() + "," + absolute.getY() + "," + absolute.getZ() + ")";
    }
}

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

/** Acts on one running test; positions are relative to the test's origin. */
public class GameTestHelper {
    private static int mockPlayers;
    private final GameTestInfo info;

    GameTestHelper(GameTestInfo info) {
        this.info = info;
    }

    public ServerLevel getLevel() {
        return info.level;
    }

    public BlockPos absolutePos(BlockPos relative) {
        return info.origin.offset(relative);
    }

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

    /** The block entity at the position; fails the test when there is none or it is of another class. */
    public <T extends BlockEntity> T getBlockEntity(BlockPos relative, Class<T> type) {
        BlockEntity blockEntity = getLevel().getBlockEntity(absolutePos(relative));
        if (blockEntity == null) throw fail("Missing block entity at " + where(relative));
        if (!type.isInstance(blockEntity)) {
            throw fail("Block entity at " + where(relative) + " is a " + blockEntity.getClass().getSimpleName()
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
        if (!state.is(block)) throw fail("Expected " + block + " at " + where(relative) + ", got " + state.getBlock());
    }

    public void assertBlockNotPresent(Block block, BlockPos relative) {
        if (getBlockState(relative).is(block)) throw fail("Did not expect " + block + " at " + where(relative));
    }

    /** Fails the test: always throws (returned so callers may write {@code throw helper.fail(...)}). */
    public GameTestAssertException fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void succeed() {
        info.succeed();
    }

    public GameTestSequence startSequence() {
        GameTestSequence sequence = new GameTestSequence(info);
        info.sequences.add(sequence);
        return sequence;
    }

    /** A creative server player at the test's origin, in the level's player list; each with its own name and id. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer player = new ServerPlayer(getLevel().getServer(), getLevel(), "test-mock-player-" + (++mockPlayers));
        player.setGameMode(GameType.CREATIVE);
        return place(player, BlockPos.ZERO);
    }

    /** Spawns an entity at the bottom centre of the block. */
    public <E extends Entity> E spawn(EntityType<E> type, BlockPos relative) {
        return place(type.create(getLevel()), relative);
    }

    /** The entities of the type within {@code radius} blocks of the block. */
    public <E extends Entity> List<E> getEntities(EntityType<E> type, BlockPos relative, double radius) {
        return getLevel().getEntities(type, new AABB(absolutePos(relative)).inflate(radius), entity -> !entity.isRemoved());
    }

    private <E extends Entity> E place(E entity, BlockPos relative) {
        BlockPos at = absolutePos(relative);
        entity.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        getLevel().addFreshEntity(entity);
        info.spawned.add(entity);
        return entity;
    }

    private String where(BlockPos relative) {
        BlockPos at = absolutePos(relative);
        return relative.getX() + "," + relative.getY() + "," + relative.getZ() + " (absolute " + at.getX() + "," + at.getY()
                + "," + at.getZ() + ")";
    }
}

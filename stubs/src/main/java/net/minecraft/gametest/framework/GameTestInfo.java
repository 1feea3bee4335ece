// Stand-in for Minecraft's GameTestInfo: the state of one running game test (origin, ticks, sequences, outcome).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** One test while it runs: where it stands, how many ticks have passed, and whether it passed or failed. */
public class GameTestInfo {
    private final Identifier id;
    private final GameTestInstance test;
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<GameTestSequence> sequences = new ArrayList<>();
    private final List<Entity> spawned = new ArrayList<>();
    private int tick;
    private boolean done;
    private boolean passed;
    private String message = "";

    public GameTestInfo(Identifier id, GameTestInstance test, ServerLevel level, BlockPos origin) {
        this.id = id;
        this.test = test;
        this.level = level;
        this.origin = origin;
    }

    public Identifier id() {
        return id;
    }

    public GameTestInstance getTest() {
        return test;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos getOrigin() {
        return origin;
    }

    /** Ticks since the test body ran. */
    public int getTick() {
        return tick;
    }

    public boolean isDone() {
        return done;
    }

    public boolean hasPassed() {
        return passed;
    }

    /** Why the test failed (empty when it passed). */
    public String getMessage() {
        return message;
    }

    public void succeed() {
        if (done) return;
        done = true;
        passed = true;
    }

    public void fail(String why) {
        if (done) return;
        done = true;
        passed = false;
        message = why;
    }

    void addSequence(GameTestSequence sequence) {
        sequences.add(sequence);
    }

    void addEntity(Entity entity) {
        spawned.add(entity);
    }

    /** Entities the test spawned (mock players included), to discard when it ends. */
    public List<Entity> getSpawned() {
        return spawned;
    }

    /** Runs the sequences' steps due now (called once after the body and once after every level tick). */
    public void stepSequences() {
        for (GameTestSequence sequence : List.copyOf(sequences)) {
            if (done) return;
            sequence.step();
        }
    }

    /** Counts one level tick. */
    public void countTick() {
        tick++;
    }

    /** Fails the test if it is past its tick limit, naming what it was still waiting for. */
    public void checkTimeout() {
        int limit = test.maxTicks() > 0 ? test.maxTicks() : GameTestRunner.DEFAULT_MAX_TICKS;
        if (done || tick <= limit) return;
        String waiting = "";
        for (GameTestSequence sequence : sequences) {
            if (sequence.lastWaitFailure() != null) waiting = ": " + sequence.lastWaitFailure();
        }
        fail("Timed out after " + limit + " ticks" + waiting);
    }
}

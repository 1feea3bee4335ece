// Stand-in for Minecraft's GameTestInfo: the state of one running game test (origin, ticks, sequences, outcome).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** One test while it runs: where it stands, the ticks passed, and whether it passed or failed. */
class GameTestInfo {
    final ServerLevel level;
    final BlockPos origin;
    final int maxTicks;
    final List<GameTestSequence> sequences = new ArrayList<>();
    final List<Entity> spawned = new ArrayList<>();
    int tick;
    boolean done;
    boolean passed;
    String message = "";

    GameTestInfo(ServerLevel level, BlockPos origin, int maxTicks) {
        this.level = level;
        this.origin = origin;
        this.maxTicks = maxTicks;
    }

    void succeed() {
        if (!done) {
            done = true;
            passed = true;
        }
    }

    void fail(String why) {
        if (!done) {
            done = true;
            message = why;
        }
    }

    /** Runs the sequences' due steps (after the body, then after every level tick). */
    void stepSequences() {
        for (GameTestSequence sequence : List.copyOf(sequences)) {
            if (!done) sequence.step();
        }
    }

    /** Fails the test once it is past its tick limit, naming what it still waited for. */
    void checkTimeout() {
        if (done || tick <= maxTicks) return;
        String waiting = "";
        for (GameTestSequence sequence : sequences) {
            if (sequence.lastWaitFailure != null) waiting = ": " + sequence.lastWaitFailure;
        }
        fail("Timed out after " + maxTicks + " ticks" + waiting);
    }
}

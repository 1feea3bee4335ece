// Stand-in for Minecraft's GameTestSequence: timed steps of a game test, run as the level ticks.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps run in order as the test's level ticks. {@code thenIdle(n)} lets exactly n level ticks
 * pass, {@code thenExecute} runs once, {@code thenWaitUntil} retries each tick until it stops
 * throwing an assertion failure, {@code thenSucceed} passes the test.
 */
public class GameTestSequence {
    private final GameTestInfo info;
    private final List<Step> steps = new ArrayList<>();
    private int index;
    private int idleUntil = -1;
    private String lastWaitFailure;

    GameTestSequence(GameTestInfo info) {
        this.info = info;
    }

    public GameTestSequence thenIdle(int ticks) {
        steps.add(new Step(Kind.IDLE, ticks, null));
        return this;
    }

    public GameTestSequence thenExecute(Runnable step) {
        steps.add(new Step(Kind.EXECUTE, 0, step));
        return this;
    }

    public GameTestSequence thenWaitUntil(Runnable condition) {
        steps.add(new Step(Kind.WAIT_UNTIL, 0, condition));
        return this;
    }

    public void thenSucceed() {
        steps.add(new Step(Kind.SUCCEED, 0, null));
    }

    String lastWaitFailure() {
        return lastWaitFailure;
    }

    /** Runs every step that is due at the test's current tick; stops at an idle or an unmet wait. */
    void step() {
        while (index < steps.size() && !info.isDone()) {
            Step step = steps.get(index);
            switch (step.kind) {
                case IDLE -> {
                    if (idleUntil < 0) idleUntil = info.getTick() + step.ticks;
                    if (info.getTick() < idleUntil) return;
                    idleUntil = -1;
                }
                case EXECUTE -> {
                    if (!GameTestRunner.runStep(info, step.action)) return;
                }
                case WAIT_UNTIL -> {
                    try {
                        step.action.run();
                        lastWaitFailure = null;
                    } catch (GameTestAssertException e) {
                        lastWaitFailure = e.getMessage();
                        return;
                    } catch (Throwable e) {
                        info.fail(GameTestRunner.describe(e));
                        return;
                    }
                }
                case SUCCEED -> info.succeed();
            }
            index++;
        }
    }

    private enum Kind { IDLE, EXECUTE, WAIT_UNTIL, SUCCEED }

    private record Step(Kind kind, int ticks, Runnable action) {
    }
}

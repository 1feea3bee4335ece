// Stand-in for Minecraft's GameTestSequence: timed steps of a game test, run as the level ticks.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

/** Steps run as the level ticks: idle exactly n ticks, execute once, wait until no assertion fails, succeed. */
public class GameTestSequence {
    private final GameTestInfo info;
    private final List<Runnable> steps = new ArrayList<>();
    private final List<Integer> idles = new ArrayList<>();
    private int index;
    private int idleUntil = -1;
    String lastWaitFailure;

    GameTestSequence(GameTestInfo info) {
        this.info = info;
    }

    public GameTestSequence thenIdle(int ticks) {
        return add(null, ticks);
    }

    public GameTestSequence thenExecute(Runnable step) {
        return add(step, -1);
    }

    public GameTestSequence thenWaitUntil(Runnable condition) {
        return add(condition, -2);
    }

    public void thenSucceed() {
        add(info::succeed, -1);
    }

    private GameTestSequence add(Runnable step, int kind) {
        steps.add(step);
        idles.add(kind);
        return this;
    }

    /** Runs every step due at the current tick; stops at an idle or an unmet wait. */
    void step() {
        while (index < steps.size() && !info.done) {
            int kind = idles.get(index);
            if (kind >= 0) {
                if (idleUntil < 0) idleUntil = info.tick + kind;
                if (info.tick < idleUntil) return;
                idleUntil = -1;
            } else if (kind == -1) {
                if (!GameTestRunner.runStep(info, steps.get(index))) return;
            } else {
                try {
                    steps.get(index).run();
                    lastWaitFailure = null;
                } catch (GameTestAssertException e) {
                    lastWaitFailure = e.getMessage();
                    return;
                } catch (RuntimeException | Error e) {
                    info.fail(GameTestRunner.describe(e));
                    return;
                }
            }
            index++;
        }
    }
}

package net.torrorel.arcforge.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.torrorel.arcforge.api.machine.MachineControl;
import net.torrorel.arcforge.machine.control.MachineControls;

/** Helpers of the game tests that drive machines through the machine-control API. */
public final class MachineControlGameTests {
    private MachineControlGameTests() {
    }

    /** The control of the machine at a test-relative position; fails the test when there is none. */
    static MachineControl control(GameTestHelper helper, BlockPos pos) {
        MachineControl control = MachineControls.control(helper.getLevel(), helper.absolutePos(pos));
        if (control == null) {
            throw helper.fail("No machine control at " + pos);
        }
        return control;
    }
}

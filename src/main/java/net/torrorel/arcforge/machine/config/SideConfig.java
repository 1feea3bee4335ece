package net.torrorel.arcforge.machine.config;

import java.util.Arrays;

import net.minecraft.core.Direction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The mode of each of a machine's six faces, kept by {@link RelativeSide}. */
public final class SideConfig {
    private final SideMode[] modes;

    /** The modes in {@link RelativeSide} order: top, bottom, left, right, back, front. */
    public SideConfig(SideMode top, SideMode bottom, SideMode left, SideMode right, SideMode back, SideMode front) {
        this.modes = new SideMode[] {top, bottom, left, right, back, front};
    }

    public SideMode get(RelativeSide side) {
        return modes[side.ordinal()];
    }

    /** The mode of the face pointing {@code world} on a machine facing {@code facing}. */
    public SideMode get(Direction facing, Direction world) {
        return get(RelativeSide.fromDirection(facing, world));
    }

    public void set(RelativeSide side, SideMode mode) {
        modes[side.ordinal()] = mode;
    }

    public SideConfig copy() {
        return new SideConfig(modes[0], modes[1], modes[2], modes[3], modes[4], modes[5]);
    }

    public void serialize(ValueOutput output) {
        output.putIntArray("sides", Arrays.stream(modes).mapToInt(Enum::ordinal).toArray());
    }

    public void deserialize(ValueInput input) {
        input.getIntArray("sides").ifPresent(ids -> {
            for (int i = 0; i < Math.min(ids.length, modes.length); i++) modes[i] = SideMode.byId(ids[i]);
        });
    }
}

package net.torrorel.arcforge.multiblock;

import com.mojang.serialization.Codec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.torrorel.arcforge.machine.config.SideMode;

/** The side mode of each face of one block; immutable. */
public final class PortFaces {
    public static final PortFaces NONE = new PortFaces(new SideMode[6]);
    /** Only faces with a mode are written. */
    public static final Codec<PortFaces> CODEC = Codec.unboundedMap(Direction.CODEC,
            StringRepresentable.fromEnum(SideMode::values)).xmap(PortFaces::fromMap, PortFaces::toMap);

    /** Indexed by {@link Direction#ordinal()}; null is NONE. */
    private final SideMode[] modes;

    private PortFaces(SideMode[] modes) {
        this.modes = modes;
    }

    private static PortFaces fromMap(Map<Direction, SideMode> map) {
        SideMode[] modes = new SideMode[6];
        map.forEach((face, mode) -> modes[face.ordinal()] = mode);
        return new PortFaces(modes);
    }

    private Map<Direction, SideMode> toMap() {
        Map<Direction, SideMode> map = new EnumMap<>(Direction.class);
        for (Direction face : Direction.values()) {
            if (get(face) != SideMode.NONE) map.put(face, get(face));
        }
        return map;
    }

    /** Whether no face has a mode. */
    public boolean isEmpty() {
        for (Direction face : Direction.values()) {
            if (get(face) != SideMode.NONE) return false;
        }
        return true;
    }

    public SideMode get(Direction face) {
        SideMode mode = modes[face.ordinal()];
        return mode == null ? SideMode.NONE : mode;
    }

    /** A copy with {@code face} set to {@code mode}. */
    public PortFaces with(Direction face, SideMode mode) {
        SideMode[] copy = modes.clone();
        copy[face.ordinal()] = mode;
        return new PortFaces(copy);
    }
}

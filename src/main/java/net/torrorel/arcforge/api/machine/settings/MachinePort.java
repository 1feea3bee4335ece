package net.torrorel.arcforge.api.machine.settings;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * A port of a machine, given by position and face, plus its current mode.
 */
public record MachinePort(BlockPos pos, Direction face, String mode) {}

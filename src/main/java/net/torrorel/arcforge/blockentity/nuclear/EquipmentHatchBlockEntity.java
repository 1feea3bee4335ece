/*
 * Holds the hatch hinge animation state as public mutable fields with a fixed swing length; none
 * of it is saved, so it resets whenever the block entity is reloaded.
 */
package net.torrorel.arcforge.blockentity.nuclear;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

/** Hatch hinge animation state.  Not saved. */
public class EquipmentHatchBlockEntity extends NuclearBlockEntity {

    public static final float SWING_TICKS = 30f;

    /** Hinge position; -1 until first set. */
    public float swing = -1f;

    public double swungAt;

    public EquipmentHatchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.EQUIPMENT_HATCH.get(), pos, state);
    }
}

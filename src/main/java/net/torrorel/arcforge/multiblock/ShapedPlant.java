package net.torrorel.arcforge.multiblock;

import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A plant controller with a model frame and precomputed collision shapes.
 */
public interface ShapedPlant extends OilfieldController {

    /** The plant's model frame, or null. */
    @Nullable ModelFrame plantFrame();

    /** The plant's collision shapes. */
    VoxelShape[] plantShapes();
}

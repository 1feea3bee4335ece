package net.torrorel.arcforge.nuclear;

import net.minecraft.world.phys.Vec3;

/**
 * A block entity that reports its own radiation instead of being read through its contents.
 */
public interface RadiationSource {
    /** The emitted dose rate, mSv/h. */
    double radiationRate();

    /** Where it radiates from. */
    Vec3 radiationCentre();
}

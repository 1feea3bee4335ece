// Stand-in for Minecraft's HitResult: where a ray hit something.
package net.minecraft.world.phys;

/** The result of a ray trace: the location hit. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }
}

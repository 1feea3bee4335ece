// Stand-in for Minecraft's CameraRenderState: the camera as extracted for a frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

/** The camera's position for a frame. */
public class CameraRenderState {
    public Vec3 pos = new Vec3(0.0, 0.0, 0.0);
}

// Stand-in for Minecraft's DynamicUniforms: per-draw transform uniforms written into a buffer.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

/** Writes one transform block per call. */
public final class DynamicUniforms {
    public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colorModulator, Vector3fc offset, Matrix4fc textureMatrix) {
        return new GpuBufferSlice(new GpuBuffer(), 0, 160);
    }
}

// Stand-in for Minecraft's DynamicUniforms: per-draw transform uniforms written into a buffer.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

/** Writes one transform block per call; here each gets its own small buffer slice. */
public final class DynamicUniforms {
    /** Bytes of one transform block: model-view, colour modulator, offset, texture matrix. */
    private static final int TRANSFORM_SIZE = 160;
    private int written;

    public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colorModulator, Vector3fc offset, Matrix4fc textureMatrix) {
        written++;
        GpuBuffer buffer = new GpuBuffer("Dynamic transform", 0, ByteBuffer.allocate(TRANSFORM_SIZE));
        return new GpuBufferSlice(buffer, 0, TRANSFORM_SIZE);
    }

    /** How many transforms were written. */
    public int written() {
        return written;
    }
}

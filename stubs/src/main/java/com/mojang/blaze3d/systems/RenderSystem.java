// Stand-in for Blaze3D's RenderSystem: the device, the dynamic uniforms, the model-view matrix and index buffers.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.renderer.DynamicUniforms;

import org.joml.Matrix4f;

/** Global render state; nothing here touches a real GPU. */
public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final Map<PrimitiveTopology, AutoStorageIndexBuffer> SEQUENTIAL = new EnumMap<>(PrimitiveTopology.class);

    private RenderSystem() {}

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    public static Matrix4f getModelViewMatrixCopy() {
        return new Matrix4f();
    }

    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return SEQUENTIAL.computeIfAbsent(topology, t -> new AutoStorageIndexBuffer());
    }

    /** A growing index buffer for sequential vertices. */
    public static final class AutoStorageIndexBuffer {
        private final GpuBuffer buffer = new GpuBuffer();
        private int indexCount;

        public void requestIndexCount(int count) {
            indexCount = Math.max(indexCount, count);
        }

        /** The shared buffer, grown to hold at least {@code count} indices. */
        public GpuBuffer getBuffer(int count) {
            requestIndexCount(count);
            return buffer;
        }

        public VertexFormat.IndexType type() {
            return indexCount > 65535 ? VertexFormat.IndexType.INT : VertexFormat.IndexType.SHORT;
        }
    }
}

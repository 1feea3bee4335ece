// Stand-in for Blaze3D's BufferBuilder: counts the vertices written; the mesh holds a zeroed buffer of their size.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.nio.ByteBuffer;

import org.jspecify.annotations.Nullable;

/** Builds a mesh by counting vertices. */
public class BufferBuilder implements VertexConsumer {
    private final PrimitiveTopology topology;
    private final VertexFormat format;
    private int vertexCount;

    public BufferBuilder(ByteBufferBuilder bytes, PrimitiveTopology topology, VertexFormat format) {
        this.topology = topology;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertexCount++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    /** The built mesh, or null when no vertex was written. */
    public @Nullable MeshData build() {
        if (vertexCount == 0) {
            return null;
        }
        ByteBuffer bytes = ByteBuffer.allocate(vertexCount * format.getVertexSize());
        return new MeshData(bytes, new MeshData.DrawState(vertexCount, topology.indexCount(vertexCount)));
    }
}

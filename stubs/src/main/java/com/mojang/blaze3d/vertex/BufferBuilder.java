// Stand-in for Blaze3D's BufferBuilder: counts vertices and writes their positions into a ByteBufferBuilder.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.nio.ByteBuffer;

import org.jspecify.annotations.Nullable;

/**
 * Builds a mesh. Each vertex takes the format's size in the buffer; its first twelve bytes hold the
 * position (when the format is that large), other attributes are only counted.
 */
public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder bytes;
    private final PrimitiveTopology topology;
    private final VertexFormat format;
    private int vertexCount;

    public BufferBuilder(ByteBufferBuilder bytes, PrimitiveTopology topology, VertexFormat format) {
        this.bytes = bytes;
        this.topology = topology;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        int size = format.getVertexSize();
        ByteBuffer buffer = bytes.reserve(size);
        int start = buffer.position();
        if (size >= 12) {
            buffer.putFloat(x).putFloat(y).putFloat(z);
        }
        buffer.position(start + size);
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

    /** The vertices so far, or {@code null} when nothing was written. */
    public @Nullable MeshData build() {
        if (vertexCount == 0) {
            return null;
        }
        int count = vertexCount;
        vertexCount = 0;
        return new MeshData(bytes.take(), new MeshData.DrawState(format, count, topology.indexCount(count), topology));
    }
}

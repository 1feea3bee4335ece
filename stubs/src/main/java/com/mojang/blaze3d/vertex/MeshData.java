// Stand-in for Blaze3D's MeshData: the vertices a BufferBuilder built, with their draw state.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.nio.ByteBuffer;

/** Built vertices and how to draw them. */
public class MeshData implements AutoCloseable {
    private final ByteBuffer vertexBuffer;
    private final DrawState drawState;

    public MeshData(ByteBuffer vertexBuffer, DrawState drawState) {
        this.vertexBuffer = vertexBuffer;
        this.drawState = drawState;
    }

    public ByteBuffer vertexBuffer() {
        return vertexBuffer;
    }

    public DrawState drawState() {
        return drawState;
    }

    @Override
    public void close() {
    }

    /** The format, vertex and index counts and topology of a mesh. */
    public record DrawState(VertexFormat format, int vertexCount, int indexCount, PrimitiveTopology topology) {}
}

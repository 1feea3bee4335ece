// Stand-in for Blaze3D's MeshData: the vertices a BufferBuilder built, with their draw state.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

/** Built vertices and how many there are. */
public record MeshData(ByteBuffer vertexBuffer, DrawState drawState) implements AutoCloseable {
    @Override
    public void close() {
    }

    /** Vertex and index counts of a mesh. */
    public record DrawState(int vertexCount, int indexCount) {}
}

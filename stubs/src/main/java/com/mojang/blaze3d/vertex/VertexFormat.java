// Stand-in for Blaze3D's VertexFormat: a named vertex layout with its size in bytes.
package com.mojang.blaze3d.vertex;

/** A vertex layout; only its byte size matters here. */
public final class VertexFormat {
    private final String name;
    private final int vertexSize;

    public VertexFormat(String name, int vertexSize) {
        this.name = name;
        this.vertexSize = vertexSize;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The width of an index. */
    public enum IndexType {
        SHORT(2),
        INT(4);

        public final int bytes;

        IndexType(int bytes) {
            this.bytes = bytes;
        }
    }
}

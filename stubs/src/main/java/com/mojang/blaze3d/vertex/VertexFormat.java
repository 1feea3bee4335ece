// Stand-in for Blaze3D's VertexFormat: a named vertex layout with its size in bytes.
package com.mojang.blaze3d.vertex;

/** A vertex layout; only its byte size matters here. */
public record VertexFormat(String name, int getVertexSize) {
    /** The width of an index. */
    public enum IndexType {
        SHORT,
        INT
    }
}

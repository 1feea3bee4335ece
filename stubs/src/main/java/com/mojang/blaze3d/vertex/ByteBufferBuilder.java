// Stand-in for Blaze3D's ByteBufferBuilder: the byte buffer a BufferBuilder builds into; holds nothing here.
package com.mojang.blaze3d.vertex;

/** A byte buffer for vertex building. */
public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {
    }

    @Override
    public void close() {
    }
}

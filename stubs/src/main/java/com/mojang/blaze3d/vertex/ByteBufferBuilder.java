// Stand-in for Blaze3D's ByteBufferBuilder: a growable heap byte buffer.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A growable byte buffer that vertex builders write into. */
public class ByteBufferBuilder implements AutoCloseable {
    private ByteBuffer buffer;
    private boolean closed;

    public ByteBufferBuilder(int capacity) {
        this.buffer = ByteBuffer.allocate(Math.max(capacity, 16)).order(ByteOrder.nativeOrder());
    }

    /** Makes room for {@code bytes} more bytes and returns the buffer positioned to write them. */
    ByteBuffer reserve(int bytes) {
        if (closed) {
            throw new IllegalStateException("Buffer builder closed");
        }
        if (buffer.remaining() < bytes) {
            ByteBuffer grown = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + bytes))
                    .order(ByteOrder.nativeOrder());
            buffer.flip();
            grown.put(buffer);
            buffer = grown;
        }
        return buffer;
    }

    /** Takes the written bytes out, leaving the builder empty. */
    ByteBuffer take() {
        ByteBuffer out = ByteBuffer.allocate(buffer.position()).order(ByteOrder.nativeOrder());
        buffer.flip();
        out.put(buffer).flip();
        buffer.clear();
        return out;
    }

    @Override
    public void close() {
        closed = true;
    }
}

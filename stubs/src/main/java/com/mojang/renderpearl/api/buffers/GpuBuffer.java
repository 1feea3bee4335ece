// Stand-in for RenderPearl's GpuBuffer: a (heap-backed) GPU buffer that can be closed.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;

/** A buffer on the "GPU": here a heap copy of its bytes. */
public class GpuBuffer implements AutoCloseable {
    private final String label;
    private final int usage;
    private final int size;
    private boolean closed;

    public GpuBuffer(String label, int usage, ByteBuffer data) {
        this.label = label;
        this.usage = usage;
        this.size = data.remaining();
    }

    public String label() {
        return label;
    }

    public int usage() {
        return usage;
    }

    public int size() {
        return size;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}

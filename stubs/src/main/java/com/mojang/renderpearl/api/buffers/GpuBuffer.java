// Stand-in for RenderPearl's GpuBuffer: a GPU buffer that can be closed; holds no memory here.
package com.mojang.renderpearl.api.buffers;

/** A buffer on the "GPU". */
public class GpuBuffer implements AutoCloseable {
    private boolean closed;

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}

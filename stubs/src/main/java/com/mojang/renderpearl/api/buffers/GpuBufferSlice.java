// Stand-in for RenderPearl's GpuBufferSlice: a range of a GPU buffer.
package com.mojang.renderpearl.api.buffers;

/** A byte range of a buffer. */
public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {}

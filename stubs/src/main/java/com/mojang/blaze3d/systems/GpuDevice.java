// Stand-in for Blaze3D's GPU device: creates (memory-backed) buffers.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.buffers.GpuBuffer;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

/** The device buffers are made on; here buffers are plain heap copies. */
public final class GpuDevice {
    private int created;

    /** Copies {@code data}'s remaining bytes into a new buffer. */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        created++;
        return new GpuBuffer(label.get(), usage, data);
    }

    /** How many buffers this device has created. */
    public int createdBuffers() {
        return created;
    }
}

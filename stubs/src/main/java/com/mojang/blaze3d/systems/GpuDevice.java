// Stand-in for Blaze3D's GPU device: creates buffers.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.buffers.GpuBuffer;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

/** The device buffers are made on. */
public final class GpuDevice {
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        return new GpuBuffer();
    }
}

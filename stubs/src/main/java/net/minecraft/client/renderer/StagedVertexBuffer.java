// Stand-in for Minecraft's StagedVertexBuffer: carries what one indexed draw from a vertex buffer needs.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import org.jspecify.annotations.Nullable;

/** Staged vertex data; only the draw description is used here. */
public final class StagedVertexBuffer {
    private StagedVertexBuffer() {}

    /** One draw: vertex buffer, optional index buffer, and counts. */
    public record ExecuteInfo(GpuBuffer vertexBuffer, @Nullable GpuBuffer indexBuffer, VertexFormat.IndexType indexType,
            int baseVertex, int firstIndex, int indexCount, PrimitiveTopology topology) {}
}

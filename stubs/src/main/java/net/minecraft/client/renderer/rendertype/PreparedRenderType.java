// Stand-in for Minecraft's PreparedRenderType: a render type ready to draw (pipeline, uniforms, scissor, textures).
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.systems.ScissorState;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Map;

import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** A prepared draw state. Drawing records a line in the render pass. */
public record PreparedRenderType(String name, RenderPipeline pipeline, @Nullable GpuBufferSlice uniforms,
        @Nullable GpuBufferSlice transforms, ScissorState scissorState, Map<String, Identifier> textures) {

    public void drawFromBuffer(StagedVertexBuffer.ExecuteInfo info, RenderPass renderPass) {
        renderPass.recordDraw(name + " " + pipeline + " indices=" + info.indexCount() + " " + info.topology());
    }
}

// Stand-in for Minecraft's BindGroupLayouts: the shared bind-group layouts of the vanilla pipelines.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;

import java.util.List;

/** Bind-group layouts shared by pipelines. */
public final class BindGroupLayouts {
    public static final BindGroupLayout SAMPLER0 = new BindGroupLayout("sampler0", List.of("Sampler0"));
    public static final BindGroupLayout SAMPLER1 = new BindGroupLayout("sampler1", List.of("Sampler1"));

    private BindGroupLayouts() {}
}

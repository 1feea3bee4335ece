// Stand-in for Minecraft's BindGroupLayouts: the shared bind-group layouts of the vanilla pipelines.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;

/** Bind-group layouts shared by pipelines. */
public final class BindGroupLayouts {
    public static final BindGroupLayout SAMPLER1 = new BindGroupLayout("sampler1");

    private BindGroupLayouts() {}
}

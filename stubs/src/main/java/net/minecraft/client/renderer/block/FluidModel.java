// Stand-in for Minecraft's FluidModel: a fluid's client model (still/flowing materials and tint source).
package net.minecraft.client.renderer.block;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.resources.model.Material;

import org.jspecify.annotations.Nullable;

/** How a fluid is drawn: its still and flowing textures and an optional tint source. */
public record FluidModel(Material stillMaterial, Material flowingMaterial, @Nullable BlockTintSource fluidTintSource) {}

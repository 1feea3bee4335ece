// Stand-in for Minecraft's FluidStateModelSet: looks up the client model of a fluid state.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.FluidType;

/** Fluid models by fluid type (from the client fluid extensions); fluids without one are drawn as water. */
public final class FluidStateModelSet {
    private static final FluidModel WATER = new FluidModel(
            new Material(TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/water_still")),
            new Material(TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/water_flow")),
            null);

    private final Map<FluidType, FluidModel> models = new HashMap<>();

    public FluidModel get(FluidState state) {
        return models.getOrDefault(state.getType().getFluidType(), WATER);
    }

    /** Sets the model of a fluid type. */
    public void register(FluidType type, FluidModel model) {
        models.put(type, model);
    }
}

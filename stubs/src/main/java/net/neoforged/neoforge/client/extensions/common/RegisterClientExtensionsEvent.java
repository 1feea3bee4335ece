// Stand-in for NeoForge's RegisterClientExtensionsEvent: mod-bus registration of client extensions (fluid looks).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.Material;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

/** Registers client extensions; a fluid type's extensions become its fluid model. */
public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public RegisterClientExtensionsEvent() {}

    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... fluidTypes) {
        FluidModel model = new FluidModel(
                new Material(TextureAtlas.LOCATION_BLOCKS, extensions.getStillTexture()),
                new Material(TextureAtlas.LOCATION_BLOCKS, extensions.getFlowingTexture()),
                new BlockTintSource() {
                    @Override
                    public int color(BlockState state) {
                        // This stub ignores the block state and always uses the fixed
                        // getTintColor(), while NeoForge's IClientFluidTypeExtensions also offers
                        // a tint overload that takes a fluid state, level and position.
                        return extensions.getTintColor();
                    }

                    @Override
                    public int colorAsStack(FluidStack stack) {
                        return extensions.getTintColor(stack);
                    }
                });
        for (FluidType type : fluidTypes) {
            Minecraft.getInstance().getModelManager().getFluidStateModelSet().register(type, model);
        }
    }
}

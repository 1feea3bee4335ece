// Stand-in for NeoForge's SimpleUnbakedStandaloneModel: a standalone model baked from one model file and rotation.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;

/** A model file plus rotation, to bake as a {@code T}. */
public record SimpleUnbakedStandaloneModel<T>(Identifier model, BlockModelRotation rotation) implements UnbakedStandaloneModel<T> {
    /** A model file baked into a single block-state model part. */
    public static SimpleUnbakedStandaloneModel<BlockStateModelPart> simpleModelWrapper(Identifier model, BlockModelRotation rotation) {
        return new SimpleUnbakedStandaloneModel<>(model, rotation);
    }
}

/*
 * Plugs the diesel generator into PlantRenderer with the pumpjack's texture sheet, a
 * DieselGeneratorMesh for each model frame and that mesh's static parts for the given ports.
 * Brightness is a constant rather than read from the plant, and buildMoving is overridden so the
 * moving parts come from the generator's own state.
 */
package net.torrorel.arcforge.client.renderer.blockentity;

import java.util.List;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.torrorel.arcforge.blockentity.multiblock.DieselGeneratorBlockEntity;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.steam.DieselGeneratorMesh;
import net.torrorel.arcforge.steam.ModelMesh;

/** Draws a formed diesel generator from {@link DieselGeneratorMesh}'s quad mesh on the pumpjack's
 * sheet; the moving parts follow {@link DieselGeneratorBlockEntity#advance} and
 * {@link DieselGeneratorBlockEntity#flap}. */
public class DieselGeneratorRenderer
        extends PlantRenderer<DieselGeneratorBlockEntity, DieselGeneratorMesh> {

    public DieselGeneratorRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    protected Identifier sheet() {
        return PumpjackRenderer.SHEET;
    }

    @Override
    protected DieselGeneratorMesh newMesh(ModelFrame frame) {
        return new DieselGeneratorMesh(frame);
    }

    @Override
    protected float[][] buildStatic(DieselGeneratorMesh mesh, List<ModelMesh.Port> ports) {
        return mesh.buildStatic(ports);
    }

    @Override
    protected float brightness(DieselGeneratorBlockEntity plant) {
        // Always full brightness.
        return 1.0f;
    }

    /**
     * advance and flap are read at the same time value, so the two moving parts are built from one
     * moment and stay in step.
     */
    @Override
    protected float[] buildMoving(DieselGeneratorMesh mesh, DieselGeneratorBlockEntity plant, float now) {
        return mesh.buildMoving(plant.advance(now), plant.flap(now));
    }
}

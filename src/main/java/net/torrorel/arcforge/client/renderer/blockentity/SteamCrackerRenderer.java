/*
 * Fills in the steam cracker's rendering hooks on PlantRenderer: which texture sheet to use, how
 * to make the mesh from a frame, how to build its static parts from the ports, and how bright it
 * glows.
 */
package net.torrorel.arcforge.client.renderer.blockentity;

import java.util.List;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.torrorel.arcforge.blockentity.multiblock.SteamCrackerBlockEntity;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.steam.ModelMesh;
import net.torrorel.arcforge.steam.SteamCrackerMesh;

/** Draws the steam cracker plant from its mesh, glowing at the unit's glow level. */
public class SteamCrackerRenderer extends PlantRenderer<SteamCrackerBlockEntity, SteamCrackerMesh> {

    /**
     * The context is ignored; nothing is taken from it.
     */
    public SteamCrackerRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected Identifier sheet() {
        // Uses the same sheet as DistillationArrayRenderer.
        return DistillationArrayRenderer.SHEET;
    }

    @Override
    protected SteamCrackerMesh newMesh(ModelFrame frame) {
        return new SteamCrackerMesh(frame);
    }

    @Override
    protected float[][] buildStatic(SteamCrackerMesh mesh, List<ModelMesh.Port> ports) {
        // The mesh itself builds the static parts from the given ports.
        return mesh.buildStatic(ports);
    }

    @Override
    protected float brightness(SteamCrackerBlockEntity unit) {
        // The unit's glow value is returned as the brightness, unchanged.
        return unit.getGlow();
    }
}

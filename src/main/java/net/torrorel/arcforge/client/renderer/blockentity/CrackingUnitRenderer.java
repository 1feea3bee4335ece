/*
 * Plugs the cracking unit into PlantRenderer by supplying the hooks it calls: the distillation
 * array's texture sheet, a CrackingUnitMesh for each model frame, that mesh's static parts for the
 * given ports, and a brightness read from the unit.
 */
package net.torrorel.arcforge.client.renderer.blockentity;

import java.util.List;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.torrorel.arcforge.blockentity.multiblock.CrackingUnitBlockEntity;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.steam.CrackingUnitMesh;
import net.torrorel.arcforge.steam.ModelMesh;

/** Draws a formed cracking unit from {@link CrackingUnitMesh}'s quad mesh, on the distillation
 * array's sheet, with brightness following the unit's glow. */
public class CrackingUnitRenderer
        extends PlantRenderer<CrackingUnitBlockEntity, CrackingUnitMesh> {

    public CrackingUnitRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    protected Identifier sheet() {
        return DistillationArrayRenderer.SHEET;
    }

    @Override
    protected CrackingUnitMesh newMesh(ModelFrame frame) {
        return new CrackingUnitMesh(frame);
    }

    @Override
    protected float[][] buildStatic(CrackingUnitMesh mesh, List<ModelMesh.Port> ports) {
        return mesh.buildStatic(ports);
    }

    /**
     * The unit's current glow is passed through unchanged as the brightness.
     */
    @Override
    protected float brightness(CrackingUnitBlockEntity unit) {
        return unit.getGlow();
    }
}

package net.torrorel.arcforge.client.renderer.blockentity;

import java.util.List;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.Level;
import net.torrorel.arcforge.blockentity.multiblock.HeavyWaterTowerBlockEntity;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.VesselStructure;
import net.torrorel.arcforge.steam.HeavyWaterTowerMesh;
import net.torrorel.arcforge.steam.ModelMesh;

/**
 * Renders a heavy water tower vessel, with the controller's panel placed where the controller
 * block sits in the model frame.
 */
public class HeavyWaterTowerRenderer extends VesselRenderer<HeavyWaterTowerBlockEntity> {

    public HeavyWaterTowerRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** The resolved detail: the controller's panel placement. */
    private record Layout(int panelX, int panelY) {
    }

    @Override
    protected Object layout(Level level, HeavyWaterTowerBlockEntity vessel, VesselStructure.Box box, ModelFrame frame) {
        // The controller's first two frame coordinates place the panel.
        int[] controller = controllerBlock(vessel, box, frame);
        return new Layout(controller[0], controller[1]);
    }

    @Override
    protected float[][] build(ModelFrame frame, Object layout, List<ModelMesh.Port> ports) {
        // The cast requires a layout produced by this class's layout method.
        Layout l = (Layout) layout;
        return new HeavyWaterTowerMesh(frame, l.panelX(), l.panelY()).buildStatic(ports);
    }
}

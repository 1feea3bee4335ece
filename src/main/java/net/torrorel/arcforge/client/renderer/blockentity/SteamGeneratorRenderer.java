package net.torrorel.arcforge.client.renderer.blockentity;

import java.util.List;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.Level;
import net.torrorel.arcforge.blockentity.multiblock.SteamGeneratorBlockEntity;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.VesselStructure;
import net.torrorel.arcforge.steam.ModelMesh;
import net.torrorel.arcforge.steam.SteamGeneratorMesh;

/**
 * Draws the steam generator at whatever size it was built. The panel layout is a parameter, recomputed on each rescan,
 * so it follows the controller's actual position on the front face.
 */
public class SteamGeneratorRenderer extends VesselRenderer<SteamGeneratorBlockEntity> {

    public SteamGeneratorRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** Controller panel column/row, recomputed on each rescan. */
    private record Layout(int panelX, int panelY) {}

    @Override
    protected Object layout(Level level, SteamGeneratorBlockEntity vessel, VesselStructure.Box box, ModelFrame frame) {
        // controllerBlock gives frame coordinates, so the panel follows the controller even when
        // the vessel faces another way.
        int[] controller = controllerBlock(vessel, box, frame);
        // Layout is a record and compares by value, so a rescan that finds the same column and row
        // leaves the cached mesh unrebuilt.
        return new Layout(controller[0], controller[1]);
    }

    @Override
    protected float[][] build(ModelFrame frame, Object layout, List<ModelMesh.Port> ports) {
        Layout l = (Layout) layout;
        return new SteamGeneratorMesh(frame, l.panelX(), l.panelY()).buildStatic(ports);
    }
}

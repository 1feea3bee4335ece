/*
 * Gathers a reactor vessel's layout from the world and turns it into meshes through the
 * VesselRenderer hooks. layout walks every position of the structure box: reactor glass in the
 * side walls, away from the bottom and top rows, becomes viewports, and each interior block is
 * coded as one character of a core grid. The controller's panel position is stored too. build and
 * model both hand that Layout to FissionReactorMesh; model also returns the mesh's water, and
 * build just keeps model's parts.
 */
package net.torrorel.arcforge.client.renderer.blockentity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.blockentity.multiblock.FissionReactorBlockEntity;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.VesselStructure;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.steam.FissionReactorMesh;
import net.torrorel.arcforge.steam.ModelMesh;

/**
 * Renders a fission reactor vessel: reactor glass in the side walls becomes viewports, and the
 * interior blocks (fuel, control rods, moderator, reflector) form the core pattern.
 */
public class FissionReactorRenderer extends VesselRenderer<FissionReactorBlockEntity> {

    public FissionReactorRenderer(BlockEntityRendererProvider.Context context) {
    }

    private record Layout(List<FissionReactorMesh.Viewport> viewports, FissionReactorMesh.Core core,
        int panelX, int panelY) {
    }

    @Override
    protected Object layout(Level level, FissionReactorBlockEntity reactor, VesselStructure.Box box, ModelFrame frame) {
        BlockPos min = box.min();
        List<FissionReactorMesh.Viewport> viewports = new ArrayList<>();
        // The interior is the frame minus one wall block on each side, so a 5x4x6 frame gives a
        // 3x2x4 grid of 24 cells; Math.max keeps thin frames at zero so the array is never sized
        // negative.
        int w = Math.max(0, frame.width() - 2);
        int h = Math.max(0, frame.height() - 2);
        int l = Math.max(0, frame.length() - 2);
        char[] cells = new char[w * h * l];
        // Cells the loop never reaches stay '.', the same code as an unrecognised interior block.
        Arrays.fill(cells, '.');
        for (BlockPos pos : box.positions()) {
            // Converts the offset from the box minimum into model-frame block coordinates.
            int[] block = frame.frameBlock(pos.getX() - min.getX(), pos.getY() - min.getY(), pos.getZ() - min.getZ());
            BlockState state = level.getBlockState(pos);
            if (box.isWall(pos)) {
                // Bottom and top rows are skipped, so only glass at middle heights becomes a
                // viewport.
                if (pos.getY() != min.getY() && pos.getY() != box.max().getY()
                    && state.is(ModBlocks.REACTOR_GLASS.get())) {
                    viewports.add(new FissionReactorMesh.Viewport(block[0], block[1], block[2]));
                }
            } else {
                // Subtracting one removes the wall layer; the bounds check then drops anything
                // outside the interior grid.
                int x = block[0] - 1;
                int y = block[1] - 1;
                int u = block[2] - 1;
                if (x >= 0 && y >= 0 && u >= 0 && x < w && y < h && u < l) {
                    cells[FissionReactorMesh.Core.index(w, l, x, y, u)] =
                        state.is(ModBlocks.FUEL_CHANNEL.get()) ? 'F'
                            : state.is(ModBlocks.CONTROL_ROD_CHANNEL.get()) ? 'C'
                            : state.is(ModBlocks.GRAPHITE_MODERATOR.get()) ? 'G'
                            : state.is(ModBlocks.STEEL_REFLECTOR.get()) ? 'R' : '.';
                }
            }
        }
        // Only the first two frame coordinates of the controller are used, as the panel's
        // position.
        int[] controller = controllerBlock(reactor, box, frame);
        return new Layout(viewports, new FissionReactorMesh.Core(w, h, l, new String(cells)),
            controller[0], controller[1]);
    }

    @Override
    protected float[][] build(ModelFrame frame, Object layout, List<ModelMesh.Port> ports) {
        // Taking the parts from model keeps both paths building the same geometry.
        return model(frame, layout, ports).parts();
    }

    @Override
    protected VesselRenderer.Model model(ModelFrame frame, Object layout, List<ModelMesh.Port> ports) {
        // The cast means layout must be the object this class's layout method returned.
        Layout l = (Layout) layout;
        FissionReactorMesh mesh = new FissionReactorMesh(frame, l.viewports(), l.core(), l.panelX(), l.panelY());
        float[][] parts = mesh.buildStatic(ports);
        return new VesselRenderer.Model(parts, mesh.water());
    }
}

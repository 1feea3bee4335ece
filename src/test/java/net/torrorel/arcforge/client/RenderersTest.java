/*
 * Draws each structure's controller through the renderer registered for its block entity type,
 * with no real frame behind it. draw extracts render state and submits it twice under an identity
 * pose, then once under a pose turned about Y. The first two submits show whether static meshes
 * are retained and reused, and the turned one forces every layer out as custom geometry whose
 * vertices are counted. Structures come from ScreensTest's builders or from ClientRig.set, each at
 * an origin slot of its own.
 */
package net.torrorel.arcforge.client;

import static net.torrorel.arcforge.client.ClientRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.torrorel.arcforge.block.multiblock.OilfieldControllerBlock;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.multiblock.PlantKind;
import net.torrorel.arcforge.registry.ModBlocks;
import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

/** The block-entity renderers build their meshes from formed structures and submit them to the frame. */
class RenderersTest {
    /** What one frame submitted: retained static meshes, and the vertices of everything under a turned pose. */
    private record Frame(int retained, int vertices) {}

    /**
     * The renderer's type parameters depend on the block entity found at pos, so raw types are
     * used throughout.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Frame draw(BlockPos pos) {
        BlockEntity be = LEVEL.getBlockEntity(pos);
        assertNotNull(be, "No block entity at " + pos);
        BlockEntityRendererProvider provider = BlockEntityRenderers.get(be.getType());
        assertNotNull(provider, "No renderer registered for " + be.getType());
        BlockEntityRenderer renderer = provider.create(new BlockEntityRendererProvider.Context());
        BlockEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(be, state, 0.5F, Vec3.atCenterOf(pos), null);
        SubmitNodeCollector still = new SubmitNodeCollector();
        // The first identity-pose frame builds the retained meshes and records them as special
        // nodes.
        renderer.submit(state, new PoseStack(), still, new CameraRenderState());
        // The next frame reuses the cached layers, so the retained meshes aren't built and uploaded again.
        renderer.extractRenderState(be, state, 0.7F, Vec3.atCenterOf(pos), null);
        SubmitNodeCollector again = new SubmitNodeCollector();
        renderer.submit(state, new PoseStack(), again, new CameraRenderState());
        // The same node objects in the same order in both frames mean nothing was rebuilt between
        // them.
        assertEquals(nodes(still), nodes(again), "A static mesh was rebuilt at " + pos);
        // Under a rotated pose nothing can be retained: every layer is emitted and its vertices counted.
        PoseStack turned = new PoseStack();
        turned.rotate(new Quaternionf().rotateY(0.3F));
        SubmitNodeCollector counted = new SubmitNodeCollector();
        renderer.submit(state, turned, counted, new CameraRenderState());
        assertEquals(0, counted.specials().size(), "A mesh was retained under a rotated pose");
        for (SubmitNodeCollector.CustomGeometry geometry : counted.customGeometry()) {
            // Each geometry's vertex count must be a multiple of four, so every quad is complete.
            assertEquals(0, geometry.vertexCount() % 4, "Not whole quads at " + pos);
        }
        // The retained count comes from the first identity-pose frame, and the vertex total from
        // the turned one.
        return new Frame(still.specials().size(), counted.customGeometry().stream().mapToInt(SubmitNodeCollector.CustomGeometry::vertexCount).sum());
    }

    private static List<Object> nodes(SubmitNodeCollector collector) {
        return collector.specials().stream().map(special -> (Object) special.node()).toList();
    }

    private static void assertDrawn(String what, Frame frame) {
        // A drawn structure needs both a retained mesh and some vertices; the Frame's text goes in
        // the message.
        assertTrue(frame.retained() > 0 && frame.vertices() > 0, what + " drew " + frame);
    }

    @Test
    void plantsDrawTheirMeshesAndUnformedOnesNothing() {
        // n runs 10, 11 and 12 for the three plants, and the lone controller takes 13.
        int n = 10;
        for (PlantKind kind : List.of(PlantKind.CRACKING_UNIT, PlantKind.STEAM_CRACKER, PlantKind.DIESEL_GENERATOR)) {
            BlockPos front = origin(n++);
            // plant builds the full box and ticks three times, so the controller is formed before
            // it is drawn.
            ScreensTest.plant(kind, front);
            assertDrawn(kind.name(), draw(front));
        }
        // A diesel generator controller with no casing around it, ticked like the others, must
        // submit nothing at all.
        BlockPos lone = origin(n);
        set(lone, OilfieldStructures.controller(PlantKind.DIESEL_GENERATOR).defaultBlockState()
                .setValue(OilfieldControllerBlock.FACING, Direction.SOUTH));
        tick(3);
        assertEquals(new Frame(0, 0), draw(lone), "An unformed plant drew");
    }

    @Test
    void reactorCascadeAndFlareStackDraw() {
        assertDrawn("Reactor", draw(ScreensTest.reactor(origin(20))));
        assertDrawn("Cascade", draw(ScreensTest.cascade(origin(21))));
        BlockPos flare = origin(22);
        set(flare, ModBlocks.FLARE_STACK.get().defaultBlockState());
        // The flare stack is checked only for vertices, so it need not retain a mesh.
        assertTrue(draw(flare).vertices() > 0, "The flare stack drew nothing");
    }

    @Test
    void oilfieldRigsDraw() {
        // A pumpjack unit facing south at slot 30, its well head placed first, then every part set
        // as either the controller with its facing or casing.
        OilfieldStructures.Unit unit = new OilfieldStructures.Unit(origin(30), Direction.SOUTH);
        set(unit.well(), ModBlocks.WELL_HEAD.get().defaultBlockState());
        for (BlockPos part : unit.parts()) {
            set(part, part.equals(unit.controller()) ? controller(ModBlocks.PUMPJACK_CONTROLLER.get().defaultBlockState(), Direction.SOUTH)
                    : ModBlocks.PUMPJACK_CASING.get().defaultBlockState());
        }
        OilfieldStructures.Rig rig = new OilfieldStructures.Rig(origin(31), Direction.NORTH);
        // The derrick rig faces north at slot 31, and isFrame splits its non-controller parts into
        // frame and casing blocks.
        for (BlockPos part : rig.parts()) {
            set(part, part.equals(rig.controller()) ? controller(ModBlocks.OIL_DERRICK_CONTROLLER.get().defaultBlockState(), Direction.NORTH)
                    : (rig.isFrame(part) ? ModBlocks.DERRICK_FRAME.get() : ModBlocks.DERRICK_CASING.get()).defaultBlockState());
        }
        // Three ticks let both controllers check their structures before they are drawn.
        tick(3);
        assertDrawn("Pumpjack", draw(unit.controller()));
        // For the derrick, only a retained mesh is required.
        assertTrue(draw(rig.controller()).retained() > 0, "The derrick drew nothing");
    }

    private static BlockState controller(BlockState state, Direction facing) {
        return state.setValue(OilfieldControllerBlock.FACING, facing);
    }
}

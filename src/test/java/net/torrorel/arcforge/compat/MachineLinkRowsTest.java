/*
 * Builds a Coker joined to a wired machine link by three link conduits and checks the Jade rows on
 * both ends. On the link these are its status, cable and face rows; on the Coker it is the row
 * naming the side and cable length. linkedCoker is the shared setup, and it fails early if the
 * link is not linked, so the later row assertions cannot fail for the wrong reason.
 */
package net.torrorel.arcforge.compat;

import static net.torrorel.arcforge.compat.JadeRows.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.torrorel.arcforge.block.logistics.LinkConduitBlock;
import net.torrorel.arcforge.blockentity.logistics.WiredMachineLinkBlockEntity;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.registry.ModBlocks;
import org.junit.jupiter.api.Test;

/** Jade rows of the machine link: the wired link's state and the linked machine's port. */
class MachineLinkRowsTest {
    /** A Coker facing north, three link cables off its east (left) face, the link at x+4. */
    private static WiredMachineLinkBlockEntity linkedCoker(BlockPos machine) {
        set(machine, ModBlocks.COKER.get().defaultBlockState());
        set(machine.east(4), ModBlocks.WIRED_MACHINE_LINK.get().defaultBlockState());
        // Each conduit gets west and east joints: at x 1 the west joint plugs into the Coker, at x
        // 3 the east joint plugs into the link, and every other joint is cable.
        for (int x = 1; x <= 3; x++) {
            set(machine.east(x), ModBlocks.LINK_CONDUIT.get().defaultBlockState()
                    .setValue(LinkConduitBlock.joint(Direction.WEST), x == 1 ? LinkConduitBlock.Joint.PLUG : LinkConduitBlock.Joint.CABLE)
                    .setValue(LinkConduitBlock.joint(Direction.EAST), x == 3 ? LinkConduitBlock.Joint.PLUG : LinkConduitBlock.Joint.CABLE));
        }
        // The link is read only after three server ticks.
        tick(3);
        WiredMachineLinkBlockEntity link = (WiredMachineLinkBlockEntity) LEVEL.getBlockEntity(machine.east(4));
        // The failure message carries getStatus, so a link that never forms shows why.
        assertTrue(link.isLinked(), "Not linked: " + link.getStatus());
        return link;
    }

    @Test
    void wiredLinkShowsItsMachineCableAndFaces() {
        BlockPos machine = origin(0);
        WiredMachineLinkBlockEntity link = linkedCoker(machine);
        // Setting the top face to input adds a second face row after the one for the cable's face.
        link.setFace(Direction.UP, SideMode.INPUT);
        List<Component> lines = rows(machine.east(4));
        // One face line for the cable's face (held at Machine Link), one for the face set here.
        assertEquals(List.of("jade.arcforge.wired_machine_link.linked", "gui.arcforge.wired_machine_link.cable",
                "jade.arcforge.wired_machine_link.face", "jade.arcforge.wired_machine_link.face"), keys(lines));
        // The first row reads Linked to followed by the machine's name, in light purple.
        assertEquals("Linked to " + link.getMachineName().getString(), lines.get(0).getString());
        assertColor(ChatFormatting.LIGHT_PURPLE, lines.get(0));
    }

    @Test
    void linkPortShowsTheLinkedSideAndDistance() {
        BlockPos machine = origin(1);
        linkedCoker(machine);
        List<Component> lines = rows(machine);
        // The Coker faces north, so the east face holding the cable is its LEFT side, and the
        // three conduits give 3 blocks of cable.
        assertEquals("Machine link on the " + RelativeSide.LEFT.getDescription().getString() + " side, 3 blocks of cable",
                lines.get(0).getString());
        assertColor(ChatFormatting.LIGHT_PURPLE, lines.get(0));
    }
}

/*
 * Exercises the Wired Machine Link against an Arc Crusher in one booted server's overworld.
 * crusherRun builds the shared layout: the crusher, link-conduit cables east of it and the link at
 * the far end, then ticks so the link can trace back to the machine. The tests then press its face
 * menu buttons, tick its pushes, save and load it, remove it and place cables with the item. A
 * config value changed by a test is put back in finally so later tests see the original.
 */
package net.torrorel.arcforge.logistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;
import net.torrorel.arcforge.block.conduit.ConduitBlock;
import net.torrorel.arcforge.block.logistics.LinkConduitBlock;
import net.torrorel.arcforge.block.logistics.LinkConduitBlock.Joint;
import net.torrorel.arcforge.blockentity.logistics.WiredMachineLinkBlockEntity;
import net.torrorel.arcforge.blockentity.machine.ArcCrusherBlockEntity;
import net.torrorel.arcforge.blockentity.storage.ItemReservoirBlockEntity;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.machine.link.MachineLink;
import net.torrorel.arcforge.machine.link.MachineLinks;
import net.torrorel.arcforge.menu.logistics.WiredMachineLinkMenu;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModItems;
import org.junit.jupiter.api.Test;

/** The Wired Machine Link used as the game would: its face menu, its push out of the machine, saving and removal. */
class WiredMachineLinkTest {
    /**
     * Booted once for the class; all tests share the level, each in its own corner.
     */
    private static final MinecraftServer SERVER = StandInHost.boot(false);
    private static final ServerLevel LEVEL = SERVER.overworld();

    /** A corner of its own per test, far from the other tests. */
    private static BlockPos origin(int test) {
        // Corners 32 apart on x, one row at z 7100; test 4 starts at x 7128.
        return new BlockPos(7000 + 32 * test, 64, 7100);
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) SERVER.tickServer(() -> true);
    }

    /** A north-facing Arc Crusher whose left (east) face is OUTPUT, {@code cables} cables off that face, then the link. */
    private static WiredMachineLinkBlockEntity crusherRun(BlockPos machine, int cables) {
        // The link goes down first, at east(cables + 1), so it is already in place when the cables
        // fill the gap.
        LEVEL.setBlock(machine, ModBlocks.ARC_CRUSHER.get().defaultBlockState(), Block.UPDATE_ALL);
        crusher(machine).setSideMode(RelativeSide.LEFT, SideMode.OUTPUT);
        LEVEL.setBlock(machine.east(cables + 1), ModBlocks.WIRED_MACHINE_LINK.get().defaultBlockState(), Block.UPDATE_ALL);
        for (int x = 1; x <= cables; x++) {
            // Each cable's west joint is a PLUG at the crusher end and its east joint a PLUG at
            // the link end; every joint between two cables is CABLE. With cables = 1, both joints
            // of the one cable are plugs.
            LEVEL.setBlock(machine.east(x), ModBlocks.LINK_CONDUIT.get().defaultBlockState()
                    .setValue(LinkConduitBlock.joint(Direction.WEST), x == 1 ? Joint.PLUG : Joint.CABLE)
                    .setValue(LinkConduitBlock.joint(Direction.EAST), x == cables ? Joint.PLUG : Joint.CABLE), Block.UPDATE_ALL);
        }
        // Three ticks let the link trace the run before it is returned.
        tick(3);
        return (WiredMachineLinkBlockEntity) LEVEL.getBlockEntity(machine.east(cables + 1));
    }

    private static WiredMachineLinkBlockEntity linkedCrusher(BlockPos machine) {
        // Three cables put the link at east(4); the failure message shows its status.
        WiredMachineLinkBlockEntity link = crusherRun(machine, 3);
        assertTrue(link.isLinked(), "Not linked: " + link.getStatus());
        return link;
    }

    private static ArcCrusherBlockEntity crusher(BlockPos machine) {
        return (ArcCrusherBlockEntity) LEVEL.getBlockEntity(machine);
    }

    private static ServerPlayer playerAt(BlockPos pos, String name) {
        ServerPlayer player = new ServerPlayer(SERVER, LEVEL, name);
        // Stands the player centred on x, one block up and two blocks north of the block's centre
        // (z - 1.5 against a centre at z + 0.5), in reach of its north face.
        player.snapTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() - 1.5);
        return player;
    }

    private static WiredMachineLinkMenu open(ServerPlayer player, BlockPos pos) {
        // Uses the block bare-handed on its north face, the side the player stands on.
        LEVEL.getBlockState(pos).useWithoutItem(LEVEL, player,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        // Both sides must hold the menu: the client's copy shows the open packet carried the
        // position, and the server's is the one returned for clicks.
        WiredMachineLinkMenu client = assertInstanceOf(WiredMachineLinkMenu.class, player.getClientMenu());
        assertEquals(pos, client.getPos(), "The client's menu read another position");
        return assertInstanceOf(WiredMachineLinkMenu.class, player.containerMenu);
    }

    @Test
    void faceButtonsCycleTheLinkedMachinesModes() {
        WiredMachineLinkBlockEntity link = linkedCrusher(origin(0));
        BlockPos pos = link.getBlockPos();
        // An item conduit on the link's top follows the face's mode.
        LEVEL.setBlock(pos.above(), ModBlocks.CONDUITS.getFirst().get().defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = playerAt(pos, "link-tester");
        WiredMachineLinkMenu menu = open(player, pos);
        // The crusher's modes in cycle order, which the button presses below step through.
        List<SideMode> modes = MachineLinks.modes(link.linkedMachine());
        assertEquals(List.of(SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT, SideMode.ENERGY), modes);

        int top = WiredMachineLinkMenu.faceButtonId(RelativeSide.TOP, 0);
        // Face button ids start at 100 with the top face's first button.
        assertEquals(100, top);
        // Button 0 steps forward, NONE to INPUT, and the conduit above follows with an INPUT
        // connection; a second press reaches OUTPUT.
        assertTrue(menu.clickMenuButton(player, top));
        assertEquals(SideMode.INPUT, link.getFaceMode(Direction.UP));
        assertEquals(ConnectionMode.INPUT, ConduitBlock.mode(LEVEL.getBlockState(pos.above()), Direction.DOWN));
        menu.clickMenuButton(player, top);
        assertEquals(ConnectionMode.OUTPUT, ConduitBlock.mode(LEVEL.getBlockState(pos.above()), Direction.DOWN));
        // top + 1 steps back from OUTPUT to INPUT, and top + 2 then takes the face to NONE, which
        // also drops the conduit's connection.
        menu.clickMenuButton(player, top + 1);
        assertEquals(SideMode.INPUT, link.getFaceMode(Direction.UP));
        menu.clickMenuButton(player, top + 2);
        assertEquals(SideMode.NONE, link.getFaceMode(Direction.UP));
        assertEquals(ConnectionMode.NONE, ConduitBlock.mode(LEVEL.getBlockState(pos.above()), Direction.DOWN));
        // Back from the first mode wraps to the last; the last button is the front's clear.
        menu.clickMenuButton(player, WiredMachineLinkMenu.faceButtonId(RelativeSide.BOTTOM, 1));
        assertEquals(SideMode.ENERGY, link.getFaceMode(Direction.DOWN));
        link.setFace(Direction.NORTH, SideMode.INPUT);
        // 117 is the last face id, clearing the front (north here) from INPUT to NONE; with 118
        // refused below, ids 100 to 117 hold the six faces.
        menu.clickMenuButton(player, 117);
        assertEquals(SideMode.NONE, link.getFaceMode(RelativeSide.FRONT));

        // The cable's face (west: the right of a north-facing link) keeps Machine Link.
        assertEquals(Direction.WEST, link.getCableFace());
        // The press is accepted, yet the cable face stays MACHINE_LINK.
        assertTrue(menu.clickMenuButton(player, WiredMachineLinkMenu.faceButtonId(RelativeSide.RIGHT, 0)));
        assertEquals(SideMode.MACHINE_LINK, link.getFaceMode(RelativeSide.RIGHT));

        // Other ids go to the shared buttons: 98 claims the link, ids nobody knows are refused.
        assertTrue(menu.clickMenuButton(player, 98));
        assertEquals(player.getUUID(), link.owner());
        assertFalse(menu.clickMenuButton(player, 118));
        assertFalse(menu.clickMenuButton(player, 99));
        assertTrue(menu.stillValid(player));
        // Moving the player 20 blocks east takes the link out of the menu's reach.
        player.snapTo(pos.getX() + 20.5, pos.getY(), pos.getZ());
        assertFalse(menu.stillValid(player), "Reached a link 20 blocks away");
    }

    @Test
    void buttonsDoNothingWithoutAMachineAndNoMenuOutlivesItsLink() {
        BlockPos pos = origin(1);
        // A link with no cable at all reports NO_CABLE after one tick.
        LEVEL.setBlock(pos, ModBlocks.WIRED_MACHINE_LINK.get().defaultBlockState(), Block.UPDATE_ALL);
        tick(1);
        WiredMachineLinkBlockEntity link = (WiredMachineLinkBlockEntity) LEVEL.getBlockEntity(pos);
        assertEquals(WiredMachineLinkBlockEntity.Status.NO_CABLE, link.getStatus());
        ServerPlayer player = playerAt(pos, "unlinked-tester");
        WiredMachineLinkMenu menu = open(player, pos);
        // Button 100 is still accepted, yet with no linked machine the top face stays NONE.
        assertTrue(menu.clickMenuButton(player, 100));
        assertEquals(SideMode.NONE, link.getFaceMode(Direction.UP));

        // Once the block is air, the open menu fails stillValid, and so does a new menu made for
        // that position with container id 7.
        LEVEL.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(menu.stillValid(player), "The menu outlived its link");
        assertFalse(new WiredMachineLinkMenu(7, player.getInventory(), pos).stillValid(player),
                "A menu opened on air is valid");
    }

    @Test
    void outputFacePushesSixteenItemsOnEachEjectTick() {
        BlockPos machine = origin(2);
        WiredMachineLinkBlockEntity link = linkedCrusher(machine);
        BlockPos above = link.getBlockPos().above();
        // The reservoir sits on the link's top, which is set to OUTPUT.
        LEVEL.setBlock(above, ModBlocks.ITEM_RESERVOIR.get().defaultBlockState(), Block.UPDATE_ALL);
        ItemReservoirBlockEntity reservoir = (ItemReservoirBlockEntity) LEVEL.getBlockEntity(above);
        ArcCrusherBlockEntity crusher = crusher(machine);
        crusher.getItems().setStack(1, new ItemStack(Items.COBBLESTONE, 40));
        link.setFace(Direction.UP, SideMode.OUTPUT);

        // One push interval with auto-eject off leaves all 40 in the crusher.
        int interval = ArcforgeConfig.MULTIBLOCK_PUSH_INTERVAL.getAsInt();
        tick(interval);
        assertEquals(40, crusher.getItems().getStack(1).getCount(), "Items left without auto-eject");

        // With auto-eject on, each interval moves up to 16: 40 to 24 after one; after two more the
        // next 16 and the last 8 go, so the reservoir holds 40 and the slot is empty.
        crusher.setAutoEject(true);
        tick(interval);
        assertEquals(24, crusher.getItems().getStack(1).getCount());
        assertEquals(16, reservoir.items().getStack(0).getCount());
        tick(2 * interval);
        assertEquals(40, reservoir.items().getStack(0).getCount());
        assertTrue(crusher.getItems().getStack(1).isEmpty(), "Left " + crusher.getItems().getStack(1));
    }

    @Test
    void savedLinkLoadsBackAndRemovalFreesTheMachine() {
        BlockPos machine = origin(3);
        WiredMachineLinkBlockEntity link = linkedCrusher(machine);
        link.setFace(Direction.UP, SideMode.INPUT);
        // A fresh block entity loaded from the link's saved data must report the same status,
        // three-cable distance, machine side, cable face, top face mode and machine name.
        WiredMachineLinkBlockEntity loaded = new WiredMachineLinkBlockEntity(link.getBlockPos(), link.getBlockState());
        loaded.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, SERVER.registryAccess(),
                link.saveCustomOnly(SERVER.registryAccess())));
        assertEquals(List.of(WiredMachineLinkBlockEntity.Status.LINKED, 3, RelativeSide.LEFT, Direction.WEST,
                        SideMode.INPUT, link.getMachineName().getString()),
                List.of(loaded.getStatus(), loaded.getDistance(), loaded.getMachineSide(), loaded.getCableFace(),
                        loaded.getFaceMode(Direction.UP), loaded.getMachineName().getString()));

        // The crusher's saved data holds the link too: machine position, the east side the cable
        // leaves from and the link's position.
        ArcCrusherBlockEntity crusher = new ArcCrusherBlockEntity(machine, LEVEL.getBlockState(machine));
        crusher.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, SERVER.registryAccess(),
                crusher(machine).saveCustomOnly(SERVER.registryAccess())));
        assertEquals(new MachineLink(machine, Direction.EAST, link.getBlockPos()), crusher.getMachineLink());

        // While linked, the crusher's left face shows MACHINE_LINK; removing the link puts back
        // the OUTPUT set before, and all three cables lose LIT.
        assertEquals(SideMode.MACHINE_LINK, crusher(machine).getSideMode(RelativeSide.LEFT));
        LEVEL.setBlock(link.getBlockPos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(SideMode.OUTPUT, crusher(machine).getSideMode(RelativeSide.LEFT));
        for (int x = 1; x <= 3; x++) {
            BlockState cable = LEVEL.getBlockState(machine.east(x));
            assertFalse(cable.getValue(LinkConduitBlock.LIT), "Cable " + x + " still lit");
        }
    }

    @Test
    void traceRefusesLongRunsAndLoneCasings() {
        BlockPos machine = origin(4);
        int max = ArcforgeConfig.LINK_CONDUIT_MAX_LENGTH.getAsInt();
        // A run one cable past the configured maximum leaves the link TOO_LONG at distance 0 and
        // the crusher's side untouched.
        WiredMachineLinkBlockEntity link = crusherRun(machine, max + 1);
        assertEquals(List.of(WiredMachineLinkBlockEntity.Status.TOO_LONG, 0), List.of(link.getStatus(), link.getDistance()));
        assertEquals(SideMode.OUTPUT, crusher(machine).getSideMode(RelativeSide.LEFT));
        try {
            // Raising the limit and asking for a new trace links the same run one tick later.
            ArcforgeConfig.LINK_CONDUIT_MAX_LENGTH.set(max + 1);
            link.requestTrace();
            tick(1);
            assertEquals(List.of(WiredMachineLinkBlockEntity.Status.LINKED, max + 1), List.of(link.getStatus(), link.getDistance()));
            assertEquals(SideMode.MACHINE_LINK, crusher(machine).getSideMode(RelativeSide.LEFT));

            // The crusher's removal wakes the link; a lone casing takes the plug but is no machine until it forms.
            LEVEL.setBlock(machine, ModBlocks.SUPERHEATER_ARRAY_CASING.get().defaultBlockState(), Block.UPDATE_ALL);
            tick(1);
            assertEquals(WiredMachineLinkBlockEntity.Status.NO_MACHINE, link.getStatus());
        } finally {
            // Put back whatever happened, so later tests see the original limit.
            ArcforgeConfig.LINK_CONDUIT_MAX_LENGTH.set(max);
        }
    }

    @Test
    void placedCableJoinsTheMachineAndALinkWithoutAPlug() {
        BlockPos machine = origin(5);
        LEVEL.setBlock(machine, ModBlocks.ARC_CRUSHER.get().defaultBlockState(), Block.UPDATE_ALL);
        // Crusher and link two apart with air between; the cable comes from the item, not from
        // setBlock.
        LEVEL.setBlock(machine.east(2), ModBlocks.WIRED_MACHINE_LINK.get().defaultBlockState(), Block.UPDATE_ALL);
        tick(1);
        ServerPlayer player = playerAt(machine, "cable-tester");
        // Placing against the crusher's east face puts the cable at east(1), where it plugs into
        // both the crusher and the link.
        place(player, machine, Direction.EAST);
        BlockState cable = LEVEL.getBlockState(machine.east());
        assertEquals(List.of(Joint.PLUG, Joint.PLUG), List.of(cable.getValue(LinkConduitBlock.joint(Direction.WEST)),
                cable.getValue(LinkConduitBlock.joint(Direction.EAST))));
        // One tick later the link traces a one-cable run.
        tick(1);
        WiredMachineLinkBlockEntity link = (WiredMachineLinkBlockEntity) LEVEL.getBlockEntity(machine.east(2));
        assertEquals(List.of(WiredMachineLinkBlockEntity.Status.LINKED, 1), List.of(link.getStatus(), link.getDistance()));

        // The link has its plug: a second cable against its top takes none.
        place(player, machine.east(2), Direction.UP);
        assertEquals(Joint.NONE, LEVEL.getBlockState(machine.east(2).above()).getValue(LinkConduitBlock.joint(Direction.DOWN)));
    }

    private static void place(ServerPlayer player, BlockPos against, Direction face) {
        // Uses one link conduit item on the given face of against, main hand, hit at its centre;
        // the assert checks that a cable landed on the block next to that face.
        ItemStack stack = new ItemStack(ModItems.LINK_CONDUIT.get());
        stack.getItem().useOn(new UseOnContext(LEVEL, player, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(Vec3.atCenterOf(against), face, against, false)));
        assertTrue(LinkConduitBlock.isCable(LEVEL.getBlockState(against.relative(face))), "No cable placed");
    }
}

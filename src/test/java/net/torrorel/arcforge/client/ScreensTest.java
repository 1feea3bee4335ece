/*
 * Builds machines and multiblocks in ClientRig's shared server level and opens their screens
 * through ClientRig.open. Each test extracts a frame and clicks at offsets from the panel's drawn
 * corner or from a tab's icon sprite. A click reports the menu button ids the screen sent, and the
 * tests check those ids and what they changed in the server block entity, the client menu or the
 * next frame's texts. The cascade, reactor and plant builders are shared with RenderersTest, and
 * screens that read the client's level run inside withClientCopy.
 */
package net.torrorel.arcforge.client;

import static net.torrorel.arcforge.client.ClientRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.torrorel.arcforge.block.multiblock.CentrifugeCascadeControllerBlock;
import net.torrorel.arcforge.block.multiblock.GasCentrifugeBlock;
import net.torrorel.arcforge.block.multiblock.OilfieldControllerBlock;
import net.torrorel.arcforge.block.multiblock.VesselControllerBlock;
import net.torrorel.arcforge.blockentity.multiblock.CentrifugeCascadeBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.CrackingUnitBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.FissionReactorBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.PurexBlockEntity;
import net.torrorel.arcforge.blockentity.storage.ItemReservoirBlockEntity;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.common.MachineMenuButtons;
import net.torrorel.arcforge.menu.multiblock.FissionReactorMenu;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.multiblock.PlantKind;
import net.torrorel.arcforge.network.ItemReservoirSearchPayload;
import net.torrorel.arcforge.nuclear.Enrichment;
import net.torrorel.arcforge.recipe.CrackingMode;
import net.torrorel.arcforge.recipe.ReprocessingRecipe;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.security.Owned;
import org.junit.jupiter.api.Test;

/** Machine screens opened on their menus: they show what the machine computed and send the ids their menus take. */
class ScreensTest {
    /** The cascade hall of the nuclear game test: a 3×3 casing floor, the controller facing north, four centrifuges. */
    static BlockPos cascade(BlockPos origin) {
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) set(origin.offset(x, 0, z), ModBlocks.CENTRIFUGE_CASCADE_CASING.get().defaultBlockState());
        }
        // The controller takes the middle of the floor's z = 0 row, replacing the casing set
        // there.
        BlockPos controller = origin.offset(1, 0, 0);
        set(controller, ModBlocks.CENTRIFUGE_CASCADE_CONTROLLER.get().defaultBlockState()
                .setValue(CentrifugeCascadeControllerBlock.FACING, Direction.NORTH));
        // Four two-high centrifuges stand on the floor: one at its center and three along the back
        // row z = 2, each a lower half with an upper half above.
        for (BlockPos col : List.of(origin.offset(1, 1, 1), origin.offset(0, 1, 2), origin.offset(1, 1, 2), origin.offset(2, 1, 2))) {
            set(col, ModBlocks.GAS_CENTRIFUGE.get().defaultBlockState().setValue(GasCentrifugeBlock.HALF, DoubleBlockHalf.LOWER));
            set(col.above(), ModBlocks.GAS_CENTRIFUGE.get().defaultBlockState().setValue(GasCentrifugeBlock.HALF, DoubleBlockHalf.UPPER));
        }
        // Three ticks let the controller find its hall before the caller reads it; this layout is
        // why the cascade test expects 4 centrifuges.
        tick(3);
        return controller;
    }

    /** A 5×5×5 reactor: casing shell, controller in the north face, glass beside it, a control channel column amid fuel channels. */
    static BlockPos reactor(BlockPos min) {
        // The controller sits in the middle of the north face (z = 0), one block above the floor.
        BlockPos controller = min.offset(2, 1, 0);
        for (int y = 0; y < 5; y++) {
            for (int z = 0; z < 5; z++) {
                for (int x = 0; x < 5; x++) {
                    BlockPos pos = min.offset(x, y, z);
                    // Any block on an outer face of the 5-cube is shell, and the rest form a 3×3×3
                    // core of 27 blocks.
                    boolean shell = x == 0 || y == 0 || z == 0 || x == 4 || y == 4 || z == 4;
                    // The checks run in order: controller, then the one glass block at (1, 2, 0),
                    // then shell, then core. In the core, the column x = z = 2 gives 3 control
                    // channels and the other 24 blocks are fuel channels, the counts the reactor
                    // desk shows.
                    Block block = pos.equals(controller) ? ModBlocks.REACTOR_CONTROLLER.get()
                            : pos.equals(min.offset(1, 2, 0)) ? ModBlocks.REACTOR_GLASS.get()
                            : shell ? ModBlocks.REACTOR_CASING.get()
                            : x == 2 && z == 2 ? ModBlocks.CONTROL_ROD_CHANNEL.get() : ModBlocks.FUEL_CHANNEL.get();
                    set(pos, pos.equals(controller) ? block.defaultBlockState().setValue(VesselControllerBlock.FACING, Direction.NORTH)
                            : block.defaultBlockState());
                }
            }
        }
        tick(3);
        return controller;
    }

    /** A plant running north from {@code front}, its controller facing south. */
    static OilfieldStructures.PlantBox plant(PlantKind kind, BlockPos front) {
        // The box runs north from front; front gets the controller facing south, and every other
        // part gets the kind's casing.
        OilfieldStructures.PlantBox box = OilfieldStructures.PlantBox.of(kind, front, Direction.NORTH);
        for (BlockPos pos : box.parts()) {
            set(pos, pos.equals(front) ? OilfieldStructures.controller(kind).defaultBlockState()
                    .setValue(OilfieldControllerBlock.FACING, Direction.SOUTH) : OilfieldStructures.casing(kind).defaultBlockState());
        }
        tick(3);
        return box;
    }

    @Test
    void cascadeShowsItsHallAndStepsTheAssays() {
        BlockPos controller = cascade(origin(0));
        CentrifugeCascadeBlockEntity hall = (CentrifugeCascadeBlockEntity) LEVEL.getBlockEntity(controller);
        open(controller);
        GuiGraphicsExtractor frame = frame(0, 0);
        // The hall found all four centrifuges, and the frame shows that count and both assays as
        // text.
        assertEquals(4, hall.getCentrifuges());
        assertTrue(frame.texts().containsAll(List.of("4", Enrichment.percent(hall.getTarget()), Enrichment.percent(hall.getTailsAssay()))),
                "Hall values missing from " + frame.texts());
        // Every click point below is an offset from the panel's top left corner, and the start
        // values are kept so the steps can be checked.
        int[] at = panel(frame);
        int target = hall.getTarget();
        int tails = hall.getTailsAssay();

        // The left button on the target control sends nothing, while the right button sends 201
        // and raises the target by 100.
        assertEquals(List.of(), click(at[0] + 151, at[1] + 46, 0), "A left click stepped the target");
        assertEquals(List.of(201), click(at[0] + 151, at[1] + 46, 1));
        assertEquals(target + 100, hall.getTarget());
        assertEquals(List.of(200), click(at[0] + 117, at[1] + 46, 3));
        // With the modifier flags set to true, false, the tails row at y 58 sends 206 and 207, and
        // the control at (117, 46) sends 202.
        MC.setModifierKeys(true, false);
        assertEquals(List.of(206), click(at[0] + 117, at[1] + 58, 1));
        assertEquals(List.of(207), click(at[0] + 151, at[1] + 58, 1));
        assertEquals(List.of(202), click(at[0] + 117, at[1] + 46, 1));
        MC.setModifierKeys(false, false);
        // After all the presses, the tails are back where they started and the target is 1000
        // below its start.
        assertEquals(tails, hall.getTailsAssay(), "Tails down then up by the big step moved them");
        assertEquals(target - 1000, hall.getTarget());
        // A fresh frame must show the new target.
        assertTrue(frame(0, 0).texts().contains(Enrichment.percent(hall.getTarget())), "The new target isn't shown");
    }

    @Test
    void threeWideCascadeTakesEnergyOnItsDefaultPorts() {
        CentrifugeCascadeBlockEntity hall = (CentrifugeCascadeBlockEntity) LEVEL.getBlockEntity(cascade(origin(5)));
        // The first ENERGY-mode port in the hall's default port list, and the energy capability
        // exposed at its block and face.
        MultiblockPorts.Port power = MultiblockPorts.list(LEVEL, hall).stream().filter(p -> p.mode() == SideMode.ENERGY).findFirst().orElseThrow();
        EnergyHandler cable = LEVEL.getCapability(Capabilities.Energy.BLOCK, power.pos(), power.face());
        try (Transaction tx = Transaction.openRoot()) {
            // The insert is committed so it stays when the transaction closes, after which the
            // hall's stored energy must be above zero.
            assertTrue(cable.insert(1000, tx) > 0, "The energy port took nothing");
            tx.commit();
        }
        assertTrue(hall.getEnergy().getAmountAsInt() > 0);
    }

    @Test
    void machineTabOfAClientsCopyStepsACascadesPortsButNeverToNone() {
        BlockPos controller = cascade(origin(6));
        // The client copy spans origin to origin + (2, 2, 2), covering the floor and both halves
        // of every centrifuge, so the client's port list sees the whole hall.
        withClientCopy(origin(6), origin(6).offset(2, 2, 2), client -> {
            CentrifugeCascadeBlockEntity hall = (CentrifugeCascadeBlockEntity) client.getBlockEntity(controller);
            open(controller);
            GuiGraphicsExtractor.Drawn icon = sprite(frame(0, 0), "arcforge:widget/icon_machine");
            // Clicking the machine tab icon opens the tab; the tails face sprite shows the ports
            // are drawn.
            click(icon.x() + 1, icon.y() + 1, 0);
            assertNotNull(sprite(frame(0, 0), "arcforge:widget/face_tails"), "The tab doesn't show the ports");
            assertEquals(List.of(SideMode.INPUT, SideMode.TAILS, SideMode.OUTPUT, SideMode.ENERGY),
                    MultiblockPorts.shown(client, hall).stream().map(MultiblockPorts.Port::mode).toList());
            // Cells four to a row from the tab's (8, 28): the second steps on, the first steps back past None.
            int x = icon.x() - 4 + 8 + 5;
            int y = icon.y() - 4 + 28 + 5;
            // The second cell, 18 to the right, sends SIDE_FIRST + 2, and the first sends
            // SIDE_FIRST + 1; afterwards the input and tails ports both read ENERGY.
            assertEquals(List.of(MachineMenuButtons.SIDE_FIRST + 2), click(x + 18, y, 1));
            assertEquals(List.of(MachineMenuButtons.SIDE_FIRST + 1), click(x, y, 3));
            assertEquals(List.of(SideMode.ENERGY, SideMode.ENERGY, SideMode.OUTPUT, SideMode.ENERGY),
                    MultiblockPorts.shown(client, hall).stream().map(MultiblockPorts.Port::mode).toList());
        });
    }

    @Test
    void reactorDeskCountsItsChannelsAndScramsOnce() {
        BlockPos controller = reactor(origin(1));
        FissionReactorBlockEntity reactor = (FissionReactorBlockEntity) LEVEL.getBlockEntity(controller);
        // checkNow runs the formation check directly, and the reactor must be formed before its
        // desk is opened.
        reactor.checkNow();
        assertTrue(reactor.isFormed(), "The reactor didn't form");
        open(controller);
        GuiGraphicsExtractor frame = frame(0, 0);
        // These counts match the reactor builder: 0 of 24 fuel and 0 of 3 control channels.
        assertTrue(frame.texts().containsAll(List.of("0 / 24", "0 / 3")), "Channel counts missing from " + frame.texts());
        int[] at = panel(frame);

        // A left click on SCRAM sends nothing, and the page button at (144, 108) sends no server
        // id either.
        assertEquals(List.of(), click(at[0] + 200, at[1] + 108, 0), "A left click pressed SCRAM");
        assertEquals(List.of(), click(at[0] + 144, at[1] + 108, 1), "The page button reached the server");
        // A right click on SCRAM sends 220 exactly once, after which the server reactor is
        // scrammed.
        assertEquals(List.of(220), click(at[0] + 200, at[1] + 108, 1), "SCRAM sent other than once");
        assertTrue(reactor.isScrammed(), "SCRAM didn't trip the reactor");
        FissionReactorMenu menu = (FissionReactorMenu) PLAYER.getClientMenu();
        String trip = Component.translatable("gui.arcforge.fission_reactor.trip." + menu.trip().name().toLowerCase(Locale.ROOT)).getString();
        assertTrue(menu.scrammed(), "The desk doesn't know it scrammed");
        // The trip text may be cut to fit, so a text ending in an ellipsis matches when the rest
        // is a prefix of the full trip text.
        assertTrue(frame(0, 0).texts().stream().anyMatch(t -> t.equals(trip) || t.endsWith("…") && trip.startsWith(t.substring(0, t.length() - 1))),
                "The trip isn't shown: " + trip);
        // After the scram, button 3 at (160, 108) sends 221.
        assertEquals(List.of(221), click(at[0] + 160, at[1] + 108, 3));
    }

    @Test
    void crackingModeTabSwitchesTheUnitsMode() {
        OilfieldStructures.PlantBox box = plant(PlantKind.CRACKING_UNIT, origin(2));
        // The first box part holding a cracking unit block entity is the controller, and its mode
        // starts as CATALYTIC.
        BlockPos front = box.parts().stream().filter(p -> LEVEL.getBlockEntity(p) instanceof CrackingUnitBlockEntity).findFirst().orElseThrow();
        CrackingUnitBlockEntity unit = (CrackingUnitBlockEntity) LEVEL.getBlockEntity(front);
        assertEquals(CrackingMode.CATALYTIC, unit.getMode());
        open(front);
        GuiGraphicsExtractor.Drawn icon = sprite(frame(0, 0), "arcforge:widget/icon_cracking_mode");
        assertNotNull(icon, "No cracking mode tab");
        // The tab's corner lies 4 up and left of its icon; mode cells sit at the tab's (8, 24) and
        // (32, 24) and are clicked 5 inside.
        int x = icon.x() - 4;
        int y = icon.y() - 4;
        assertEquals(List.of(), click(x + 5, y + 5, 0), "Opening the tab sent a button");
        assertEquals(List.of(), click(x + 8 + 24 + 5, y + 24 + 5, 0), "A left click picked a mode");
        // Right-clicking the current mode sends nothing; only the right click on the other mode
        // sends 200 plus its ordinal and switches the unit.
        assertEquals(List.of(), click(x + 8 + 5, y + 24 + 5, 1), "Picking the current mode sent it again");
        assertEquals(List.of(200 + CrackingMode.HYDROCRACKING.ordinal()), click(x + 8 + 24 + 5, y + 24 + 5, 1));
        assertEquals(CrackingMode.HYDROCRACKING, unit.getMode());
    }

    @Test
    void wiredLinkFacesSendTheirSideAndAction() {
        BlockPos pos = origin(3);
        set(pos, ModBlocks.WIRED_MACHINE_LINK.get().defaultBlockState());
        open(pos);
        GuiGraphicsExtractor frame = frame(0, 0);
        assertTrue(frame.texts().contains(Component.translatable("gui.arcforge.wired_machine_link.not_linked").getString()),
                "An unlinked link doesn't say so: " + frame.texts());
        int[] at = panel(frame);
        assertEquals(List.of(), click(at[0] + 12, at[1] + 88, 0), "A left click cycled a face");
        // Each face button sends 100 + 3 × its side's ordinal, plus 0 for the right click on LEFT,
        // 1 for button 3 on TOP, or 2 for the shift right click on BOTTOM, where shift comes in
        // the event's modifiers.
        assertEquals(List.of(100 + 3 * RelativeSide.LEFT.ordinal()), click(at[0] + 12, at[1] + 88, 1));
        // Unlinked, the menu changes nothing; the ids are still sent, one per press.
        assertEquals(List.of(100 + 3 * RelativeSide.TOP.ordinal() + 1), click(at[0] + 30, at[1] + 70, 3));
        assertEquals(List.of(100 + 3 * RelativeSide.BOTTOM.ordinal() + 2), click(at[0] + 30, at[1] + 106, 1, InputConstants.MOD_SHIFT));
    }

    @Test
    void purexModeButtonTakesOnlyTheLeftClick() {
        BlockPos pos = origin(4);
        set(pos, ModBlocks.PUREX_CONTROLLER.get().defaultBlockState().setValue(VesselControllerBlock.FACING, Direction.NORTH));
        PurexBlockEntity plant = (PurexBlockEntity) LEVEL.getBlockEntity(pos);
        open(pos);
        GuiGraphicsExtractor frame = frame(0, 0);
        assertTrue(frame.texts().contains(Component.translatable("gui.arcforge.purex_plant.purex").getString()), "Mode not shown");
        int[] at = panel(frame);
        // Only the left button toggles: it sends 200 and flips the plant to THOREX, which the next
        // frame shows.
        assertEquals(List.of(), click(at[0] + 70, at[1] + 22, 1), "A right click toggled the mode");
        assertEquals(List.of(200), click(at[0] + 70, at[1] + 22, 0));
        assertEquals(ReprocessingRecipe.Mode.THOREX, plant.getMode());
        assertTrue(frame(0, 0).texts().contains(Component.translatable("gui.arcforge.purex_plant.thorex").getString()), "New mode not shown");
    }

    @Test
    void securityTabOnlyOnTheWiredLinkAndClaimsIt() {
        BlockPos purex = origin(5);
        set(purex, ModBlocks.PUREX_CONTROLLER.get().defaultBlockState().setValue(VesselControllerBlock.FACING, Direction.NORTH));
        open(purex);
        // The purex screen must have no security tab.
        assertNull(sprite(frame(0, 0), "arcforge:widget/icon_security"), "A machine screen has a security tab");
        BlockPos link = origin(6);
        set(link, ModBlocks.WIRED_MACHINE_LINK.get().defaultBlockState());
        // The link's screen opens over a client copy of that one block, so its owner can be read
        // back from the client's block entity.
        withClientCopy(link, link, client -> {
            open(link);
            GuiGraphicsExtractor.Drawn icon = sprite(frame(0, 0), "arcforge:widget/icon_security");
            assertNotNull(icon, "The wired link has no security tab");
            // The first click opens the tab; the right click at (6, 38) from the icon sends
            // OWNERSHIP, and the client's copy must then be owned by the test player.
            click(icon.x(), icon.y(), 0);
            assertEquals(List.of(MachineMenuButtons.OWNERSHIP), click(icon.x() + 6, icon.y() + 38, 1));
            assertEquals(PLAYER.getUUID(), ((Owned) client.getBlockEntity(link)).owner(), "The client's copy kept no owner");
        });
    }

    @Test
    void itemReservoirSearchBoxFiltersAsTheQueryChanges() {
        BlockPos pos = origin(7);
        set(pos, ModBlocks.ITEM_RESERVOIR.get().defaultBlockState());
        ItemReservoirBlockEntity reservoir = (ItemReservoirBlockEntity) LEVEL.getBlockEntity(pos);
        // Cobblestone goes in slot 0 and diamonds in slot 1, so a working filter moves the
        // diamonds to the first slot.
        reservoir.items().setStack(0, new ItemStack(Items.COBBLESTONE, 5));
        reservoir.items().setStack(1, new ItemStack(Items.DIAMOND, 2));
        open(pos);
        AbstractContainerMenu menu = PLAYER.containerMenu;
        "diam".codePoints().forEach(c -> MC.screen.charTyped(new CharacterEvent(c, 0)));
        // Typing diam one code point at a time filters the server menu's slots at once: diamonds
        // in slot 0 and slot 1 empty.
        assertTrue(menu.getSlot(0).getItem().is(Items.DIAMOND), "The search shows " + menu.getSlot(0).getItem());
        assertTrue(menu.getSlot(1).getItem().isEmpty(), "Cobblestone matched a diamond search");
        // A search payload for a container id one above the open menu's must be ignored.
        ClientPacketDistributor.sendToServer(new ItemReservoirSearchPayload(menu.containerId + 1, "cobble"));
        assertTrue(menu.getSlot(0).getItem().is(Items.DIAMOND), "A query for another menu changed the search");
        // Four backspaces remove the four typed characters, and with an empty query cobblestone is
        // first again.
        for (int i = 0; i < 4; i++) MC.screen.keyPressed(new KeyEvent(InputConstants.KEY_BACKSPACE, 0, 0));
        assertTrue(menu.getSlot(0).getItem().is(Items.COBBLESTONE), "The emptied box still filters");
    }

    @Test
    void everyMachineScreenDrawsAnywhereOnItsPanel() {
        Set<MenuType<?>> shown = new HashSet<>();
        int n = 40;
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("arcforge")) continue;
            BlockPos pos = origin(n);
            set(pos, block.defaultBlockState());
            // n advances only for blocks whose block entity is a menu provider, so other blocks
            // are placed on the same slot and replaced by the next one.
            if (!(LEVEL.getBlockEntity(pos) instanceof MenuProvider provider)) continue;
            n++;
            PLAYER.snapTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() - 1.5);
            // openMenu opens the provider directly rather than by using the block.
            PLAYER.openMenu(provider, pos);
            AbstractContainerMenu menu = PLAYER.getClientMenu();
            if (menu == null) continue; // parts of a structure that isn't there
            AbstractContainerScreen<?> screen = MenuScreens.create(menu.getType(), menu, PLAYER.getInventory(), Component.literal("Test"));
            assertNotNull(screen, "No screen for " + menu.getType());
            MC.setScreen(screen);
            // The panel corner from an unhovered frame is where the mouse sweep starts.
            int[] at = panel(frame(0, 0));
            // Every point of the panel and the tab rail beside it, so each tooltip branch runs.
            for (int x = at[0] - 4; x < MC.screen.width - at[0] + 40; x += 5) {
                for (int y = at[1] - 4; y < MC.screen.height - at[1] + 4; y += 5) frame(x, y);
            }
            shown.add(menu.getType());
        }
        // At least 12 distinct menu types must have opened and drawn.
        assertTrue(shown.size() >= 12, "Only " + shown.size() + " machine screens opened");
    }
}

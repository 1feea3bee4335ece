/*
 * Opens plant menus by having a player use a controller block or a part block. It then presses
 * menu buttons on the server menu and checks both the block entity and the client copy of the
 * menu. Client reads that expect a changed value come after broadcastChanges, which carries server
 * values across. The tests cover six plant controllers opening and closing with their plant, the
 * PUREX mode toggle and the shared buttons behind it, the cascade adjusters with their limits, and
 * a cracking unit opened from a casing once formed.
 */
package net.torrorel.arcforge.oil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;
import net.torrorel.arcforge.block.multiblock.OilfieldControllerBlock;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.CentrifugeCascadeBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.CrackingUnitBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.PurexBlockEntity;
import net.torrorel.arcforge.menu.common.MachineMenuButtons;
import net.torrorel.arcforge.menu.machine.MachineMenu;
import net.torrorel.arcforge.menu.machine.RefiningMenu;
import net.torrorel.arcforge.menu.multiblock.CentrifugeCascadeMenu;
import net.torrorel.arcforge.menu.multiblock.PurexMenu;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.multiblock.PlantKind;
import net.torrorel.arcforge.recipe.CrackingMode;
import net.torrorel.arcforge.recipe.ReprocessingRecipe;
import net.torrorel.arcforge.registry.ModBlocks;
import org.junit.jupiter.api.Test;

/** The plant menus' own buttons, pressed by a player with the menu open, and the plant menu opened from a part. */
class PlantMenusTest {
    private static final MinecraftServer SERVER = StandInHost.boot(false);
    private static final ServerLevel level = SERVER.overworld();

    private static ServerPlayer playerAt(BlockPos pos) {
        ServerPlayer player = new ServerPlayer(SERVER, level, "plant-menus");
        // The player stands centred in x and a block and a half north of pos, on the side whose
        // face open clicks.
        player.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
        return player;
    }

    private static ServerPlayer open(BlockPos pos) {
        ServerPlayer player = playerAt(pos);
        // Using the block with an empty hand, as a click on the centre of its north face, opens
        // the menu. The result isn't read, since the tests look at player.containerMenu instead.
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        return player;
    }

    @Test
    void eachPlantMenuOpensOnBothSides() {
        var controllers = List.of(ModBlocks.OIL_DERRICK_CONTROLLER, ModBlocks.PUMPJACK_CONTROLLER, ModBlocks.STEAM_CRACKER_CONTROLLER,
                ModBlocks.DIESEL_GENERATOR_CONTROLLER, ModBlocks.STEAM_GENERATOR_CONTROLLER, ModBlocks.HEAVY_WATER_TOWER_CONTROLLER);
        for (int i = 0; i < controllers.size(); i++) {
            // Controllers sit 16 blocks apart along x, so each stands on its own, and two ticks
            // pass before each is used.
            BlockPos pos = new BlockPos(13000 + 16 * i, 70, 13120);
            level.setBlock(pos, controllers.get(i).get().defaultBlockState(), Block.UPDATE_ALL);
            for (int t = 0; t < 2; t++) SERVER.tickServer(() -> true);
            ServerPlayer player = open(pos);
            MachineMenu menu = assertInstanceOf(MachineMenu.class, player.containerMenu, controllers.get(i).getId().toString());
            // The client menu must be the same class as the server menu, not just any MachineMenu.
            MachineMenu client = assertInstanceOf(menu.getClass(), player.getClientMenu());
            menu.broadcastChanges();
            // The status on the client copy matches the block entity once broadcastChanges has
            // sent it.
            assertEquals(((MachineBlockEntity) level.getBlockEntity(pos)).getStatus(), client.getStatus(), controllers.get(i).getId().toString());
            assertTrue(menu.stillValid(player));
            // Replacing the controller with air must end the menu's validity at once, with no tick
            // in between.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            assertFalse(menu.stillValid(player), "A menu outlived its plant");
        }
    }

    @Test
    void purexModeButtonTogglesThePlantAndSyncs() {
        BlockPos pos = new BlockPos(13000, 70, 13000);
        level.setBlock(pos, ModBlocks.PUREX_CONTROLLER.get().defaultBlockState(), Block.UPDATE_ALL);
        PurexBlockEntity plant = (PurexBlockEntity) level.getBlockEntity(pos);
        ServerPlayer player = open(pos);
        PurexMenu menu = assertInstanceOf(PurexMenu.class, player.containerMenu);
        PurexMenu client = assertInstanceOf(PurexMenu.class, player.getClientMenu());
        assertFalse(client.isThorex());

        // The mode button returns true when it is taken, and it flips PUREX to THOREX.
        assertTrue(menu.clickMenuButton(player, PurexMenu.MODE));
        menu.broadcastChanges();
        assertEquals(ReprocessingRecipe.Mode.THOREX, plant.getMode());
        assertTrue(client.isThorex(), "The client still shows PUREX");
        // Progress is zero after the mode switch.
        assertEquals(0, plant.getProgress());
        menu.clickMenuButton(player, PurexMenu.MODE);
        assertEquals(ReprocessingRecipe.Mode.PUREX, plant.getMode());

        // Other ids go to the shared buttons, which know the redstone button and nothing at 150.
        var redstone = plant.getRedstoneMode();
        // The redstone mode is read before the press, so any change to it counts. The mode check
        // after id 150 shows that the refused id didn't reach the PUREX toggle.
        assertTrue(menu.clickMenuButton(player, MachineMenuButtons.REDSTONE));
        assertNotEquals(redstone, plant.getRedstoneMode());
        assertFalse(menu.clickMenuButton(player, 150));
        assertEquals(ReprocessingRecipe.Mode.PUREX, plant.getMode());

    }

    @Test
    void cascadeAdjustersStepAndClampTargetAndTails() {
        BlockPos pos = new BlockPos(13000, 70, 13040);
        level.setBlock(pos, ModBlocks.CENTRIFUGE_CASCADE_CONTROLLER.get().defaultBlockState(), Block.UPDATE_ALL);
        CentrifugeCascadeBlockEntity cascade = (CentrifugeCascadeBlockEntity) level.getBlockEntity(pos);
        ServerPlayer player = open(pos);
        CentrifugeCascadeMenu menu = assertInstanceOf(CentrifugeCascadeMenu.class, player.containerMenu);
        // Start values are read rather than assumed, so the step checks below are relative to
        // them.
        int target = cascade.getTarget();
        int tails = cascade.getTailsAssay();

        menu.clickMenuButton(player, CentrifugeCascadeMenu.TARGET_UP);
        menu.clickMenuButton(player, CentrifugeCascadeMenu.TARGET_DOWN_BIG);
        menu.clickMenuButton(player, CentrifugeCascadeMenu.TAILS_UP_BIG);
        menu.clickMenuButton(player, CentrifugeCascadeMenu.TAILS_DOWN);
        // The four presses show the step sizes. Target moves up 100 and down 1000 on the big step;
        // tails moves up 50 on the big step and down 10.
        assertEquals(target + 100 - 1000, cascade.getTarget());
        assertEquals(tails + 50 - 10, cascade.getTailsAssay());
        menu.broadcastChanges();
        CentrifugeCascadeMenu client = assertInstanceOf(CentrifugeCascadeMenu.class, player.getClientMenu());
        assertEquals(cascade.getTarget(), client.getTarget());
        assertEquals(cascade.getTailsAssay(), client.getTailsAssay());

        // Thirty big steps each way are enough to reach both limits from the start values.
        for (int i = 0; i < 30; i++) {
            menu.clickMenuButton(player, CentrifugeCascadeMenu.TARGET_DOWN_BIG);
            menu.clickMenuButton(player, CentrifugeCascadeMenu.TAILS_UP_BIG);
        }
        // Going down, the target stops at 1000, and going up, the tails assay stops at 500.
        assertEquals(1000, cascade.getTarget());
        assertEquals(500, cascade.getTailsAssay());
        for (int i = 0; i < 30; i++) {
            menu.clickMenuButton(player, CentrifugeCascadeMenu.TARGET_UP_BIG);
            menu.clickMenuButton(player, CentrifugeCascadeMenu.TAILS_DOWN_BIG);
        }
        // Going up, the target stops at maxTarget(), and going down, the tails assay stops at 100.
        assertEquals(CentrifugeCascadeBlockEntity.maxTarget(), cascade.getTarget());
        assertEquals(100, cascade.getTailsAssay());
        assertFalse(menu.clickMenuButton(player, 199), "An id below the adjusters was taken");
    }

    @Test
    void formedCrackingUnitOpensFromAPartAndTakesItsModeButton() {
        OilfieldStructures.PlantBox box = OilfieldStructures.PlantBox.of(PlantKind.CRACKING_UNIT,
                new BlockPos(13000, 70, 13080), Direction.NORTH);
        // Any part other than the controller serves as the casing that gets clicked.
        BlockPos casing = box.parts().stream().filter(p -> !p.equals(box.controller())).findFirst().orElseThrow();
        for (BlockPos part : box.parts()) {
            BlockState state = part.equals(box.controller())
                    ? ModBlocks.CRACKING_UNIT_CONTROLLER.get().defaultBlockState().setValue(OilfieldControllerBlock.FACING, Direction.SOUTH)
                    : ModBlocks.CRACKING_UNIT_CASING.get().defaultBlockState();
            level.setBlock(part, state, Block.UPDATE_ALL);
        }
        // An unformed part opens nothing.
        ServerPlayer early = playerAt(casing);
        // Before any tick the structure isn't formed, so using the casing passes and opens
        // nothing.
        assertEquals(InteractionResult.PASS, OilfieldStructures.useOnPart(level, casing, early));
        for (int i = 0; i < 3; i++) SERVER.tickServer(() -> true);

        CrackingUnitBlockEntity unit = (CrackingUnitBlockEntity) level.getBlockEntity(box.controller());
        assertTrue(unit.isFormed(), "The cracking unit didn't form");
        // Once the structure is formed, using the casing opens the controller's refining menu.
        ServerPlayer player = open(casing);
        RefiningMenu menu = assertInstanceOf(RefiningMenu.class, player.containerMenu);
        assertInstanceOf(RefiningMenu.class, player.getClientMenu());
        // Mode button ids are MODE_BUTTON plus a CrackingMode ordinal, so HYDROCRACKING's id sets
        // that mode on the unit.
        assertTrue(menu.clickMenuButton(player, RefiningMenu.MODE_BUTTON + CrackingMode.HYDROCRACKING.ordinal()));
        assertEquals(CrackingMode.HYDROCRACKING, unit.getMode());
        menu.broadcastChanges();
        assertEquals(CrackingMode.HYDROCRACKING, ((RefiningMenu) player.getClientMenu()).getMode());
        // The id one past the last mode is refused.
        assertFalse(menu.clickMenuButton(player, RefiningMenu.MODE_BUTTON + CrackingMode.values().length));
    }
}

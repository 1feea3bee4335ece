/*
 * Drives machine blocks in a running server world. Each test places its machine at its own spot
 * from spot() and reaches it through block capabilities, the MachineControls API or an opened
 * menu. It then advances the server with tick() and checks status, storages, drops or saved data.
 * All tests share one server, overworld and player, so the tests that change the player's held
 * item or game mode put them back before they end. The helpers wrap each handler call in a root
 * Transaction: insert and charge commit, while extractable and move let it close uncommitted, so
 * their results only measure.
 */
package net.torrorel.arcforge.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.api.machine.MachineControl;
import net.torrorel.arcforge.api.machine.settings.MachineSettings;
import net.torrorel.arcforge.api.machine.settings.MachineSide;
import net.torrorel.arcforge.api.machine.settings.SettingResult;
import net.torrorel.arcforge.api.machine.status.CompletedOperation;
import net.torrorel.arcforge.api.machine.status.MachineListener;
import net.torrorel.arcforge.block.logistics.HeatPipeBlock;
import net.torrorel.arcforge.block.machine.MachineBlock;
import net.torrorel.arcforge.blockentity.machine.ArcCrusherBlockEntity;
import net.torrorel.arcforge.blockentity.machine.FireboxBlockEntity;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity.RedstoneMode;
import net.torrorel.arcforge.blockentity.machine.RefiningMachineBlockEntity;
import net.torrorel.arcforge.blockentity.machine.WasteCompactorBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.CrackingUnitBlockEntity;
import net.torrorel.arcforge.blockentity.storage.ItemReservoirBlockEntity;
import net.torrorel.arcforge.heat.HeatHandler;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.machine.control.MachineControls;
import net.torrorel.arcforge.machine.refining.RefiningCore;
import net.torrorel.arcforge.menu.machine.MachineMenu;
import net.torrorel.arcforge.menu.machine.RefiningMenu;
import net.torrorel.arcforge.recipe.CrackingMode;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.upgrade.UpgradeType;
import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;

/** The shared machine base and the single-block machines, placed in the overworld and ticked by the server. */
class MachinesTest {
    /**
     * Booted once when the class initialises and shared by every test, so state left in the world
     * by one test stays there; separate spot numbers keep the tests' blocks apart.
     */
    private static final MinecraftServer SERVER = StandInHost.boot(false);
    private static final ServerLevel level = SERVER.overworld();
    /**
     * The one player that opens menus, holds buckets and shift-clicks upgrades in every test.
     */
    private static final ServerPlayer player = new ServerPlayer(SERVER, level, "machine-tester");

    /** A spot of its own on this file's stripe, three blocks from the next. */
    private static BlockPos spot(int n) {
        // Spot n sits at x = 11000 + 3n on one row at height 64, so spot 4 is (11012, 64, -11000).
        // Neighbours the tests add at pos.above(), pos.below() or pos.south() stay inside that
        // column and off the next spot.
        return new BlockPos(11000 + 3 * n, 64, -11000);
    }

    /** A machine facing east: its left face is south, its back west. */
    private static BlockPos place(int n, Block block) {
        BlockPos pos = spot(n);
        BlockState state = block.defaultBlockState();
        // Only blocks with a FACING property are turned east, which makes front east, back west,
        // left south and right north, the mapping the face assertions rely on. Other blocks keep
        // their default state.
        level.setBlock(pos, state.hasProperty(MachineBlock.FACING) ? state.setValue(MachineBlock.FACING, Direction.EAST)
                : state, Block.UPDATE_ALL);
        return pos;
    }

    private static AbstractContainerMenu open(BlockPos pos) {
        // Stands the player 2.5 blocks south of the block centre, within reach, and right-clicks
        // the south face. If the click opens nothing, containerMenu is still the player's own
        // inventory menu, so the assertInstanceOf checks in the callers fail.
        player.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5);
        level.getBlockState(pos).useWithoutItem(level, player,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false));
        return player.containerMenu;
    }

    private static void tick(int ticks) {
        // Each call runs one full server tick; the supplier answering true tells the server it has
        // time left for all its work.
        for (int i = 0; i < ticks; i++) SERVER.tickServer(() -> true);
    }

    private static int insert(ResourceHandler<ItemResource> handler, Item item, int count) {
        try (Transaction tx = Transaction.openRoot()) {
            // Returns what the handler accepted, which may be less than count; the commit keeps
            // that part.
            int in = handler.insert(ItemResource.of(item), count, tx);
            tx.commit();
            return in;
        }
    }

    /** What one extraction would give, rolled back. */
    private static int extractable(ResourceHandler<ItemResource> handler, Item item) {
        try (Transaction tx = Transaction.openRoot()) {
            // Closing without commit rolls the extraction back, so the handler is unchanged and
            // the result only tells what up to one stack would yield.
            return handler.extract(ItemResource.of(item), 64, tx);
        }
    }

    private static void charge(EnergyHandler energy, int amount) {
        // Keeps offering what is left until all of it went in or a round takes nothing; taken
        // starts at 1 so the first round always runs. If a handler took 1000 per call, 8000 would
        // need eight rounds; a full handler ends the loop on its first zero.
        for (int left = amount, taken = 1; left > 0 && taken > 0; left -= taken) {
            try (Transaction tx = Transaction.openRoot()) {
                taken = energy.insert(left, tx);
                tx.commit();
            }
        }
    }

    /**
     * Shows that an Arc Crusher's faces follow its MachineSettings and that setSideMode reports
     * APPLIED, UNCHANGED, INVALID or UNSUPPORTED according to the request.
     */
    @Test
    void controlSetsFacesByTheSettingRules() {
        BlockPos pos = place(0, ModBlocks.ARC_CRUSHER.get());
        assertNull(MachineControls.control(level, pos.above()), "Air has a machine control");
        MachineSettings settings = MachineControls.control(level, pos).settings();
        assertEquals("output", settings.sideMode(MachineSide.BACK));
        // Facing east, MachineSide.BACK is the west world face, which starts as an item output.
        assertNotNull(level.getCapability(Capabilities.Item.BLOCK, pos, Direction.WEST), "The back (west) face offers no items");
        assertNull(level.getCapability(Capabilities.Item.BLOCK, pos, Direction.EAST), "The front face offers items");

        assertEquals(SettingResult.APPLIED, settings.setSideMode(MachineSide.FRONT, "input"));
        assertEquals("input", settings.sideMode(MachineSide.FRONT));
        ResourceHandler<ItemResource> front = level.getCapability(Capabilities.Item.BLOCK, pos, Direction.EAST);
        assertNotNull(front, "The front face still offers nothing after it became an input");
        // Once the front is an input, ore put through the east face lands in slot 0 of the
        // crusher's items.
        assertEquals(1, insert(front, ModItems.IOLITE_ORE.get(), 1));
        assertTrue(((ArcCrusherBlockEntity) level.getBlockEntity(pos)).getItems().getStack(0).is(ModItems.IOLITE_ORE.get()));

        assertEquals(SettingResult.UNCHANGED, settings.setSideMode(MachineSide.FRONT, "input"));
        // Names this machine refuses, including the upper-case form of the accepted "input", each
        // yield INVALID, and the check after the loop shows none of them moved the face.
        for (String refused : new String[] {"heat", "machine_link", "INPUT", "sideways"}) {
            assertEquals(SettingResult.INVALID, settings.setSideMode(MachineSide.FRONT, refused), refused);
        }
        assertEquals("input", settings.sideMode(MachineSide.FRONT));

        // A multiblock controller is registered with the API but has no single-block faces.
        BlockPos unit = place(1, ModBlocks.CRACKING_UNIT_CONTROLLER.get());
        // The controller still gets a MachineControl, but its faces all read "none" and cannot be
        // set.
        MachineControl plant = MachineControls.control(level, unit);
        assertNotNull(plant, "The Cracking Unit has no control");
        assertEquals("none", plant.settings().sideMode(MachineSide.TOP));
        assertEquals(SettingResult.UNSUPPORTED, plant.settings().setSideMode(MachineSide.TOP, "input"));
    }

    /**
     * Gives a Hydrotreater non-default faces, redstone mode, auto-eject, upgrades, feed fluid, FE
     * and heat, saves only its custom data, loads that tag into a second Hydrotreater at spot 3
     * and compares each value.
     */
    @Test
    void saveAndLoadKeepFacesRedstoneItemsUpgradesAndStores() {
        BlockPos pos = place(2, ModBlocks.HYDROTREATER.get());
        RefiningMachineBlockEntity saved = (RefiningMachineBlockEntity) level.getBlockEntity(pos);
        assertEquals(SettingResult.APPLIED,
                MachineControls.control(level, pos).settings().setSideMode(MachineSide.FRONT, "hydrogen"));
        saved.setRedstoneMode(RedstoneMode.LOW);
        saved.setAutoEject(true);
        // upgradeSlot maps an upgrade type to its slot, and the stack count is the number of
        // upgrades, as the reads of 3 and 2 after loading show.
        saved.getItems().setStack(saved.getItems().upgradeSlot(UpgradeType.SPEED), new ItemStack(ModItems.SPEED_UPGRADE.get(), 3));
        saved.getItems().setStack(saved.getItems().upgradeSlot(UpgradeType.ENERGY), new ItemStack(ModItems.ENERGY_UPGRADE.get(), 2));
        try (Transaction tx = Transaction.openRoot()) {
            // Fluid offered through the top face must all be accepted into the feed tank, which
            // the loaded copy is later checked against.
            assertEquals(1000, level.getCapability(Capabilities.Fluid.BLOCK, pos, Direction.UP)
                    .insert(FluidResource.of(ModFluids.SOUR_DIESEL.get()), 1000, tx));
            tx.commit();
        }
        // FE goes in through the back, west, face; charge repeats until it is all taken or the
        // store refuses more.
        charge(level.getCapability(Capabilities.Energy.BLOCK, pos, Direction.WEST), 5000);
        HeatHandler heat = level.getCapability(net.torrorel.arcforge.registry.ModCapabilities.HEAT, pos, Direction.DOWN);
        // The whole 3000 must be accepted through the bottom face for the later heat comparison to
        // mean anything.
        assertEquals(3000, heat.receiveHeat(3000, false));
        RefiningCore before = saved.getCore();
        // Only a positive amount is required here, because the later check compares the copy with
        // this value rather than with 5000.
        assertTrue(before.energy().getAmountAsInt() > 0, "No FE went in through the back face");

        CompoundTag tag = saved.saveCustomOnly(level.registryAccess());
        BlockPos copyPos = place(3, ModBlocks.HYDROTREATER.get());
        RefiningMachineBlockEntity loaded = (RefiningMachineBlockEntity) level.getBlockEntity(copyPos);
        // The tag is read through a TagValueInput that discards any problems it reports, so a
        // field that failed to load shows up only as a mismatch in the assertions below.
        loaded.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));

        assertEquals("hydrogen", MachineControls.control(level, copyPos).settings().sideMode(MachineSide.FRONT));
        // The right face was never changed, so this confirms loading leaves an unset face at its
        // gas_output default.
        assertEquals("gas_output", MachineControls.control(level, copyPos).settings().sideMode(MachineSide.RIGHT));
        assertEquals(RedstoneMode.LOW, loaded.getRedstoneMode());
        assertTrue(loaded.isAutoEject(), "Auto-eject was lost");
        assertEquals(3, loaded.upgrades(UpgradeType.SPEED));
        assertEquals(2, loaded.upgrades(UpgradeType.ENERGY));
        RefiningCore after = loaded.getCore();
        assertTrue(after.feed().getFluid().is(ModFluids.SOUR_DIESEL.get()), "Feed: " + after.feed().getFluid());
        assertEquals(1000, after.feed().getAmount());
        assertEquals(before.energy().getAmountAsInt(), after.energy().getAmountAsInt());
        assertEquals(before.heat().getStored(), after.heat().getStored());
    }

    /**
     * A missing handler counts as 0, so a face that offers no fluid handler passes a "gives
     * nothing" check. The transaction is never committed, so inserts and extracts of up to 1000 mB
     * are probes that leave the tanks as they were.
     */
    private static int move(@Nullable ResourceHandler<FluidResource> handler, Fluid fluid, boolean in) {
        if (handler == null) return 0;
        try (Transaction tx = Transaction.openRoot()) {
            return in ? handler.insert(FluidResource.of(fluid), 1000, tx) : handler.extract(FluidResource.of(fluid), 1000, tx);
        }
    }

    /**
     * Fills both product tanks of a Steam Methane Reformer directly, then checks which fluid each
     * face gives or takes and that a neighbour on the hydrogen face drains only hydrogen.
     */
    @Test
    void steamReformerSplitsItsGasesByFaceAndPushesThem() {
        BlockPos pos = place(9, ModBlocks.STEAM_METHANE_REFORMER.get());
        RefiningCore core = ((RefiningMachineBlockEntity) level.getBlockEntity(pos)).getCore();
        try (Transaction tx = Transaction.openRoot()) {
            core.product(0).insert(FluidResource.of(ModFluids.HYDROGEN.get()), 2000, tx);
            core.product(1).insert(FluidResource.of(ModFluids.CARBON_DIOXIDE.get()), 2000, tx);
            tx.commit();
        }
        // Left (south) is HYDROGEN: product 0 only; right (north) is GAS_OUTPUT: product 1 only.
        ResourceHandler<FluidResource> hydrogen = level.getCapability(Capabilities.Fluid.BLOCK, pos, Direction.SOUTH);
        ResourceHandler<FluidResource> gases = level.getCapability(Capabilities.Fluid.BLOCK, pos, Direction.NORTH);
        ResourceHandler<FluidResource> input = level.getCapability(Capabilities.Fluid.BLOCK, pos, Direction.UP);
        // Each probe rolls back, so both products still hold 2000 mB when the flare stack is
        // added.
        assertEquals(1000, move(hydrogen, ModFluids.HYDROGEN.get(), false));
        assertEquals(0, move(hydrogen, ModFluids.CARBON_DIOXIDE.get(), false), "The hydrogen face gives CO2");
        assertEquals(1000, move(gases, ModFluids.CARBON_DIOXIDE.get(), false));
        assertEquals(0, move(gases, ModFluids.HYDROGEN.get(), false), "The gas face gives the split hydrogen");
        assertEquals(0, move(input, ModFluids.HYDROGEN.get(), false), "The input face gives products");
        assertEquals(1000, move(input, ModFluids.NATURAL_GAS.get(), true));
        assertEquals(0, move(level.getCapability(Capabilities.Fluid.BLOCK, pos, Direction.WEST),
                ModFluids.STEAM.get(), true), "The back face took steam while NONE");
        // The result is not checked here; the accepted steam insert on the next line shows the
        // mode applied.
        MachineControls.control(level, pos).settings().setSideMode(MachineSide.BACK, "steam");
        assertEquals(1000, move(level.getCapability(Capabilities.Fluid.BLOCK, pos, Direction.WEST),
                ModFluids.STEAM.get(), true), "The steam face doesn't feed the second tank");

        // A flare stack at the hydrogen face takes the hydrogen; the CO2 has no taker and stays.
        level.setBlock(pos.south(), ModBlocks.FLARE_STACK.get().defaultBlockState(), Block.UPDATE_ALL);
        // One tick is enough for the machine to push hydrogen south; nothing sits north, so the
        // CO2 tank must still read 2000.
        tick(1);
        assertTrue(core.product(0).getAmount() < 2000, "No hydrogen went out of its face");
        assertEquals(2000, core.product(1).getAmount(), "CO2 left by the hydrogen face");
    }

    /**
     * Drives a Waste Compactor's MachineMenu: button 0 steps the redstone mode, button 1 turns
     * auto-eject, and side buttons step a face's mode. The test checks that each press changes
     * only its own setting.
     */
    @Test
    void machineMenuButtonsCycleRedstoneAutoEjectAndFaces() {
        BlockPos pos = place(4, ModBlocks.WASTE_COMPACTOR.get());
        WasteCompactorBlockEntity compactor = (WasteCompactorBlockEntity) level.getBlockEntity(pos);
        MachineMenu menu = assertInstanceOf(MachineMenu.class, open(pos));

        assertTrue(menu.clickMenuButton(player, 0));
        assertEquals(RedstoneMode.HIGH, menu.getRedstoneMode());
        tick(1);
        // With no redstone signal at its spot, HIGH keeps the machine DISABLED, and the menu
        // reports the same status as the block entity.
        assertEquals(MachineStatus.DISABLED, compactor.getStatus(), "Ran without the signal HIGH asks for");
        assertEquals(MachineStatus.DISABLED, menu.getStatus());
        menu.clickMenuButton(player, 0);
        menu.clickMenuButton(player, 0);
        // Two more presses bring the mode from HIGH back to IGNORED, so the cycle has three modes.
        assertEquals(RedstoneMode.IGNORED, compactor.getRedstoneMode(), "Three presses don't come round");

        assertTrue(menu.clickMenuButton(player, 1));
        assertTrue(compactor.isAutoEject() && menu.isAutoEject(), "Auto-eject didn't turn on");

        // RIGHT is side 3: forward from NONE gives INPUT; back twice wraps past NONE to ENERGY.
        assertTrue(menu.clickMenuButton(player, 10 + 3 * 2));
        assertEquals(SideMode.INPUT, compactor.getSideMode(RelativeSide.RIGHT));
        menu.clickMenuButton(player, 10 + 3 * 2 + 1);
        menu.clickMenuButton(player, 10 + 3 * 2 + 1);
        assertEquals(SideMode.ENERGY, menu.getSideMode(RelativeSide.RIGHT));
        // With ENERGY on the right, the north world face now offers an energy handler.
        assertNotNull(level.getCapability(Capabilities.Energy.BLOCK, pos, Direction.NORTH), "The right face takes no FE");

        // Faces 0 to 5 use ids 10 to 21, so 22 is the first id past them and must be refused like
        // 50.
        assertFalse(menu.clickMenuButton(player, 10 + 6 * 2), "A seventh face answered");
        assertFalse(menu.clickMenuButton(player, 50), "An unknown button answered");
        assertEquals(SideMode.ENERGY, menu.getSideMode(RelativeSide.RIGHT));
        // TOP was never pressed, so INPUT is its default, and it must not have moved.
        assertEquals(SideMode.INPUT, menu.getSideMode(RelativeSide.TOP));
        assertTrue(menu.isAutoEject() && menu.getRedstoneMode() == RedstoneMode.IGNORED, "Another setting moved");
    }

    /**
     * Button MODE_BUTTON + ordinal picks that cracking mode on the controller; one past the last
     * ordinal is refused and leaves the mode as it was.
     */
    @Test
    void refiningMenuModeButtonSetsTheCrackingMode() {
        BlockPos pos = place(5, ModBlocks.CRACKING_UNIT_CONTROLLER.get());
        CrackingUnitBlockEntity unit = (CrackingUnitBlockEntity) level.getBlockEntity(pos);
        RefiningMenu menu = assertInstanceOf(RefiningMenu.class, open(pos));

        assertTrue(menu.clickMenuButton(player, RefiningMenu.MODE_BUTTON + CrackingMode.HYDROCRACKING.ordinal()));
        assertEquals(CrackingMode.HYDROCRACKING, unit.getMode());
        assertEquals(CrackingMode.HYDROCRACKING, menu.getMode());
        assertFalse(menu.clickMenuButton(player, RefiningMenu.MODE_BUTTON + CrackingMode.values().length));
        assertEquals(CrackingMode.HYDROCRACKING, unit.getMode(), "A button past the modes changed the mode");
        menu.clickMenuButton(player, RefiningMenu.MODE_BUTTON + CrackingMode.CATALYTIC.ordinal());
        assertEquals(CrackingMode.CATALYTIC, menu.getMode());
    }

    /**
     * Walks a Waste Compactor through its blocking statuses in order: missing items, no drum, no
     * power. It then runs a full compaction with maximum Speed Upgrades and auto-ejects the output
     * drum into an Item Reservoir below.
     */
    @Test
    void wasteCompactorDrumsThroughItsFacesWithUpgrades() {
        BlockPos pos = place(6, ModBlocks.WASTE_COMPACTOR.get());
        // The reservoir below is where auto-eject pushes the finished drum at the end.
        level.setBlock(pos.below(), ModBlocks.ITEM_RESERVOIR.get().defaultBlockState(), Block.UPDATE_ALL);
        WasteCompactorBlockEntity compactor = (WasteCompactorBlockEntity) level.getBlockEntity(pos);
        ResourceHandler<ItemResource> top = level.getCapability(Capabilities.Item.BLOCK, pos, Direction.UP);
        ResourceHandler<ItemResource> bottom = level.getCapability(Capabilities.Item.BLOCK, pos, Direction.DOWN);

        // Uncontaminated dirt is refused at the input face, unlike the contaminated dirt in the
        // next test.
        assertEquals(0, insert(top, Items.DIRT, 1), "The input took dirt");
        assertEquals(3, insert(top, ModItems.USED_HEPA_FILTER.get(), 3));
        tick(1);
        // Three filters are not enough for a drum; the fourth moves the status on to NO_DRUM.
        assertEquals(MachineStatus.MISSING_ITEMS, compactor.getStatus());
        insert(top, ModItems.USED_HEPA_FILTER.get(), 1);
        tick(1);
        assertEquals(MachineStatus.NO_DRUM, compactor.getStatus());
        assertEquals(1, insert(top, ModItems.WASTE_DRUM.get(), 1));
        tick(1);
        assertEquals(MachineStatus.NO_POWER, compactor.getStatus());

        // Nine Speed Upgrades shift-clicked in: eight fit, one stays with the player.
        MachineMenu menu = assertInstanceOf(MachineMenu.class, open(pos));
        player.getInventory().setItem(9, new ItemStack(ModItems.SPEED_UPGRADE.get(), 9));
        // The player's 36 slots come last in the menu, starting with the main inventory, so size()
        // - 36 is the menu slot holding inventory slot 9.
        int slot = menu.slots.size() - 36;
        menu.quickMoveStack(player, slot);
        // With nine offered and one left over, UpgradeType.MAX is the number that fit.
        assertEquals(UpgradeType.MAX, compactor.upgrades(UpgradeType.SPEED));
        assertEquals(1, player.getInventory().getItem(9).getCount());
        player.getInventory().setItem(9, ItemStack.EMPTY);

        charge(level.getCapability(Capabilities.Energy.BLOCK, pos, Direction.WEST), 8000);
        tick(1);
        assertEquals(MachineStatus.COMPACTING, compactor.getStatus());
        // The operation length is UpgradeType.time of the 160-tick base at MAX speed upgrades, and
        // the usage of 100 FE per tick is the base 20 scaled with the speed.
        assertEquals(UpgradeType.time(160, UpgradeType.MAX), compactor.getTotal());
        assertEquals(100, compactor.getUsage(), "20 FE at five times the speed");
        // One tick of the operation has already run, so total - 1 more ticks finish it.
        tick(compactor.getTotal() - 1);
        assertTrue(compactor.getItems().getStack(WasteCompactorBlockEntity.SLOT_INPUT).isEmpty(), "Filters left");
        assertTrue(compactor.getItems().getStack(WasteCompactorBlockEntity.SLOT_DRUM).isEmpty(), "The drum is left");
        // The probes roll back, so the drum is still in the output slot for the auto-eject step;
        // only the bottom face gives it.
        assertEquals(0, extractable(top, ModItems.LOW_LEVEL_WASTE_DRUM.get()), "The input face gives the output");
        assertEquals(1, extractable(bottom, ModItems.LOW_LEVEL_WASTE_DRUM.get()));
        tick(1);
        assertEquals(MachineStatus.IDLE, compactor.getStatus());

        // Button 1 turns auto-eject on, since it starts off, and the next tick moves the drum into
        // the reservoir's first slot.
        assertTrue(menu.clickMenuButton(player, 1));
        tick(1);
        ItemReservoirBlockEntity reservoir = (ItemReservoirBlockEntity) level.getBlockEntity(pos.below());
        assertTrue(reservoir.items().getStack(0).is(ModItems.LOW_LEVEL_WASTE_DRUM.get()), "Auto-eject didn't push the drum");
        assertTrue(compactor.getItems().getStack(WasteCompactorBlockEntity.SLOT_OUTPUT).isEmpty());
    }

    /**
     * Contaminated items go in without any recipe. A drum is filled by 16 items or by one full
     * stack, so 15 dirt leaves it waiting while a single pickaxe starts it.
     */
    @Test
    void wasteCompactorDrumsContaminatedItemsWithoutARecipe() {
        BlockPos pos = place(8, ModBlocks.WASTE_COMPACTOR.get());
        WasteCompactorBlockEntity compactor = (WasteCompactorBlockEntity) level.getBlockEntity(pos);
        ItemStack dirt = new ItemStack(Items.DIRT, 15);
        ItemStack pickaxe = new ItemStack(Items.IRON_PICKAXE);
        dirt.set(ModDataComponents.CONTAMINATED.get(), 5f);
        pickaxe.set(ModDataComponents.CONTAMINATED.get(), 5f);
        ResourceHandler<ItemResource> top = level.getCapability(Capabilities.Item.BLOCK, pos, Direction.UP);
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(15, top.insert(ItemResource.of(dirt), 15, tx), "Contaminated dirt was refused");
            assertEquals(1, top.insert(ItemResource.of(ModItems.WASTE_DRUM.get()), 1, tx));
            tx.commit();
        }
        tick(1);
        assertEquals(MachineStatus.MISSING_ITEMS, compactor.getStatus(), "15 dirt filled a drum of 16");
        // A drum takes at most a stack: one pickaxe.
        compactor.getItems().setStack(WasteCompactorBlockEntity.SLOT_INPUT, pickaxe);
        tick(1);
        assertEquals(MachineStatus.NO_POWER, compactor.getStatus());
        // No Speed Upgrades here, so the operation takes the full 160 ticks.
        assertEquals(160, compactor.getTotal());
    }

    /**
     * Two ore make two dust, so the output must have room for both before any FE is spent. Dust on
     * 63, or on a different item, holds the crusher at OUTPUT_FULL; 62 lets it run.
     */
    @Test
    void arcCrusherHoldsWhenItsOutputIsFull() {
        BlockPos pos = place(7, ModBlocks.ARC_CRUSHER.get());
        ArcCrusherBlockEntity crusher = (ArcCrusherBlockEntity) level.getBlockEntity(pos);
        crusher.getItems().setStack(ArcCrusherBlockEntity.SLOT_INPUT, new ItemStack(ModItems.IOLITE_ORE.get(), 2));
        crusher.getItems().setStack(ArcCrusherBlockEntity.SLOT_OUTPUT, new ItemStack(ModItems.IOLITE_DUST.get(), 63));
        charge(crusher.getEnergy(), 20_000);
        // Taken after charging, so any later change in the stored FE comes from the machine
        // itself.
        int energy = crusher.getEnergy().getAmountAsInt();
        tick(2);
        assertEquals(MachineStatus.OUTPUT_FULL, crusher.getStatus(), "Two dust don't fit on 63");
        assertEquals(energy, crusher.getEnergy().getAmountAsInt(), "FE was spent on a full output");

        crusher.getItems().setStack(ArcCrusherBlockEntity.SLOT_OUTPUT, new ItemStack(Items.DIRT));
        tick(1);
        assertEquals(MachineStatus.OUTPUT_FULL, crusher.getStatus(), "Dust went onto dirt");

        crusher.getItems().setStack(ArcCrusherBlockEntity.SLOT_OUTPUT, new ItemStack(ModItems.IOLITE_DUST.get(), 62));
        tick(1);
        assertEquals(MachineStatus.CRUSHING, crusher.getStatus());
        assertTrue(crusher.getEnergy().getAmountAsInt() < energy, "Crushing took no FE");

        // Broken, it drops every slot, upgrades included.
        crusher.getItems().setStack(crusher.getItems().upgradeSlot(UpgradeType.SPEED), new ItemStack(ModItems.SPEED_UPGRADE.get(), 4));
        // Replacing the block with air breaks the machine, which drops its slots as item entities
        // within a block of its spot.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        Map<Item, Integer> dropped = new HashMap<>();
        for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1))) {
            // One item type may drop as several entities, so counts are summed per item.
            dropped.merge(drop.getItem().getItem(), drop.getItem().getCount(), Integer::sum);
        }
        // The ore is still 2 after a crushing tick, so input is not taken when a crush starts; the
        // exact map also rules out any extra drop.
        assertEquals(Map.of(ModItems.IOLITE_ORE.get(), 2, ModItems.IOLITE_DUST.get(), 62,
                ModItems.SPEED_UPGRADE.get(), 4), dropped);
    }

    private static InteractionResult useHeld(BlockPos pos) {
        // Uses the main-hand item on the top face at the block's centre, as a right-click would.
        return level.getBlockState(pos).useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * Empties a Bitumen Bucket into a Coker's feed in survival and in creative. It checks that an
     * empty bucket takes neither the feed nor heavy oil, and that creative keeps the full bucket.
     */
    @Test
    void bucketsEmptyIntoARefinerInSurvivalAndCreative() {
        BlockPos pos = place(10, ModBlocks.COKER.get());
        RefiningCore core = ((RefiningMachineBlockEntity) level.getBlockEntity(pos)).getCore();
        // Slot 0 is the hotbar slot the player has selected by default, so this is the main-hand
        // item useHeld uses.
        player.getInventory().setItem(0, new ItemStack(ModItems.BITUMEN_BUCKET.get()));
        assertEquals(InteractionResult.SUCCESS, useHeld(pos));
        assertEquals(1000, core.feed().getAmount());
        assertTrue(player.getMainHandItem().is(Items.BUCKET), "No empty bucket came back");

        // The empty bucket takes neither the feed nor heavy oil, which has no bucket.
        try (Transaction tx = Transaction.openRoot()) {
            core.product(1).insert(FluidResource.of(ModFluids.HEAVY_OIL.get()), 1000, tx);
            tx.commit();
        }
        useHeld(pos);
        assertTrue(player.getMainHandItem().is(Items.BUCKET) && core.feed().getAmount() == 1000
                && core.product(1).getAmount() == 1000, "The empty bucket took something");

        // The game mode and the held item are reset afterwards, because the same player serves the
        // other tests.
        player.setGameMode(GameType.CREATIVE);
        player.getInventory().setItem(0, new ItemStack(ModItems.BITUMEN_BUCKET.get()));
        useHeld(pos);
        player.setGameMode(GameType.SURVIVAL);
        assertEquals(2000, core.feed().getAmount());
        assertTrue(player.getMainHandItem().is(ModItems.BITUMEN_BUCKET.get()), "Creative used up the bucket");
        player.getInventory().setItem(0, ItemStack.EMPTY);
    }

    /**
     * Turns a full firebox's top face to HEAT and stacks five vertical heat pipes up to a
     * Catalytic Reformer. After 20 ticks, heat must have left the firebox and reached the
     * reformer.
     */
    @Test
    void fireboxHeatsAReformerThroughAHeatPipe() {
        BlockPos pos = place(11, ModBlocks.FIREBOX.get());
        FireboxBlockEntity firebox = (FireboxBlockEntity) level.getBlockEntity(pos);
        firebox.setSideMode(RelativeSide.TOP, SideMode.HEAT);
        firebox.getHeat().add(firebox.getHeat().getCapacity());
        for (int y = 1; y <= 5; y++) {
            level.setBlock(pos.above(y), ModBlocks.HEAT_PIPE.get().defaultBlockState()
                    .setValue(HeatPipeBlock.AXIS, Direction.Axis.Y), Block.UPDATE_ALL);
        }
        level.setBlock(pos.above(6), ModBlocks.CATALYTIC_REFORMER.get().defaultBlockState(), Block.UPDATE_ALL);
        tick(20);
        RefiningCore reformer = ((RefiningMachineBlockEntity) level.getBlockEntity(pos.above(6))).getCore();
        assertTrue(reformer.heat().getStored() > 0, "The reformer got no heat through the pipe");
        assertTrue(firebox.getHeat().getStored() < firebox.getHeat().getCapacity(), "The firebox gave no heat");
    }

    @Test
    void controlSwitchesAMachineOffAndTellsAListenerOfItsWork() {
        BlockPos pos = place(12, ModBlocks.ARC_CRUSHER.get());
        ArcCrusherBlockEntity crusher = (ArcCrusherBlockEntity) level.getBlockEntity(pos);
        MachineControl control = MachineControls.control(level, pos);
        List<Object> told = new ArrayList<>();
        MachineListener listener = new MachineListener() {
            @Override
            public void onStatusChanged(MachineControl machine, net.torrorel.arcforge.api.machine.status.MachineStatus
                    previous, net.torrorel.arcforge.api.machine.status.MachineStatus current) {
                // The API's status type is a different class from this package's MachineStatus, so
                // the listener records its name() and the test compares strings.
                told.add(current.name());
            }

            @Override
            public void onOperationCompleted(MachineControl machine, CompletedOperation operation) {
                told.add(operation);
            }
        };
        control.addListener(listener);
        crusher.getItems().setStack(ArcCrusherBlockEntity.SLOT_INPUT, new ItemStack(ModItems.IOLITE_ORE.get(), 2));
        charge(crusher.getEnergy(), 20_000);
        tick(100);
        // Two entries in 100 ticks: one status change to RUNNING and one completed operation, with
        // no status change around the finish.
        assertEquals(2, told.size(), "Told " + told);
        assertEquals("RUNNING", told.get(0));
        CompletedOperation done = (CompletedOperation) told.get(1);
        assertTrue(done.itemsProduced().get(0).is(ModItems.IOLITE_DUST.get()) && done.itemsConsumed() == 1,
                "Told " + done);
        assertEquals(done.itemsProduced().get(0).getCount(), control.statistics().itemsProduced());
        assertEquals(1, control.statistics().operationsCompleted());
        // Uptime counts every one of the 100 ticks the crusher was running.
        assertEquals(100, control.statistics().uptimeTicks());

        // Switching off through the control adds a DISABLED report and stops work, so the second
        // ore stays in the input.
        control.setEnabled(false);
        tick(5);
        assertEquals("DISABLED", control.status().name());
        assertEquals(List.of("RUNNING", done, "DISABLED"), told);
        assertEquals(1, crusher.getItems().getStack(ArcCrusherBlockEntity.SLOT_INPUT).getCount(), "Crushed while off");

        // After removal the listener hears nothing, so the RUNNING on switching back on leaves the
        // list at three.
        control.removeListener(listener);
        control.setEnabled(true);
        tick(1);
        assertEquals("RUNNING", control.status().name());
        assertEquals(3, told.size(), "A removed listener was told");
    }

    /**
     * Switches a heated, fed Coker off for 100 ticks and checks that no feed is used. It is then
     * switched on for 100 more, and the listener must hear of exactly one operation that made
     * petroleum coke from 1000 mB of feed.
     */
    @Test
    void aRefinerSwitchedOffStopsAndSwitchedOnTellsAListenerOfItsRun() {
        BlockPos pos = place(13, ModBlocks.COKER.get());
        RefiningMachineBlockEntity coker = (RefiningMachineBlockEntity) level.getBlockEntity(pos);
        // Heat is filled to capacity so that only the switch decides whether the coker runs.
        coker.getCore().heat().add(coker.getCore().heat().getCapacity());
        try (Transaction tx = Transaction.openRoot()) {
            coker.getCore().feed().insert(FluidResource.of(ModFluids.BITUMEN.get()), 2000, tx);
            tx.commit();
        }
        MachineControl control = MachineControls.control(level, pos);
        List<CompletedOperation> told = new ArrayList<>();
        // Only onOperationCompleted is overridden, so status changes reach MachineListener's own
        // body and are not recorded.
        control.addListener(new MachineListener() {
            @Override
            public void onOperationCompleted(MachineControl machine, CompletedOperation operation) {
                told.add(operation);
            }
        });
        control.setEnabled(false);
        tick(100);
        // Switched off through the control, the coker's own status reads SWITCHED_OFF.
        assertEquals(MachineStatus.SWITCHED_OFF, coker.getStatus());
        assertEquals(2000, coker.getCore().feed().getAmount(), "Coked while off");

        control.setEnabled(true);
        tick(100);
        assertEquals(1, told.size(), "Told " + told);
        assertTrue(told.get(0).itemsProduced().get(0).is(ModItems.PETROLEUM_COKE.get())
                && told.get(0).fluidConsumed() == 1000, "Told " + told);
        assertEquals(1, control.statistics().operationsCompleted());
    }
}

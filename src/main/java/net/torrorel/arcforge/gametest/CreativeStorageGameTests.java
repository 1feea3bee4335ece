/*
 * Game tests for the creative storage blocks. Each test places one block at (1, 1, 1), drives its
 * fluid, energy or item handler, and asserts that one small input fills it to capacity, that it
 * gives out far more than it holds and stays full, and that it refuses a mismatched resource. Each
 * test then breaks the block and checks that no item drops. The insert and extract helpers wrap a
 * single handler call in a committed root transaction, so the change is already applied when the
 * block entity is read next.
 */
package net.torrorel.arcforge.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.block.storage.EnergyCellBlock;
import net.torrorel.arcforge.blockentity.storage.EnergyCellBlockEntity;
import net.torrorel.arcforge.blockentity.storage.FluidTankBlockEntity;
import net.torrorel.arcforge.blockentity.storage.PressurizedCylinderBlockEntity;
import net.torrorel.arcforge.blockentity.storage.VaultBlockEntity;
import net.torrorel.arcforge.menu.common.MachineMenuButtons;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.steam.SteamGrade;

final class CreativeStorageGameTests {
    private CreativeStorageGameTests() {}

    /**
     * Commits before the transaction closes; a root transaction closed without a commit rolls
     * back, and the tank would show no change.
     */
    private static int insert(ResourceHandler<FluidResource> handler, Fluid fluid, int amount) {
        try (Transaction tx = Transaction.openRoot()) {
            int moved = handler.insert(FluidResource.of(fluid), amount, tx);
            tx.commit();
            return moved;
        }
    }

    /**
     * Same committed pattern as insert, so extracted amounts stick.
     */
    private static int extract(ResourceHandler<FluidResource> handler, Fluid fluid, int amount) {
        try (Transaction tx = Transaction.openRoot()) {
            int moved = handler.extract(FluidResource.of(fluid), amount, tx);
            tx.commit();
            return moved;
        }
    }

    /** A broken creative block must give nothing back — not even its item. */
    private static void breaksToNothing(GameTestHelper helper, BlockPos pos) {
        // The true flag asks for normal drops, so an empty search within 2.0 blocks of the
        // relative position shows that the block gave nothing back.
        helper.getLevel().destroyBlock(helper.absolutePos(pos), true);
        helper.assertTrue(helper.getEntities(EntityTypes.ITEM, pos, 2.0).isEmpty(),
                "A broken creative block dropped something");
    }

    /**
     * A creative tank fills completely from one insert of a fluid, gives it out without
     * limit, refuses any other fluid until cleared, and spills nothing when broken.
     */
    static void fluidTank(GameTestHelper helper) {
        BlockPos pos = new BlockPos(1, 1, 1);
        helper.setBlock(pos, ModBlocks.CREATIVE_FLUID_TANK.get());

        FluidTankBlockEntity tank = helper.getBlockEntity(pos, FluidTankBlockEntity.class);
        ResourceHandler<FluidResource> handler = tank.getFluidHandler(null);
        int capacity = tank.getCapacity();

        // A single 1000 mB insert is expected to bring the tank to its full capacity.
        helper.assertTrue(insert(handler, Fluids.WATER, 1000) == 1000, "The tank took no water");
        helper.assertTrue(tank.getFluid().getAmount() == capacity,
                "A bucket filled it to " + tank.getFluid().getAmount() + " mB");

        // The request is far above capacity, yet the full million must come back and the amount
        // must not fall.
        helper.assertTrue(extract(handler, Fluids.WATER, 1_000_000) == 1_000_000,
                "It gave less than a million mB");
        // The tank is already full, so accepting 5000 more shows that a creative tank takes any
        // amount of its set fluid.
        helper.assertTrue(insert(handler, Fluids.WATER, 5000) == 5000, "It refused more water");
        helper.assertTrue(tank.getFluid().getAmount() == capacity,
                "It holds " + tank.getFluid().getAmount() + " mB");
        // The tank is locked to water while it holds water, so lava moves 0.
        helper.assertTrue(insert(handler, Fluids.LAVA, 1000) == 0, "It took lava while set to water");

        // Clearing empties the tank and releases the fluid lock, which is why a single mB of lava
        // is then accepted.
        tank.clearContents();
        helper.assertTrue(tank.getFluid().isEmpty(), "Cleared, it holds " + tank.getFluid().getHoverName().getString());
        helper.assertTrue(insert(handler, Fluids.LAVA, 1) == 1
                && tank.getFluid().getFluid() == Fluids.LAVA, "Cleared, it took no lava");

        breaksToNothing(helper, pos);
        // The test waits three ticks before checking the fluid state at the old position, so fluid
        // placed after the break has time to appear.
        helper.startSequence().thenIdle(3).thenExecute(() -> helper.assertTrue(
                helper.getLevel().getFluidState(helper.absolutePos(pos)).isEmpty(), "The broken tank spilled")
        ).thenSucceed();
    }

    /**
     * A creative cylinder refuses water, fills completely from a little steam and gives it
     * out without limit.
     */
    static void pressurizedCylinder(GameTestHelper helper) {
        BlockPos pos = new BlockPos(1, 1, 1);
        helper.setBlock(pos, ModBlocks.CREATIVE_PRESSURIZED_CYLINDER.get());

        PressurizedCylinderBlockEntity cylinder =
                helper.getBlockEntity(pos, PressurizedCylinderBlockEntity.class);
        ResourceHandler<FluidResource> handler = cylinder.getFluidHandler(null);
        Fluid steam = SteamGrade.STEAM.fluid();

        helper.assertTrue(insert(handler, Fluids.WATER, 1000) == 0, "The cylinder took water");
        // Ten mB of steam should be enough to fill the cylinder, which the capacity check below
        // confirms.
        helper.assertTrue(insert(handler, steam, 10) == 10, "The cylinder took no steam");

        helper.assertTrue(extract(handler, steam, 1_000_000) == 1_000_000,
                "It gave less than a million mB");
        // Even after a million mB has gone out, the stored gas still equals the tank capacity.
        helper.assertTrue(cylinder.getGas().getAmount() == cylinder.getTank().getCapacity(),
                "It holds " + cylinder.getGas().getAmount() + " mB");

        cylinder.clearContents();
        helper.assertTrue(cylinder.getGas().isEmpty(), "Cleared, it still holds gas");

        breaksToNothing(helper, pos);
        // Unlike the tank test, this one checks drops only and succeeds at once.
        helper.succeed();
    }

    /**
     * A creative cell gives whatever it is asked for, accepts whatever it is given, stays
     * full, and shows every charge segment lit.
     */
    static void energyCell(GameTestHelper helper) {
        BlockPos pos = new BlockPos(1, 1, 1);
        helper.setBlock(pos, ModBlocks.CREATIVE_ENERGY_CELL.get());

        EnergyCellBlockEntity cell = helper.getBlockEntity(pos, EnergyCellBlockEntity.class);
        EnergyHandler handler = cell.getEnergyHandler(null);

        // Both calls share one transaction, and the committed result is read afterwards; asking
        // for Integer.MAX_VALUE must return exactly that.
        try (Transaction tx = Transaction.openRoot()) {
            helper.assertTrue(handler.extract(Integer.MAX_VALUE, tx) == Integer.MAX_VALUE,
                    "It gave less than it was asked for");
            helper.assertTrue(handler.insert(5000, tx) == 5000, "It refused FE");
            tx.commit();
        }
        // After the commit, the stored energy must equal capacity even though far more was taken
        // out.
        helper.assertTrue(cell.getEnergy() == cell.getCapacity(),
                "It holds " + cell.getEnergy() + " of " + cell.getCapacity() + " FE");

        // The CHARGE property may not read 4 at placement time, so thenWaitUntil retries the
        // assertion each tick until it passes; the block is broken only after that.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(
                        helper.getBlockState(pos).getValue(EnergyCellBlock.CHARGE) == 4, "Not all segments lit"))
                .thenExecute(() -> breaksToNothing(helper, pos))
                .thenSucceed();
    }

    /**
     * A creative vault fills completely from one item, gives without limit, refuses other
     * items, and empties when cleared from its menu.
     */
    static void vault(GameTestHelper helper) {
        BlockPos pos = new BlockPos(1, 1, 1);
        helper.setBlock(pos, ModBlocks.CREATIVE_VAULT.get());

        VaultBlockEntity vault = helper.getBlockEntity(pos, VaultBlockEntity.class);

        // The vault reports one item accepted, and that single cobblestone should set its amount
        // to capacity.
        helper.assertTrue(vault.insert(new ItemStack(Items.COBBLESTONE)) == 1, "The vault took no cobblestone");
        helper.assertTrue(vault.getAmount() == vault.getCapacity(),
                "One cobblestone filled it to " + vault.getAmount());

        // The direct extract method returns an ItemStack, so the check compares its count with 64.
        helper.assertTrue(vault.extract(64).getCount() == 64, "Taking a stack gave less");

        // The automation handler is exercised inside one committed transaction: a 100,000 extract,
        // a 640 insert and a refused dirt insert, since cobblestone is the set template.
        try (Transaction tx = Transaction.openRoot()) {
            var items = vault.getItemHandler(null);
            var cobble = ItemResource.of(Items.COBBLESTONE);

            helper.assertTrue(items.extract(cobble, 100_000, tx) == 100_000, "Automation took less than 100,000");
            helper.assertTrue(items.insert(cobble, 640, tx) == 640, "It refused more cobblestone");
            helper.assertTrue(items.insert(ItemResource.of(Items.DIRT), 1, tx) == 0,
                    "It took dirt while set to cobblestone");
            tx.commit();
        }
        // The vault is still full after the transaction, showing that neither extraction lowered
        // it.
        helper.assertTrue(vault.getAmount() == vault.getCapacity(), "It holds " + vault.getAmount());

        // The clear goes through the menu button handler, with a ContainerLevelAccess at the
        // block's absolute position, which is the same path a player's menu click takes.
        MachineMenuButtons.handle(ContainerLevelAccess.create(
                helper.getLevel(), helper.absolutePos(pos)), MachineMenuButtons.CLEAR);
        // Clearing must drop both the amount and the item template, not only empty the count.
        helper.assertTrue(vault.getAmount() == 0 && vault.getTemplate().isEmpty(),
                "Cleared, it holds " + vault.getAmount() + " " + vault.getTemplate());

        breaksToNothing(helper, pos);
        helper.succeed();
    }
}

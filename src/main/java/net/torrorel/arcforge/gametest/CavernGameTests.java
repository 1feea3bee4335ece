/*
 * Game-test bodies for the oil cavern, deposit, gas-well, sour-fuel and survey code. cavernShape,
 * depositTraits and sourFuels only check values from OilCavern, OilDeposits and the fuel lookups.
 * The other tests put a test deposit into the level, and most also register a hand-built cavern
 * (testCavern) or mark the chunk generated. They keep chunks loaded through
 * OilGameTests.forceChunks and step through timed sequences. Those registrations must be undone
 * with clear or clearCavernChunk, then the release runnable run, on every path out. A leftover
 * deposit or cavern would still be registered for later tests.
 */
package net.torrorel.arcforge.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.MapDecorations;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.block.machine.GasWellheadBlock;
import net.torrorel.arcforge.block.multiblock.OilfieldControllerBlock;
import net.torrorel.arcforge.block.multiblock.WellHeadBlock;
import net.torrorel.arcforge.blockentity.machine.GasWellheadBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.OilDerrickBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.PumpjackBlockEntity;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.heat.BurnerFuel;
import net.torrorel.arcforge.item.tool.JetpackFuel;
import net.torrorel.arcforge.item.tool.SeismicSurveyToolItem;
import net.torrorel.arcforge.item.tool.SurveyRecordItem;
import net.torrorel.arcforge.machine.EngineFuel;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.oil.DepositKind;
import net.torrorel.arcforge.oil.OilCavern;
import net.torrorel.arcforge.oil.OilCaverns;
import net.torrorel.arcforge.oil.OilDeposits;
import net.torrorel.arcforge.oil.SurveyRecord;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.steam.Gases;

/**
 * Holds only static test bodies; the private constructor keeps it from being instantiated.
 */
final class CavernGameTests {

    private CavernGameTests() {}

    /**
     * For each of four deposit kinds, builds a deposit, makes its cavern with a fixed seed, and
     * checks size, proportions, the drain curve and repeatability. A Giant and a gas-capped Field
     * are then checked on their own.
     */
    static void cavernShape(GameTestHelper helper) {
        int[][] sizes = {{2000, 1}, {7000, 2}, {20000, 3}, {100000, 4}};
        DepositKind[] kinds = {DepositKind.SEEP, DepositKind.POCKET, DepositKind.FIELD, DepositKind.GIANT};
        double multiplier = ArcforgeConfig.OIL_AMOUNT_MULTIPLIER.getAsDouble();

        for (int i = 0; i < sizes.length; i++) {
            // Amounts are in mB, so buckets times 1000 times the configured multiplier: 2000
            // buckets at a multiplier of 1.0 gives 2,000,000 mB.
            long amount = Math.round(sizes[i][0] * 1000L * multiplier);
            OilDeposits.Deposit deposit = new OilDeposits.Deposit(
                    "minecraft:overworld", 40 + i, 40, kinds[i], amount, 324, 324, sizes[i][1], -20, false, false);
            OilCavern cavern = OilCavern.of(deposit, 4321L);

            // Capacity counts source blocks, one per bucket, and may miss the bucket count by up
            // to 20%: a 2000-bucket Seep passes with 1600 to 2400 blocks.
            double buckets = amount / 1000.0;
            helper.assertTrue(Math.abs(cavern.capacity() - buckets) <= buckets * 0.20,
                    kinds[i] + " of " + (long) buckets + " buckets holds " + cavern.capacity() + " blocks");
            // Requires the cavern's across value to be twice its high value, within rounding.
            helper.assertTrue(Math.abs(cavern.across - 2 * cavern.high) < 0.01,
                    kinds[i] + " is " + cavern.across + " across and " + cavern.high + " high");

            // The level falls as it drains, down to the cavern's floor.
            helper.assertTrue(cavern.levelFor(amount) > cavern.levelFor(amount / 2)
                    && cavern.levelFor(amount / 2) > cavern.levelFor(0)
                    && cavern.levelFor(0) == cavern.minY,
                    kinds[i] + "'s level doesn't fall as it drains");

            // The same deposit always gives the same cavern.
            helper.assertTrue(OilCavern.of(deposit, 4321L).capacity() == cavern.capacity(),
                    "The same deposit gave a different cavern");
        }

        // A full Giant spans 55-85 blocks.
        OilDeposits.Deposit giant = new OilDeposits.Deposit(
                "minecraft:overworld", 50, 50, DepositKind.GIANT, 100000000L, 404, 404, 4, -20, false, false);
        // 100,000,000 mB is 100,000 buckets. The span check doubles across, so the measured span
        // is twice that field.
        OilCavern big = OilCavern.of(giant, 1L);
        helper.assertTrue(big.across * 2 >= 55 && big.across * 2 <= 85,
                "A full Giant is " + Math.round(big.across * 2) + " across");

        // A gas cap domes the top and stands clear of the oil.
        OilDeposits.Deposit field = new OilDeposits.Deposit(
                "minecraft:overworld", 51, 50, DepositKind.FIELD, 20000000L, 412, 404, 3, -20, false, true);
        // The last constructor argument turns the gas cap on. The dome must have cells, the top
        // row must hold no oil, and the floor row must still hold oil.
        OilCavern capped = OilCavern.of(field, 1L);
        helper.assertTrue(capped.domeCells() > 0
                        && !capped.holdsOil(capped.maxY) && capped.holdsOil(capped.minY),
                "The gas cap's dome is wrong");
        // A full field's oil sits below where the dome starts.
        helper.assertTrue(capped.levelFor(field.amount()) <= capped.domeBottom,
                "Oil rises into the gas cap");
        helper.succeed();
    }

    /**
     * Rolls 600 regions with one seed, with and without sour-richness (the last roll argument). It
     * checks that rolls repeat and that sour and gas-cap rates sit near their configured chances.
     * It also checks that sour-richness only raises how often a deposit is sour.
     */
    static void depositTraits(GameTestHelper helper) {
        long seed = 77L;
        int size = ArcforgeConfig.OIL_REGION_SIZE.getAsInt();
        int plain = 0, plainSour = 0, rich = 0, richSour = 0, caps = 0;

        for (int region = 0; region < 600; region++) {
            String dimension = "minecraft:overworld";
            // Rolling the same region twice must give equal deposits, or null both times.
            OilDeposits.Deposit a = OilDeposits.roll(seed, dimension, region, 5, size, true, false);
            OilDeposits.Deposit b = OilDeposits.roll(seed, dimension, region, 5, size, true, false);
            helper.assertTrue(a == null ? b == null : a.equals(b),
                    "Region " + region + " rolled two different deposits");

            OilDeposits.Deposit aRich = OilDeposits.roll(seed, dimension, region, 5, size, true, true);

            if (a != null) {
                plain++;
                if (a.sour()) plainSour++;
                if (a.gasCap()) caps++;
                // Sour-richness changes the sulfur, not the deposit.
                helper.assertTrue(aRich != null && aRich.amount() == a.amount()
                                && aRich.gasCap() == a.gasCap(),
                        "Sour-richness changed more than the sulfur");
                // Only reached once the assertion above has passed, so aRich is non-null here.
                rich++;
                if (aRich.sour()) richSour++;
            }
        }

        double sourChance = ArcforgeConfig.OIL_SOUR_CHANCE.getAsDouble();
        double capChance = ArcforgeConfig.OIL_GAS_CAP_CHANCE.getAsDouble();
        // Demanding more than 50 deposits keeps the ratios below from resting on a handful of
        // samples or dividing by zero.
        helper.assertTrue(plain > 50, "Only " + plain + " deposits in 600 rich regions");
        // The tolerance is absolute: with a sour chance of 0.3, any share from 0.18 to 0.42
        // passes.
        helper.assertTrue(Math.abs(plainSour / (double) plain - sourChance) < 0.12,
                plainSour + " of " + plain + " deposits are sour");
        // Both counts come from the same regions, so sour-richness may only turn more of them
        // sour, never fewer.
        helper.assertTrue(richSour >= plainSour,
                "Sour-rich regions are sour less often (" + richSour + " against " + plainSour + ")");
        helper.assertTrue(Math.abs(caps / (double) plain - capChance) < 0.12,
                caps + " of " + plain + " deposits have a gas cap");
        helper.assertTrue(rich == plain, "Sour-richness changed whether there's a deposit");

        helper.succeed();
    }

    /** A cavern for a test, with its deposit and centre. */
    private record TestCavern(OilDeposits.Deposit deposit, OilCavern cavern, BlockPos centre) {}

    /**
     * A test world has no terrain, so a test hangs a hand-built cavern and its deposit
     * where it wants them, centred in the chunk.
     */
    private static TestCavern testCavern(GameTestHelper helper, int depth, double across, double high,
                                          long buckets, boolean sour, boolean gasCap) {
        // Snaps the centre to the middle of the chunk holding the relative point (16, 0, 16). For
        // example x = 37 lies in chunk 2, giving 40, and x = -5 lies in chunk -1, giving -8. depth
        // is added to the origin's Y, so a negative depth puts the cavern below the test origin.
        BlockPos origin = helper.absolutePos(new BlockPos(16, 0, 16));
        BlockPos centre = new BlockPos((origin.getX() >> 4) * 16 + 8,
                origin.getY() + depth,
                (origin.getZ() >> 4) * 16 + 8);

        // Every test deposit is a POCKET, sized in mB from the bucket count, with the centre's Y
        // passed as its depth.
        OilDeposits.Deposit deposit =
                OilDeposits.putTestDeposit(helper.getLevel(), centre, DepositKind.POCKET, buckets * 1000L, centre.getY(), sour, gasCap);
        OilCavern cavern = OilCavern.test(centre.getX(), centre.getY(), centre.getZ(), across, high, gasCap);
        // Registers the hand-built cavern for the deposit; clear must undo this and the deposit
        // registration.
        OilCaverns.putTestCavern(deposit, cavern);
        return new TestCavern(deposit, cavern, centre);
    }

    /**
     * Undoes testCavern: the cavern registration first, then the test deposit at the same centre.
     */
    private static void clear(GameTestHelper helper, TestCavern test) {
        OilCaverns.clearTestCavern(helper.getLevel(), test.deposit(), test.centre());
        OilDeposits.clearTestDeposit(helper.getLevel(), test.centre());
    }

    /**
     * Fills the cavern's whole bounding box with stone before carving, so placement works in solid
     * rock. bounds holds min x, y, z then max x, y, z, the order betweenClosed takes.
     * UPDATE_CLIENTS sends the change without neighbour updates.
     */
    private static void solidGround(ServerLevel level, OilCavern cavern) {
        int[] b = cavern.bounds();
        for (BlockPos p : BlockPos.betweenClosed(b[0], b[1], b[2], b[3], b[4], b[5])) {
            level.setBlock(p, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** The oil's source blocks in the cavern, and how high they reach. */
    private static int[] oil(ServerLevel level, OilCavern cavern, Fluid fluid) {
        int sources = 0;
        int top = cavern.minY - 1;
        int[] b = cavern.bounds();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = b[0]; x <= b[3]; x++) for (int z = b[2]; z <= b[5]; z++) for (int y = cavern.minY; y <= cavern.maxY; y++) {
            FluidState state = level.getFluidState(pos.set(x, y, z));
            if (cavern.inside(x, y, z) && state.isSource() && state.getType().isSame(fluid)) {
                sources++;
                top = Math.max(top, y);
            }
        }
        return new int[] {sources, top};
    }

    /**
     * Checks that the cavern and its deposit stay in step as sources are taken and oil is drained.
     * Carving fills the cavern to match the deposit. A reconcile charges the deposit for missing
     * sources exactly once, and a lowered deposit makes the next reconcile lower the oil. The
     * cavern is sour, 6 above the origin, across 3 and high 2, with 1000 buckets.
     */
    static void cavernKeepsInStep(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A small sour cavern.
        TestCavern test = testCavern(helper, 6, 3, 2, 1000, true, false);
        OilCavern cavern = test.cavern();
        // Chunks stay forced until release runs, which is why it sits in the finally block.
        Runnable release = OilGameTests.forceChunks(helper, new BlockPos(16, 0, 16));
        try {
            // One bucket per cell: a 30-cell cavern counts as full at 30,000 mB.
            long full = cavern.capacity() * 1000L;

            // Leave exactly a full cavern's worth in the deposit, carve it, and note the top.
            OilDeposits deposits = OilDeposits.get(level.getServer());
            // Extracting everything but full leaves remaining equal to full, so carving should
            // fill every cell with sour crude oil.
            deposits.setExtracted(test.deposit(), test.deposit().amount() - full);
            solidGround(level, cavern);
            helper.assertTrue(OilCaverns.place(level, test.centre()), "Nothing was carved");
            BaseFlowingFluid.Source sourOil = ModFluids.SOUR_CRUDE_OIL.get();
            int[] full0 = oil(level, cavern, sourOil);
            helper.assertTrue(full0[0] == cavern.capacity(),
                    "The cavern holds " + full0[0] + " of " + cavern.capacity() + " sources");

            int chunkX = test.centre().getX() >> 4, chunkZ = test.centre().getZ() >> 4;
            long placed = deposits.remaining(test.deposit());

            // The first check charges nothing.
            OilCaverns.reconcile(level, chunkX, chunkZ, true);
            // Right after carving, nothing is missing, so remaining must not change.
            helper.assertTrue(deposits.remaining(test.deposit()) == placed,
                    "The first check charged the deposit");

            // A solid shell lies under the cavern.
            BlockPos under = test.centre().below((int) Math.ceil(cavern.high) + 1);
            helper.assertTrue(!level.getBlockState(under).isAir() && level.getFluidState(under).isEmpty(),
                    "No shell under the cavern");

            // Take three sources, starting from the top.
            int taken = 0;
            int[] b = cavern.bounds();
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // Works down from the top oil row found after carving and stops as soon as three
            // sources are gone.
            for (int y = full0[1]; y >= cavern.minY && taken < 3; y--)
                for (int x = b[0]; x <= b[3] && taken < 3; x++)
                    for (int z = b[2]; z <= b[5] && taken < 3; z++)
                        if (level.getFluidState(pos.set(x, y, z)).isSource()) {
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                            taken++;
                        }

            // The next check charges exactly that.
            long before = deposits.remaining(test.deposit());
            OilCaverns.reconcile(level, chunkX, chunkZ, true);
            // Each missing source costs 1000 mB, so three taken lower remaining by 3000.
            helper.assertTrue(deposits.remaining(test.deposit()) == before - taken * 1000L,
                    "Taking " + taken + " sources left " + deposits.remaining(test.deposit()) + " of " + before);

            // And only once.
            OilCaverns.reconcile(level, chunkX, chunkZ, true);
            // A second reconcile with nothing newly missing must leave remaining as it was.
            helper.assertTrue(deposits.remaining(test.deposit()) == before - taken * 1000L,
                    "The same missing sources were charged twice");

            // With half the oil gone, the next check lowers the oil below where it stood.
            deposits.setExtracted(test.deposit(), test.deposit().amount() - full / 2);
            // This reconcile passes false as its last argument; the earlier ones pass true.
            OilCaverns.reconcile(level, chunkX, chunkZ, false);
            int[] half = oil(level, cavern, sourOil);
            int levelNow = cavern.levelFor(deposits.remaining(test.deposit()));
            helper.assertTrue(half[1] < levelNow && half[1] < full0[1],
                    "The oil's top is at " + half[1] + " (level " + levelNow + ")");
            // Half of full in buckets, plus one block of slack. With 30,000 mB full, at most 15 +
            // 1 = 16 sources may remain.
            helper.assertTrue(half[0] <= full / 2000 + 1, half[0] + " sources left for " + full / 2000 + " buckets");
        } finally {
            // Drop the test cavern, and clear its cells and shell to air.
            clear(helper, test);
            int[] b = cavern.bounds();
            for (BlockPos p : BlockPos.betweenClosed(b[0], b[1], b[2], b[3], b[4], b[5])) {
                // Only cavern and shell cells turn to air; the rest of the stone box is left in
                // place.
                if (!cavern.inside(p.getX(), p.getY(), p.getZ()) && !cavern.inShell(p.getX(), p.getY(), p.getZ()))
                    continue;
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            release.run();
        }
        helper.succeed();
    }

    /**
     * Drills a derrick into the gas-capped dome of a test cavern 5 below the origin and checks
     * that the bore becomes a gas well. A Gas Wellhead on it must draw from the cap and fall to a
     * trickle when the cap is empty. A pumpjack must refuse to form there.
     */
    static void gasWell(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        TestCavern test = testCavern(helper, -5, 6, 3, 1000, false, true);
        // The bore is 6 above the cavern centre, where the derrick starts drilling down.
        BlockPos bore = test.centre().above(6);
        Runnable release = OilGameTests.forceChunks(helper, new BlockPos(16, 0, 16));

        // Mark the chunk as generated, with the bore over the dome.
        OilCaverns.markGenerated(level, bore);
        var cavern = test.cavern();
        // This guarded step is run at once, not queued: the cavern's top under the bore must be a
        // dome cell, not oil.
        OilGameTests.guarded(release, () -> helper.assertTrue(
                !cavern.holdsOil(cavern.topAt(bore.getX(), bore.getZ())),
                "The top under the bore isn't in the dome")).run();

        // The rig's minimum corner is one block west and north of the bore.
        BlockPos min = bore.offset(-1, 0, -1);
        OilfieldStructures.Rig rig = new OilfieldStructures.Rig(min, Direction.NORTH);
        for (BlockPos p : rig.parts()) {
            level.setBlock(p, p.equals(rig.controller())
                    ? ModBlocks.OIL_DERRICK_CONTROLLER.get().defaultBlockState().setValue(OilfieldControllerBlock.FACING, Direction.NORTH)
                    : (rig.isFrame(p)
                    ? ModBlocks.DERRICK_FRAME.get().defaultBlockState()
                    : ModBlocks.DERRICK_CASING.get().defaultBlockState()), Block.UPDATE_ALL);
        }

        // Time for the derrick to drill three blocks, with some slack.
        int cost = ArcforgeConfig.DERRICK_TICKS_PER_BLOCK.getAsInt();
        helper.startSequence()
                .thenIdle(3).thenExecute(OilGameTests.guarded(release, () -> {
                    // After three ticks the rig should have formed. It is then given full energy,
                    // 8000 mB of water and four steel pipes in slot 0 to drill with.
                    OilDerrickBlockEntity d = (OilDerrickBlockEntity) level.getBlockEntity(rig.controller());
                    helper.assertTrue(d != null && d.isFormed(), "The rig didn't form");
                    d.getEnergy().set(d.getEnergy().getCapacityAsInt());
                    SteamGameTests.fill(d.getFluidHandler(null), FluidResource.of(Fluids.WATER), 8000);
                    d.getItems().setStack(0, new ItemStack(ModItems.STEEL_PIPE.get(), 4));
                }))
                .thenIdle(cost * 3 + 10).thenExecute(OilGameTests.guarded(release, () -> {
                    helper.assertTrue(WellHeadBlock.isGasWell(level.getBlockState(bore)),
                            "It didn't strike gas: " + level.getBlockState(bore));

                    // Put a Gas Wellhead on the bore.
                    BlockPos head = bore.above();
                    level.setBlock(head, ModBlocks.GAS_WELLHEAD.get().defaultBlockState()
                            .setValue(GasWellheadBlock.FACING, Direction.EAST), Block.UPDATE_ALL);
                }))
                .thenIdle(20).thenExecute(OilGameTests.guarded(release, () -> {
                    GasWellheadBlockEntity head = (GasWellheadBlockEntity) level.getBlockEntity(bore.above());
                    helper.assertTrue(head != null && head.isOnWell(), "The Gas Wellhead isn't on the well");

                    // It flows Natural Gas, no faster than its rate.
                    int rate = ArcforgeConfig.GAS_WELLHEAD_RATE.getAsInt();
                    int held = head.getTank().getAmount();
                    helper.assertTrue(held > 0 && head.getTank().getResource(0).is(ModFluids.NATURAL_GAS.get()),
                            "No Natural Gas");
                    // Twenty ticks plus one of slack at the configured rate: at 50 mB/t up to 1050
                    // mB passes. The max with 1 keeps a zero rate from forbidding everything.
                    helper.assertTrue(held <= Math.max(rate * 21, 1), // twenty ticks, and one of slack
                            "It flowed " + held + " mB in 20 ticks");

                    // The gas cap goes down by what flowed.
                    OilDeposits deposits = OilDeposits.get(level.getServer());
                    long capPlanned = OilDeposits.gasAmount(test.deposit(), level.getSeed());
                    // Every mB in the wellhead's tank must have come from the gas cap's planned
                    // amount.
                    helper.assertTrue(deposits.gasRemaining(test.deposit(), level.getSeed()) == capPlanned - held,
                            "The gas cap didn't go down by what flowed");

                    // Empty the gas cap; it falls back to a trickle.
                    deposits.setGasExtracted(test.deposit(), capPlanned);
                }))
                .thenIdle(2).thenExecute(OilGameTests.guarded(release, () -> {
                    GasWellheadBlockEntity head = (GasWellheadBlockEntity) level.getBlockEntity(bore.above());
                    // The trickle setting is divided by 20 to give mB per tick: a setting of 100
                    // expects 5.0 mB/t.
                    double trickle = ArcforgeConfig.GAS_WELLHEAD_TRICKLE.getAsInt() / 20.0;
                    helper.assertTrue(Math.abs(head.getRate() - trickle) < 1e-6,
                            "A spent cap flows " + head.getRate() + " mB/t");

                    // Remove the Wellhead and build a pumpjack on the gas well.
                    level.setBlock(bore.above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    // The pumpjack is anchored at the bore itself and faces south.
                    OilfieldStructures.Unit jack = new OilfieldStructures.Unit(bore, Direction.SOUTH);
                    for (BlockPos p : jack.parts()) {
                        level.setBlock(p, p.equals(jack.controller())
                                ? ModBlocks.PUMPJACK_CONTROLLER.get().defaultBlockState().setValue(OilfieldControllerBlock.FACING, Direction.SOUTH)
                                : ModBlocks.PUMPJACK_CASING.get().defaultBlockState(), Block.UPDATE_ALL);
                    }
                }))
                .thenIdle(3).thenExecute(OilGameTests.guarded(release, () -> {
                    // A pumpjack doesn't form on a gas well.
                    BlockPos anchor = new OilfieldStructures.Unit(bore, Direction.SOUTH).controller();
                    BlockEntity be = level.getBlockEntity(anchor);
                    // The controller's block entity must exist as a pumpjack and still be
                    // unformed.
                    helper.assertTrue(be instanceof PumpjackBlockEntity j && !j.isFormed(),
                            "A pumpjack formed on a gas well");

                    // Cleanup runs in the last step, since the sequence owns the chunks until it
                    // ends.
                    clear(helper, test);
                    release.run();
                }))
                .thenSucceed();
    }

    /**
     * Builds a pumpjack over a sour test deposit and checks that, once powered for 20 ticks, it
     * has pumped Sour Crude Oil.
     */
    static void pumpjackPumpsSour(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos min = new BlockPos(3, 1, 6);
        // Forces chunks from four blocks north to four blocks south of the pumpjack's corner, one
        // block to either side.
        Runnable release = OilGameTests.forceChunks(helper,
                min.offset(-1, 0, -4), min.offset(1, 0, 4));
        OilfieldStructures.Unit unit = OilGameTests.buildPumpjack(helper, min);
        BlockPos anchor = unit.controller();

        // The test's deposit is sour, so the jack pumps Sour Crude Oil.
        BlockPos deposit = helper.absolutePos(min);
        // 2,000,000 mB is 2000 buckets, 10 deep, sour and without a gas cap, at the pumpjack's
        // minimum corner.
        OilDeposits.putTestDeposit(level, deposit, DepositKind.POCKET, 2000000L, -10, true, false);
        // As surveyRecords shows, the deposit's sulfur only shows once its chunk is marked
        // generated.
        OilCaverns.markGenerated(level, deposit);

        helper.startSequence()
                .thenIdle(3).thenExecute(OilGameTests.guarded(release, () -> {
                    PumpjackBlockEntity j = (PumpjackBlockEntity) level.getBlockEntity(anchor);
                    helper.assertTrue(j != null && j.isFormed(), "The pumpjack didn't form");
                    j.getEnergy().set(j.getEnergy().getCapacityAsInt());
                }))
                .thenIdle(20)
                .thenExecute(OilGameTests.guarded(release, () -> {
                    PumpjackBlockEntity j = (PumpjackBlockEntity) level.getBlockEntity(anchor);
                    helper.assertTrue(j.getCrude().getAmount() > 0
                                    && j.getCrude().getResource(0).is(ModFluids.SOUR_CRUDE_OIL.get()),
                            "It pumped " + j.getCrude().getResource(0));
                    // clearCavernChunk takes the dimension id and chunk coordinates and undoes
                    // markGenerated before the test deposit is removed.
                    OilDeposits.get(level.getServer()).clearCavernChunk(level.dimension().identifier().toString(),
                            deposit.getX() >> 4, deposit.getZ() >> 4);
                    OilDeposits.clearTestDeposit(level, deposit);

                    release.run();
                }))
                .thenSucceed();
    }

    /**
     * Checks the configured fuel values: sour diesel and kerosene against their clean versions,
     * Natural Gas against its own settings. It also checks which fluids count as gases and that
     * Sour Crude Oil has its bucket.
     */
    static void sourFuels(GameTestHelper helper) {
        double share = ArcforgeConfig.SOUR_FUEL_HEAT_SHARE.getAsDouble();
        int drop = ArcforgeConfig.SOUR_FUEL_TEMPERATURE_DROP.getAsInt();

        // Each sour fuel gives a share of its clean sibling's heat and burns cooler.
        Fluid[][] pairs = {
                {ModFluids.SOUR_DIESEL.get(), ModFluids.DIESEL.get()},
                {ModFluids.SOUR_KEROSENE.get(), ModFluids.KEROSENE.get()}
        };
        for (Fluid[] pair : pairs) {
            BurnerFuel sour = BurnerFuel.of(pair[0]);
            BurnerFuel clean = BurnerFuel.of(pair[1]);
            helper.assertTrue(sour != null && clean != null, pair[0] + " doesn't burn");
            // One HU/mB of slack covers rounding: with a share of 0.8 and 100 HU/mB clean, 79 to
            // 81 passes.
            helper.assertTrue(Math.abs(sour.huPerMb() - clean.huPerMb() * share) <= 1,
                    pair[0] + " gives " + sour.huPerMb() + " HU/mB");
            // Both fuels get the same argument, so only the configured drop separates their
            // temperatures.
            helper.assertTrue(sour.burnTemperature(Integer.MAX_VALUE) == clean.burnTemperature(Integer.MAX_VALUE) - drop,
                    pair[0] + " burns at " + sour.burnTemperature(Integer.MAX_VALUE));
            // A sour fuel runs no turbine, engine or jetpack.
            helper.assertTrue(!sour.gasTurbine(), pair[0] + " runs the Gas Turbine Array");
            // EngineFuel and JetpackFuel lookups return null for fluids they do not accept.
            helper.assertTrue(EngineFuel.of(pair[0]) == null, pair[0] + " runs the Diesel Generator");
            helper.assertTrue(JetpackFuel.of(pair[0]) == null, pair[0] + " fuels the Jetpack");
        }

        // Natural Gas burns as configured and runs the turbine.
        BurnerFuel gas = BurnerFuel.of(ModFluids.NATURAL_GAS.get());
        helper.assertTrue(gas != null
                        && gas.huPerMb() == ArcforgeConfig.NATURAL_GAS_HU_PER_MB.getAsInt()
                        && gas.burnTemperature(Integer.MAX_VALUE) == ArcforgeConfig.NATURAL_GAS_BURN_TEMPERATURE.getAsInt()
                        && gas.gasTurbine(),
                "Natural Gas burns wrong");
        helper.assertTrue(Gases.isGas(ModFluids.NATURAL_GAS.get())
                        && Gases.isGas(ModFluids.HYDROGEN_SULFIDE.get()),
                "Natural Gas and Hydrogen Sulfide aren't gases");

        // The cast reaches getBucket on the NeoForge source fluid; the bucket must be the mod's
        // own Sour Crude Oil bucket item.
        helper.assertTrue(((BaseFlowingFluid.Source) ModFluids.SOUR_CRUDE_OIL.get()).getBucket() == ModItems.SOUR_CRUDE_OIL_BUCKET.get(),
                "Sour Crude Oil has no bucket");

        helper.succeed();
    }

    /**
     * Checks that a survey hides sulfur and gas cap until the chunk is marked generated, and then
     * reads the whole deposit. Recording it spends Paper and yields a matching Survey Record.
     * Marking one map twice leaves a single marker.
     */
    static void surveyRecords(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos deposit = helper.absolutePos(new BlockPos(1, 1, 1));
        OilDeposits.putTestDeposit(level, deposit, DepositKind.FIELD, 18000000L, -20, true, true);

        // Under a chunk with no cavern record, the survey shows no sulfur or gas cap.
        SurveyRecord legacy = SeismicSurveyToolItem.survey(level, deposit);
        OilDeposits.get(level.getServer()).clearCavernChunk(level.dimension().identifier().toString(), deposit.getX() >> 4, deposit.getZ() >> 4);
        SurveyRecord bare = SeismicSurveyToolItem.survey(level, deposit);
        helper.assertTrue(!bare.sour() && !bare.gasCap(), "A deposit under an older chunk shows its sulfur or gas cap");

        // Once the chunk is marked generated, the survey reads the whole deposit.
        OilCaverns.markGenerated(level, deposit);
        SurveyRecord hit = SeismicSurveyToolItem.survey(level, deposit);
        helper.assertTrue(hit.kind().orElse(null) == DepositKind.FIELD
                        && hit.sour()
                        && hit.gasCap()
                        && hit.buckets() == 18000L,
                "The survey read " + hit + " (before: " + legacy + ")");

        // Recording a survey spends a Paper, unless in creative, and gives a Survey Record of it.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.getInventory().add(new ItemStack(Items.PAPER, 2));
        SeismicSurveyToolItem.recordOnPaper(player, hit);
        int paperLeft = player.getInventory().countItem(Items.PAPER);
        // A player in creative (instabuild) keeps both sheets; otherwise one is spent.
        helper.assertTrue(paperLeft == 1 || (player.getAbilities().instabuild && paperLeft == 2), paperLeft + " Paper left");
        ItemStack record = ItemStack.EMPTY;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (player.getInventory().getItem(i).is(ModItems.SURVEY_RECORD.get())) record = player.getInventory().getItem(i);
        helper.assertTrue(hit.equals(record.get(ModDataComponents.SURVEY_RECORD.get())),
                "No Survey Record of the survey");

        // Marking a Map twice with the same survey leaves one marker on it.
        ItemStack map = new ItemStack(Items.FILLED_MAP);
        SurveyRecordItem.mark(map, hit);
        SurveyRecordItem.mark(map, hit);
        List<SurveyRecord> markers = map.getOrDefault(ModDataComponents.OIL_MARKERS.get(), List.of());
        MapDecorations decorations = map.get(DataComponents.MAP_DECORATIONS);
        helper.assertTrue(markers.size() == 1
                        && decorations != null
                        && decorations.decorations().containsKey("arcforge_oil_" + hit.x() + "_" + hit.z()),
                "The map has " + markers.size() + " markers and " + decorations);

        // Removes the generated mark, then the test deposit, so neither stays registered after the
        // test.
        OilDeposits.get(level.getServer()).clearCavernChunk(level.dimension().identifier().toString(), deposit.getX() >> 4, deposit.getZ() >> 4);
        OilDeposits.clearTestDeposit(level, deposit);
        helper.succeed();
    }
}

/*
 * Game tests for the oil chain: seeded deposit rolling, the survey tool, a derrick that drills and
 * then dismantles itself, a pumpjack that pumps and stands down, and the oil fluid registrations.
 * Tests place structures block by block at world positions taken from helper.absolutePos, and
 * place deposits with putTestDeposit, clearing them at the end. The multi-step tests force the
 * neighbouring chunks with forceChunks and wrap every step in guarded, so the forced chunks are
 * released when an assertion throws, while the last step releases them itself. Idle ticks between
 * steps let the block entities form, drill and pump before the next checks run.
 */
package net.torrorel.arcforge.gametest;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.block.multiblock.OilfieldControllerBlock;
import net.torrorel.arcforge.blockentity.multiblock.OilDerrickBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.PumpjackBlockEntity;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.heat.BurnerFuel;
import net.torrorel.arcforge.item.tool.SeismicSurveyToolItem;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.oil.DepositKind;
import net.torrorel.arcforge.oil.OilDeposits;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.steam.Gases;

/**
 * Oil deposits, the survey tool, derricks, pumpjacks and the oil fluids.
 */
final class OilGameTests {

    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private OilGameTests() {}



    /**
     * Deposits are rolled from the seed and region alone: the same region gives the same deposit,
     * oil-rich regions yield deposits more often and bigger, and a deposit lies within the configured
     * depths and inside its own region.
     */
    static void depositsFollowTheSeed(GameTestHelper helper) {
        // The region size is measured in chunks, since the last assertion compares a chunk
        // coordinate against regionX * size.
        int size = ArcforgeConfig.OIL_REGION_SIZE.getAsInt();
        OilDeposits.Deposit first = null;
        // Walks regions x = 0..49 on row z = 7 with seed 1234 and stops at the first one where
        // roll returns a deposit rather than null.
        for (int region = 0; region < 50 && first == null; region++) {
            first = OilDeposits.roll(1234L, "minecraft:overworld", region, 7, size, false);
        }
        helper.assertTrue(first != null, "No deposit in 50 regions");
        // Rolling the same seed, dimension and region again must give an equal deposit, which
        // shows roll depends only on its arguments.
        OilDeposits.Deposit again =
                OilDeposits.roll(1234L, "minecraft:overworld", first.regionX(), first.regionZ(), size, false);
        helper.assertTrue(first.equals(again), "The same region rolled " + first + " then " + again);

        // Rolls the same 400 regions on row z = -3 with seed 99, once as plain and once as
        // oil-rich (the last argument true), counting the deposits and summing their amounts for
        // each.
        int found = 0;
        int foundOilRich = 0;
        long bucketsPlain = 0;
        long bucketsRich = 0;
        for (int region = 0; region < 400; region++) {
            OilDeposits.Deposit plain = OilDeposits.roll(99L, "minecraft:overworld", region, -3, size, false);
            OilDeposits.Deposit rich = OilDeposits.roll(99L, "minecraft:overworld", region, -3, size, true);
            if (plain != null) {
                found++;
                bucketsPlain += plain.amount();
            }
            if (rich != null) {
                foundOilRich++;
                bucketsRich += rich.amount();
            }
        }
        // Oil-rich rolls must give more than one and a half times as many deposits; with 40 plain
        // deposits, at least 61 oil-rich ones are needed.
        helper.assertTrue(foundOilRich > found * 1.5,
                "Oil-rich regions had " + foundOilRich + " deposits against " + found);
        // found > 0 is tested first, so the division by found never divides by zero; foundOilRich
        // is already positive once the previous assertion has passed. Both averages use
        // whole-number long division.
        helper.assertTrue(found > 0 && bucketsRich / foundOilRich > bucketsPlain / found,
                "Oil-rich deposits aren't bigger on average");

        // Only the first deposit is checked against the configured depth range, inclusive at both
        // ends.
        int min = ArcforgeConfig.OIL_MIN_Y.getAsInt();
        int max = ArcforgeConfig.OIL_MAX_Y.getAsInt();
        helper.assertTrue(first.y() >= min && first.y() <= max,
                "A deposit lies at y " + first.y());
        // The centre chunk must fall in [regionX * size, (regionX + 1) * size); with a size of 32,
        // region 3 covers chunks 96 to 127.
        helper.assertTrue(first.centreChunkX() >= first.regionX() * size
                        && first.centreChunkX() < (first.regionX() + 1) * size,
                "A deposit's middle is outside its region");
        helper.succeed();
    }



    /**
     * The survey tool against a deposit placed directly: it finds it, and reports it drained once
     * the deposit has been emptied.
     */
    static void surveyTool(GameTestHelper helper) {
        BlockPos origin = helper.absolutePos(new BlockPos(1, 1, 1));
        // A FIELD deposit of 18,400,000 mB is placed directly at the origin; the last argument is
        // the y value it is given.
        OilDeposits.Deposit deposit = OilDeposits.putTestDeposit(helper.getLevel(), origin, DepositKind.FIELD,
                18_400_000L, -20);

        Component found = SeismicSurveyToolItem.report(
                SeismicSurveyToolItem.survey(helper.getLevel(), origin));
        helper.assertTrue(key(found).equals("message.arcforge.survey.found"), "The survey found nothing");
        // roughBuckets converts mB to buckets and rounds large amounts down: 18,437,000 mB is
        // 18,437 buckets, reported as 18,000, while 56,000 mB stays at 56.
        helper.assertTrue(OilDeposits.roughBuckets(18_437_000L) == 18_000L
                        && OilDeposits.roughBuckets(56_000L) == 56L,
                "Rough amounts: " + OilDeposits.roughBuckets(18_437_000L));

        // Marking the whole amount as extracted empties the deposit, so the same survey at the
        // same spot must now report it as drained.
        OilDeposits.get(helper.getLevel().getServer()).setExtracted(deposit, deposit.amount());
        Component drained = SeismicSurveyToolItem.report(
                SeismicSurveyToolItem.survey(helper.getLevel(), origin));
        helper.assertTrue(key(drained).equals("message.arcforge.survey.drained"),
                "A drained deposit doesn't read as drained");
        OilDeposits.clearTestDeposit(helper.getLevel(), origin);
        helper.succeed();
    }

    /**
     * Returns the translation key of a translatable message, or an empty string otherwise, so the
     * equality checks above fail rather than throw.
     */
    private static String key(Component component) {
        return component.getContents() instanceof TranslatableContents text ? text.getKey() : "";
    }



    // Forming.

    /**
     * Builds a derrick rig facing north, its footprint starting at {@code min}, and returns it with
     * world positions.
     */
    static OilfieldStructures.Rig buildRig(GameTestHelper helper, BlockPos min) {
        // Both corners of the footprint, min and min + (2, 0, 2), are converted to world space and
        // their minimum is taken, so the rig's origin is the lowest world corner whatever way the
        // test is placed.
        BlockPos origin = worldMin(helper, min, min.offset(2, 0, 2));
        OilfieldStructures.Rig rig = new OilfieldStructures.Rig(origin, Direction.NORTH);
        for (BlockPos part : rig.parts()) {
            BlockState state;
            // Only the controller gets a facing, set to north to match the rig's direction; every
            // other part is a frame or a casing, as the rig itself decides.
            if (part.equals(rig.controller())) {
                state = ModBlocks.OIL_DERRICK_CONTROLLER.get().defaultBlockState()
                        .setValue(OilfieldControllerBlock.FACING, Direction.NORTH);
            } else {
                state = (rig.isFrame(part) ? ModBlocks.DERRICK_FRAME.get()
                        : ModBlocks.DERRICK_CASING.get()).defaultBlockState();
            }
            place(helper, part, state);
        }
        return rig;
    }

    /**
     * Works in world coordinates, unlike helper.setBlock, which takes test-relative ones;
     * UPDATE_ALL also notifies neighbours and clients.
     */
    private static void place(GameTestHelper helper, BlockPos world, BlockState state) {
        helper.getLevel().setBlock(world, state, Block.UPDATE_ALL);
    }

    /**
     * Fails the test when the block entity at the world position is missing or of another type, so
     * callers can use the result without a null check.
     */
    private static <T> T at(GameTestHelper helper, BlockPos world, Class<T> type) {
        Object blockEntity = helper.getLevel().getBlockEntity(world);
        helper.assertTrue(type.isInstance(blockEntity),
                "No " + type.getSimpleName() + " at " + world);
        return type.cast(blockEntity);
    }

    /**
     * Forces the chunks holding the given test-relative positions, other than the test's own chunk,
     * and returns a task that releases them again.
     */
    static Runnable forceChunks(GameTestHelper helper, BlockPos... cells) {
        ServerLevel level = helper.getLevel();
        ChunkPos ours = ChunkPos.containing(helper.absolutePos(BlockPos.ZERO));
        Set<ChunkPos> forced = new LinkedHashSet<>();
        for (BlockPos cell : cells) {
            ChunkPos chunk = ChunkPos.containing(helper.absolutePos(cell));
            // The test's own chunk is skipped, and LinkedHashSet.add returns false for a chunk
            // already seen, so each extra chunk is forced once and later released once.
            if (!chunk.equals(ours) && forced.add(chunk)) {
                level.setChunkForced(chunk.x(), chunk.z(), true);
            }
        }
        // The caller must run this. Here it runs in the last step, or in any step whose assert
        // fails.
        return () -> forced.forEach(chunk -> level.setChunkForced(chunk.x(), chunk.z(), false));
    }

    private static BlockPos worldMin(GameTestHelper helper, BlockPos a, BlockPos b) {
        BlockPos wa = helper.absolutePos(a);
        BlockPos wb = helper.absolutePos(b);
        return new BlockPos(Math.min(wa.getX(), wb.getX()), Math.min(wa.getY(), wb.getY()),
                Math.min(wa.getZ(), wb.getZ()));
    }

    /**
     * Runs the step; on a RuntimeException, which is what a failed assertion throws, it releases
     * the chunks first and then rethrows, so the test still fails.
     */
    static Runnable guarded(Runnable release, Runnable step) {
        return () -> {
            try {
                step.run();
            } catch (RuntimeException e) {
                release.run();
                throw e;
            }
        };
    }



    /**
     * A derrick over a seep drills down to it, leaves a Well Head and drops its blocks and spare
     * pipe; a derrick over no oil says so.
     */
    static void derrickStrikesOil(GameTestHelper helper) {
        // The two rigs stand 32 blocks apart along x; each footprint runs from its base to base +
        // (2, 0, 2), and those corners are what forceChunks keeps loaded.
        BlockPos drillBase = new BlockPos(2, 1, 2);
        BlockPos barren = new BlockPos(34, 1, 2);
        Runnable release = forceChunks(helper,
                drillBase, drillBase.offset(2, 0, 2), barren, barren.offset(2, 0, 2));

        BlockPos controller = buildRig(helper, drillBase).controller();
        BlockPos capped = buildRig(helper, barren).controller();

        // A seep three blocks under the centre of the drilling rig.
        BlockPos bore = helper.absolutePos(drillBase.offset(1, 0, 1));
        OilDeposits.putTestDeposit(helper.getLevel(), bore, DepositKind.SEEP, 1_000_000L, bore.getY() - 3);
        int depth = 3;
        int ticksPerBlock = ArcforgeConfig.DERRICK_TICKS_PER_BLOCK.getAsInt();
        helper.startSequence()
                .thenIdle(3) // let the controllers find their derrick
                .thenExecute(guarded(release, () -> {
                    OilDerrickBlockEntity derrick = at(helper, controller, OilDerrickBlockEntity.class);
                    helper.assertTrue(derrick.isFormed(), "The rig didn't form");
                    OilDerrickBlockEntity dryDerrick = at(helper, capped, OilDerrickBlockEntity.class);
                    // The dry rig passes when it formed and reports NO_OIL, or else when a deposit
                    // does exist under the barren spot, in which case NO_OIL cannot be expected.
                    helper.assertTrue(dryDerrick.isFormed() && dryDerrick.getStatus() == MachineStatus.NO_OIL
                                    || OilDeposits.at(helper.getLevel(), helper.absolutePos(barren.offset(1, 0, 1))) != null,
                            "A rig over no oil is " + dryDerrick.getStatus());
                    // Power up and feed it water, so that once there is steel it drills at once.
                    derrick.getEnergy().set(derrick.getEnergy().getCapacityAsInt());
                    helper.assertTrue(SteamGameTests.fill(
                                    derrick.getFluidHandler(null),
                                    FluidResource.of(Fluids.WATER), 8_000) == 8_000,
                            "It took no water");
                }))
                .thenIdle(2)
                .thenExecute(guarded(release, () -> {
                    OilDerrickBlockEntity derrick = at(helper, controller, OilDerrickBlockEntity.class);
                    helper.assertTrue(derrick.getStatus() == MachineStatus.NO_PIPE,
                            "Without pipe it's " + derrick.getStatus());
                    // Drilling three blocks must target a depth of 3 and need a single pipe.
                    helper.assertTrue(derrick.getTarget() == depth && derrick.pipesNeeded() == 1,
                            "It needs " + derrick.getTarget() + " blocks, " + derrick.pipesNeeded() + " pipes");
                    // One pipe is needed; the other three come back when the rig is taken down.
                    derrick.getItems().setStack(0, new ItemStack(ModItems.STEEL_PIPE.get(), 4));
                }))
                .thenIdle(ticksPerBlock * depth + 10)
                .thenExecute(guarded(release, () -> {
                    // Once drilling ends, a Well Head stands on the bore, and both the controller
                    // and the frame above the base corner are gone.
                    helper.assertBlockPresent(ModBlocks.WELL_HEAD.get(), drillBase.offset(1, 0, 1));
                    helper.assertTrue(!helper.getLevel().getBlockState(controller)
                                    .is(ModBlocks.OIL_DERRICK_CONTROLLER.get()),
                            "The controller is still there");
                    helper.assertBlockNotPresent(ModBlocks.DERRICK_FRAME.get(), drillBase.offset(0, 1, 0));

                    // The rig's blocks and the unused pipe are dropped around it.
                    AABB around = new AABB(helper.absolutePos(drillBase)).inflate(4);
                    int casings = 0;
                    int frames = 0;
                    int controllers = 0;
                    int pipe = 0;
                    for (ItemEntity thrown : helper.getLevel().getEntitiesOfClass(ItemEntity.class, around)) {
                        ItemStack stack = thrown.getItem();
                        casings += stack.is(ModItems.DERRICK_CASING.get()) ? stack.getCount() : 0;
                        frames += stack.is(ModItems.DERRICK_FRAME.get()) ? stack.getCount() : 0;
                        controllers += stack.is(ModItems.OIL_DERRICK_CONTROLLER.get()) ? stack.getCount() : 0;
                        pipe += stack.is(ModItems.STEEL_PIPE.get()) ? stack.getCount() : 0;
                    }
                    // The rig is expected back as 7 casings, 37 frames and one controller.
                    helper.assertTrue(casings == 7 && frames == 37 && controllers == 1,
                            "Handed back " + casings + " casings, " + frames + " frames, " + controllers
                                    + " controllers");
                    // Four pipes were supplied and one was used for the three-block bore, so three
                    // must be dropped.
                    helper.assertTrue(pipe == 3, pipe + " spare pipes dropped");

                    // Removes the test seep and releases the forced chunks, since this is the last
                    // step.
                    OilDeposits.clearTestDeposit(helper.getLevel(), helper.absolutePos(drillBase.offset(1, 0, 1)));
                    release.run();
                }))
                .thenSucceed();
    }



    // The pumpjack.

    /** Builds a pumpjack facing south around a Well Head at {@code well}, and returns it with world positions. */
    static OilfieldStructures.Unit buildPumpjack(GameTestHelper helper, BlockPos well) {
        // The unit is built around the Well Head's world position facing south; the Well Head is
        // placed first, then every part, with the controller facing south.
        OilfieldStructures.Unit unit =
                new OilfieldStructures.Unit(helper.absolutePos(well), Direction.SOUTH);
        place(helper, unit.well(), ModBlocks.WELL_HEAD.get().defaultBlockState());
        for (BlockPos part : unit.parts()) {
            BlockState state;
            if (part.equals(unit.controller())) {
                state = ModBlocks.PUMPJACK_CONTROLLER.get().defaultBlockState()
                        .setValue(OilfieldControllerBlock.FACING, Direction.SOUTH);
            } else {
                state = ModBlocks.PUMPJACK_CASING.get().defaultBlockState();
            }
            place(helper, part, state);
        }
        return unit;
    }

    /**
     * A powered pumpjack over a full {@link DepositKind#POCKET pocket} pumps at its rate and slows as
     * the deposit nears empty; one over a drained seep only trickles. Without its Well Head it no
     * longer stays formed.
     */
    static void pumpjackPumps(GameTestHelper helper) {
        // Each well has the chunks forced at corners one block either side of it in x and four
        // either side in z.
        BlockPos richRelative = new BlockPos(3, 1, 6);
        BlockPos emptyRelative = new BlockPos(19, 1, 6);
        Runnable release = forceChunks(helper,
                richRelative.offset(-1, 0, -4), richRelative.offset(1, 0, 4),
                emptyRelative.offset(-1, 0, -4), emptyRelative.offset(1, 0, 4));

        BlockPos controller = buildPumpjack(helper, richRelative).controller();
        BlockPos drained = buildPumpjack(helper, emptyRelative).controller();
        // Both deposits hold 2,000,000 mB; the seep is then marked fully extracted, so its
        // pumpjack can only trickle.
        long field = 2_000_000L;

        OilDeposits.Deposit full = OilDeposits.putTestDeposit(helper.getLevel(), helper.absolutePos(richRelative),
                DepositKind.POCKET, field, -10);
        OilDeposits.Deposit dry = OilDeposits.putTestDeposit(helper.getLevel(), helper.absolutePos(emptyRelative),
                DepositKind.SEEP, field, -10);
        OilDeposits.get(helper.getLevel().getServer()).setExtracted(dry, field);

        // The pump rate is in mB per tick, as it is compared with the crude pumped over 20 ticks.
        int rate = ArcforgeConfig.PUMPJACK_RATE.getAsInt();
        helper.startSequence()
                .thenIdle(3) // let it form
                .thenExecute(guarded(release, () -> {
                    PumpjackBlockEntity formed = at(helper, controller, PumpjackBlockEntity.class);
                    helper.assertTrue(formed.isFormed(), "The pumpjack didn't form");
                    // Before any energy is given, the formed unit must report NO_POWER; both units
                    // are then filled to capacity.
                    helper.assertTrue(formed.getStatus() == MachineStatus.NO_POWER,
                            "Without FE it's " + formed.getStatus());
                    for (BlockPos unit : new BlockPos[]{controller, drained}) {
                        PumpjackBlockEntity powered = at(helper, unit, PumpjackBlockEntity.class);
                        powered.getEnergy().set(powered.getEnergy().getCapacityAsInt());
                    }
                }))
                .thenIdle(20)
                .thenExecute(guarded(release, () -> {
                    PumpjackBlockEntity rich = at(helper, controller, PumpjackBlockEntity.class);
                    helper.assertTrue(rich.getStatus() == MachineStatus.PUMPING,
                            "With FE it's " + rich.getStatus());
                    int pumped = rich.getCrude().getAmount();
                    // Twenty idle ticks must pump between 18 and 21 ticks' worth, leaving slack
                    // for step timing; at 10 mB/t that is 180 to 210 mB.
                    helper.assertTrue(pumped >= rate * 18 && pumped <= rate * 21,
                            "A full deposit gave " + pumped + " mB in 20 ticks");
                    long left = OilDeposits.get(helper.getLevel().getServer()).remaining(full);
                    // What sits in the crude tank must equal exactly what the deposit lost, so
                    // every mB pumped is drawn from the deposit one for one.
                    helper.assertTrue(left == field - pumped,
                            "The deposit has " + left + " mB left after " + pumped + " mB was pumped");

                    PumpjackBlockEntity empty = at(helper, drained, PumpjackBlockEntity.class);
                    // The trickle setting is divided by 20 ticks to get mB per tick: a setting of
                    // 10 gives 0.5 mB/t, which a drained deposit must pump at.
                    double trickle = ArcforgeConfig.PUMPJACK_TRICKLE.getAsInt() / 20.0;
                    helper.assertTrue(Math.abs(empty.getRate() - trickle) < 1.0E-6
                                    && empty.getCrude().getAmount() > 0,
                            "A drained deposit pumps " + empty.getRate() + " mB/t");

                    // Leave only 1000 mB in the full deposit.
                    OilDeposits.get(helper.getLevel().getServer()).setExtracted(full, field - 1_000L);
                }))
                .thenIdle(2)
                .thenExecute(guarded(release, () -> {
                    PumpjackBlockEntity meagre = at(helper, controller, PumpjackBlockEntity.class);
                    // The expected share is the minimum share plus the rest scaled by what
                    // remains; with a minimum of 0.1 and 1,000 of 2,000,000 mB left, that is 0.1 +
                    // 0.9 * 0.0005 = 0.10045. The check allows 1 mB/t of slack below rate * share
                    // and requires the rate to be under half.
                    double meagreShare = ArcforgeConfig.PUMPJACK_MIN_SHARE.getAsDouble()
                            + (1.0 - ArcforgeConfig.PUMPJACK_MIN_SHARE.getAsDouble()) * 1_000.0 / field;
                    helper.assertTrue(meagre.getRate() < rate * 0.5
                                    && meagre.getRate() >= rate * meagreShare - 1.0,
                            "Nearly dry it pumps " + meagre.getRate());

                    // Lift the Well Head off and the unit stands down.
                    helper.setBlock(richRelative, Blocks.AIR);
                }))
                .thenIdle(2)
                .thenExecute(guarded(release, () -> {
                    // Both deposits are cleared and the chunks released in this last step.
                    helper.assertTrue(!at(helper, controller, PumpjackBlockEntity.class).isFormed(),
                            "It stayed formed without its Well Head");
                    OilDeposits.clearTestDeposit(helper.getLevel(), helper.absolutePos(richRelative));
                    OilDeposits.clearTestDeposit(helper.getLevel(), helper.absolutePos(emptyRelative));
                    release.run();
                }))
                .thenSucceed();
    }



    // --- The fluid. --------------------------------------------------------------------------------

    /** Crude Oil has a bucket, Refinery Gas is a gas, and Kerosene, Diesel and Refinery Gas burn. */
    static void crudeOilFluids(GameTestHelper helper) {
        // The default bucket stack must be that bucket item, and the Crude Oil fluid must point
        // back to the same bucket.
        helper.assertTrue(ModItems.CRUDE_OIL_BUCKET.get().getDefaultInstance()
                        .is(ModItems.CRUDE_OIL_BUCKET.get())
                        && ModFluids.CRUDE_OIL.get().getBucket() == ModItems.CRUDE_OIL_BUCKET.get(),
                "Crude Oil has no bucket");
        helper.assertTrue(Gases.isGas(ModFluids.REFINERY_GAS.get()), "Refinery Gas isn't a gas");
        // Each of the three fuels must have a BurnerFuel entry; of() returns null for a fluid that
        // does not burn.
        for (Fluid fuel : new Fluid[]{ModFluids.KEROSENE.get(),
            ModFluids.DIESEL.get(), ModFluids.REFINERY_GAS.get()}) {
            helper.assertTrue(BurnerFuel.of(fuel) != null, fuel + " doesn't burn");
        }
        helper.succeed();
    }

}

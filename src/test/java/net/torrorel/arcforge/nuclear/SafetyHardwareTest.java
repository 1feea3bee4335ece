/*
 * Uses the containment and reactor safety blocks the way a player, automation or reactor would and
 * checks the effects on blocks, items, fluids, energy and messages. Player actions go through the
 * block state's use methods with a hit at the block's centre, automation through the block's fluid
 * or energy capability inside a committed transaction, and reactor-side calls go straight to the
 * block entity. Machines that act once a second are advanced with nextSecond, changed config
 * values are restored in finally blocks, and players are discarded after each test.
 */
package net.torrorel.arcforge.nuclear;

import static net.torrorel.arcforge.nuclear.NuclearSite.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.block.nuclear.AirlockBlock;
import net.torrorel.arcforge.block.nuclear.EquipmentHatchBlock;
import net.torrorel.arcforge.blockentity.nuclear.DecontaminationShowerBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.DrainTankBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.DryCaskBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.EccsAccumulatorBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.EccsPumpBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.FreezePlugBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.GeologicalRepositoryBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.SaltProcessingUnitBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.SpentFuelRackBlockEntity;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.item.nuclear.FuelRodItem;
import net.torrorel.arcforge.nuclear.safety.Containment;
import net.torrorel.arcforge.nuclear.safety.Contamination;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.registry.ModItems;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The containment airlock, the decontamination shower, the ECCS and the molten-salt auxiliaries, used as a player or reactor would. */
class SafetyHardwareTest {
    /**
     * Discards the test's players and ticks once, so the shared level holds none of them for the
     * next test.
     */
    @AfterEach
    void leave() {
        NuclearSite.leave();
    }

    /**
     * One water resource shared by the fluid-capability checks.
     */
    private static final FluidResource WATER = FluidResource.of(Fluids.WATER);

    /**
     * Every simulated click lands on the block's centre through its north face, with inside false.
     */
    private static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false);
    }

    /**
     * The empty-hand interaction, the path used for opening doors and hatches and for removing
     * things.
     */
    private static InteractionResult use(ServerPlayer player, BlockPos pos) {
        return LEVEL.getBlockState(pos).useWithoutItem(LEVEL, player, hit(pos));
    }

    /**
     * Runs only the held-item interaction; the empty-hand fallback the game would try next is not
     * called, so each test sees the item pass on its own.
     */
    private static InteractionResult useItem(ServerPlayer player, BlockPos pos) {
        return LEVEL.getBlockState(pos).useItemOn(player.getMainHandItem(), LEVEL, player, InteractionHand.MAIN_HAND, hit(pos));
    }

    private static Component last(List<Component> lines) {
        return lines.get(lines.size() - 1);
    }

    /**
     * Translation key of the newest overlay line; fails when that line isn't translatable or no
     * line was sent.
     */
    private static String key(List<Component> lines) {
        return ((TranslatableContents) last(lines).getContents()).getKey();
    }

    /**
     * Reads the door's OPEN property; a block without that property makes getValue throw.
     */
    private static boolean open(BlockPos pos) {
        return LEVEL.getBlockState(pos).getValue(DoorBlock.OPEN);
    }

    /**
     * Fluid capability looked up with no side.
     */
    private static ResourceHandler<FluidResource> fluids(BlockPos pos) {
        return LEVEL.getCapability(Capabilities.Fluid.BLOCK, pos, null);
    }

    /** Inserts (positive amount) or extracts (negative) in one committed transaction; returns how much moved. */
    private static int move(ResourceHandler<FluidResource> handler, FluidResource resource, int amount) {
        try (Transaction tx = Transaction.openRoot()) {
            int moved = amount > 0 ? handler.insert(resource, amount, tx) : handler.extract(resource, -amount, tx);
            // Committing keeps the change; closing a transaction that wasn't committed rolls the
            // move back.
            tx.commit();
            return moved;
        }
    }

    /** Runs to the end of the next whole second, when the once-a-second machines act. */
    private static void nextSecond() {
        // The single tick first means a call made on a multiple of 20 still advances a full
        // second: from game time 40 it goes to 41, then on to 60.
        tick(1);
        tickTo(20);
    }

    @Test
    void airlockDoorsInterlockSoTheContainmentStaysSealed() {
        // The inner door sits in the steel liner and the outer one in the concrete, one block
        // apart along z.
        BlockPos min = spot(0);
        containment(min);
        BlockPos inner = min.offset(3, 2, 5);
        BlockPos outer = min.offset(3, 2, 6);
        // Two blocks south of the outer door, outside the cube.
        ServerPlayer player = player("airlock-tester", outer.south(2));

        // Opening by the upper half opens the whole door; the closed outer door keeps the seal.
        assertEquals(InteractionResult.SUCCESS, use(player, inner.above()));
        assertTrue(open(inner) && open(inner.above()), "The inner door didn't open");
        // Scanned after each change, so the seal reflects the doors as they now stand.
        assertTrue(scan(min).sealed(), "One open door broke the seal: " + scan(min).status());

        // The outer door is refused while the inner one is open, and the player is told why.
        assertEquals(InteractionResult.FAIL, use(player, outer));
        assertFalse(open(outer), "The outer door opened while the inner one was open");
        assertEquals("message.arcforge.airlock.interlocked", key(player.getOverlayMessages()));

        // Both open (as no player can leave them) lets the air out; closing is never interlocked.
        door(outer, true);
        assertFalse(scan(min).sealed(), "Both doors open and still sealed");
        assertEquals(InteractionResult.SUCCESS, use(player, inner));
        assertFalse(open(inner), "Closing the inner door was interlocked");
        assertTrue(scan(min).sealed(), "Closing the inner door didn't seal it again");

        // An open airlock one block beyond the interlock reach doesn't hold this one shut.
        door(outer, false);
        // The same door state placed INTERLOCK + 1 blocks east, just past the interlock's reach.
        door(outer.east(AirlockBlock.INTERLOCK + 1), true);
        assertEquals(InteractionResult.SUCCESS, use(player, outer));
        assertTrue(open(outer), "A far airlock interlocked the outer door");
    }

    @Test
    void showerWashesThePlayerBelowAndWearsOutItsFilter() {
        // The shower sits three blocks above the floor, two above the player's feet.
        BlockPos floor = spot(1);
        set(floor, Blocks.STONE.defaultBlockState());
        BlockPos head = floor.above(3);
        set(head, ModBlocks.DECONTAMINATION_SHOWER.get().defaultBlockState());
        DecontaminationShowerBlockEntity shower = (DecontaminationShowerBlockEntity) LEVEL.getBlockEntity(head);
        ServerPlayer player = player("shower-tester", floor.above());
        // FILTER_USES is changed below, so its value is kept for the finally block.
        int uses = ArcforgeConfig.FILTER_USES.get();
        try {
            // A water bucket fills it and comes back empty; lava doesn't go in; automation can't drain it.
            player.getInventory().setItem(0, new ItemStack(Items.WATER_BUCKET));
            // One water bucket puts 1000 mB into the tank, checked further down.
            assertEquals(InteractionResult.SUCCESS, useItem(player, head));
            assertTrue(player.getInventory().contains(new ItemStack(Items.BUCKET)), "No empty bucket came back");
            player.getInventory().setItem(0, new ItemStack(Items.LAVA_BUCKET));
            // The result isn't checked; only the unchanged lava bucket in hand matters.
            useItem(player, head);
            assertTrue(player.getMainHandItem().is(Items.LAVA_BUCKET), "The lava bucket was emptied");
            assertEquals(1000, shower.getTank().getAmount());
            // Extraction through the capability must return 0 while the tank stays full.
            assertEquals(0, move(fluids(head), WATER, -500), "Automation drained the shower");

            // A filter from a stack of two is fitted, one left in hand.
            player.getInventory().setItem(0, new ItemStack(ModItems.HEPA_FILTER.get(), 2));
            useItem(player, head);
            // Both conditions together: a filter fitted and exactly one of the two left in hand.
            assertTrue(shower.hasGoodFilter() && player.getMainHandItem().getCount() == 1, "The filter wasn't fitted");

            Contamination.setSkin(player, 1.0);
            ItemStack rag = new ItemStack(Items.DIAMOND, 2);
            // The contaminated stack sits in slot 5, off the hotbar selection, so carried items
            // are washed as well as skin.
            Contamination.set(rag, 0.4);
            player.getInventory().setItem(5, rag);
            nextSecond();
            double share = ArcforgeConfig.SHOWER_RATE.getAsDouble();
            // One wash removes SHOWER_RATE of the contamination: a rate of 0.25 leaves 0.75.
            assertEquals(1.0 - share, Contamination.skin(player), 1e-3);
            // The stack loses the same share: 0.4 at rate 0.25 becomes 0.3.
            assertEquals(0.4 * (1.0 - share), Contamination.of(player.getInventory().getItem(5)), 1e-6);
            // Each wash draws SHOWER_WATER from the one bucket's worth.
            assertEquals(1000 - ArcforgeConfig.SHOWER_WATER.getAsInt(), shower.getTank().getAmount());
            assertTrue(shower.isRunning(), "The shower isn't running");

            // The wash that reaches the filter's uses spends it; a spent filter washes no more.
            ArcforgeConfig.FILTER_USES.set(2);
            nextSecond();
            assertTrue(shower.getFilter().is(ModItems.USED_HEPA_FILTER.get()), "The filter wasn't used up: " + shower.getFilter());
            double washed = Contamination.skin(player);
            // The limit-reaching wash still washes: two washes at rate 0.25 leave 0.5625.
            assertEquals((1.0 - share) * (1.0 - share), washed, 1e-3);
            nextSecond();
            // One more second with the spent filter must leave the skin as it was.
            assertEquals(washed, Contamination.skin(player), 1e-4, "A used filter still washes");
            assertFalse(shower.isRunning(), "A used filter still runs");

            // Sneaking with an empty hand takes the spent filter out.
            player.getInventory().setItem(0, ItemStack.EMPTY);
            // Sneaking plus an empty main hand is the removal gesture.
            player.setShiftKeyDown(true);
            assertEquals(InteractionResult.SUCCESS, use(player, head));
            assertTrue(shower.getFilter().isEmpty()
                    && player.getInventory().contains(new ItemStack(ModItems.USED_HEPA_FILTER.get())), "The filter wasn't handed back");
        } finally {
            ArcforgeConfig.FILTER_USES.set(uses);
        }
    }

    @Test
    void eccsAccumulatorAndPumpInjectWater() {
        // The accumulator is tried with lava, overfilled with water, refused a drain, then emptied
        // through discharge.
        BlockPos base = spot(2);
        set(base, ModBlocks.ECCS_ACCUMULATOR.get().defaultBlockState());
        EccsAccumulatorBlockEntity accumulator = (EccsAccumulatorBlockEntity) LEVEL.getBlockEntity(base);
        int capacity = ArcforgeConfig.ECCS_ACCUMULATOR_CAPACITY.getAsInt();
        int rate = ArcforgeConfig.ECCS_ACCUMULATOR_RATE.getAsInt();
        assertEquals(0, move(fluids(base), FluidResource.of(Fluids.LAVA), 1000), "The accumulator took lava");
        // capacity + 5000 is offered and exactly capacity is taken.
        assertEquals(capacity, move(fluids(base), WATER, capacity + 5000));
        assertEquals(0, move(fluids(base), WATER, -1000), "Automation drained the accumulator");
        // A demand under the rate is met in full.
        assertEquals(rate / 2, accumulator.discharge(rate / 2));
        // An unbounded demand returns the rate, not the remaining water.
        assertEquals(rate, accumulator.discharge(Integer.MAX_VALUE), "The discharge isn't capped at the rate");
        int total = capacity - rate / 2 - rate;
        // Drains until discharge returns 0; with capacity 10000 and rate 1000, the 8500 left after
        // 500 and 1000 go in eight full steps and one of 500.
        for (int got; (got = accumulator.discharge(Integer.MAX_VALUE)) > 0; ) total -= got;
        assertTrue(total == 0 && accumulator.getTank().getResource(0).isEmpty(), "An emptied accumulator still holds water");

        // The pump draws from a water tank beside it, never from the vessel, and only when powered.
        BlockPos pumpPos = base.east(3);
        // The source tank stands directly east of the pump.
        BlockPos source = pumpPos.east();
        set(pumpPos, ModBlocks.ECCS_PUMP.get().defaultBlockState());
        set(source, ModBlocks.CREATIVE_FLUID_TANK.get().defaultBlockState());
        // Puts water into the creative tank through its capability before any pumping.
        move(fluids(source), WATER, 1000);
        EccsPumpBlockEntity pump = (EccsPumpBlockEntity) LEVEL.getBlockEntity(pumpPos);
        int pumpRate = ArcforgeConfig.ECCS_PUMP_RATE.getAsInt();
        // Checked before any charge; the demand can't be met without energy.
        assertEquals(0, pump.pump(LEVEL, 1000, null, null), "An unpowered pump injected");
        // Enough FE for 200 pump calls, so the calls below aren't limited by energy.
        charge(pumpPos, ArcforgeConfig.ECCS_PUMP_ENERGY.getAsInt() * 200);
        int energy = pump.getEnergy().getAmountAsInt();
        // The source is passed as the vessel position, and a vessel is never a water source, so
        // nothing is drawn.
        assertEquals(0, pump.pump(LEVEL, 1000, source, null), "The pump drew from the vessel");
        assertFalse(pump.isRunning(), "A dry pump reports running");
        // A call that found no water still spends one call's energy.
        assertEquals(energy - ArcforgeConfig.ECCS_PUMP_ENERGY.getAsInt(), pump.getEnergy().getAmountAsInt());
        // A demand of four times the rate is capped at the rate.
        assertEquals(pumpRate, pump.pump(LEVEL, pumpRate * 4, null, null));
        assertTrue(pump.isRunning(), "An injecting pump isn't running");
        // A demand below the rate is met in full.
        assertEquals(pumpRate / 5, pump.pump(LEVEL, pumpRate / 5, null, null));

        // With no water beside it, a sealed containment's pool makes up the shortfall; a breached one doesn't.
        set(source, Blocks.AIR.defaultBlockState());
        BlockPos min = spot(3);
        containment(min);
        set(min.offset(2, 2, 2), Blocks.WATER.defaultBlockState());
        Containment sealed = scan(min);
        // The room at (2, 2, 2) now holds a water block, and the scan must see it as the pool of a
        // sealed containment.
        assertTrue(sealed.sealed() && sealed.poolBlocks() > 0, "No sealed pool: " + sealed.status());
        // No source beside the pump now, so the whole rate comes from the sealed pool.
        assertEquals(pumpRate, pump.pump(LEVEL, 1000, null, sealed));
        set(min.offset(0, 3, 3), Blocks.AIR.defaultBlockState());
        set(min.offset(1, 3, 3), Blocks.AIR.defaultBlockState());
        // The two blocks removed above open a hole through the concrete and the liner, so a fresh
        // scan no longer lets the pool feed the pump.
        assertEquals(0, pump.pump(LEVEL, 1000, null, scan(min)), "A breached containment's pool fed the pump");
    }

    @Test
    void saltProcessingTurnsFissionProductsIntoWasteAndTheDrainTankHoldsSalt() {
        // spot(4) is shared with other tests, each using its own offset south, and this one also
        // uses three blocks east.
        BlockPos pos = spot(4);
        set(pos, ModBlocks.SALT_PROCESSING_UNIT.get().defaultBlockState());
        SaltProcessingUnitBlockEntity unit = (SaltProcessingUnitBlockEntity) LEVEL.getBlockEntity(pos);
        double rate = ArcforgeConfig.SALT_PROCESSING_RATE.getAsDouble();
        int cost = ArcforgeConfig.SALT_PROCESSING_ENERGY.getAsInt();
        // Unpowered, the unit returns 0 even for a full unit's worth offered.
        assertEquals(0.0, unit.process(1.0), "An unpowered unit processed");
        // Energy for 400 runs, so energy doesn't cap the runs below.
        charge(pos, cost * 400);
        int energy = unit.getEnergy().getAmountAsInt();
        assertEquals(0.0, unit.process(0.0));
        // An offer of zero spends nothing.
        assertEquals(energy, unit.getEnergy().getAmountAsInt(), "Nothing offered still cost energy");

        // Offering 1.0 takes only SALT_PROCESSING_RATE.
        assertEquals(rate, unit.process(1.0), 1e-12, "The take isn't capped at the rate");
        // Whole millibuckets of waste for one full take: a rate of 0.05 at 1000 per unit gives 50
        // mB.
        int waste = (int) Math.round(rate * SaltProcessingUnitBlockEntity.WASTE_PER_UNIT);
        assertEquals(waste, unit.getWaste().getAmount());
        assertEquals(energy - cost, unit.getEnergy().getAmountAsInt());
        // Part-millibuckets carry over: 0.6 mB owed twice makes one.
        double trace = 0.6 / SaltProcessingUnitBlockEntity.WASTE_PER_UNIT;
        // 0.6 mB owed rounds to no whole millibucket yet; the second call makes it 1.2, so one is
        // added and 0.2 carries on.
        unit.process(trace);
        assertEquals(waste, unit.getWaste().getAmount());
        unit.process(trace);
        assertEquals(waste + 1, unit.getWaste().getAmount());

        // A nearly full tank takes what fits; a full one stops the unit without spending energy.
        unit.getWaste().set(0, FluidResource.of(ModFluids.HIGH_LEVEL_WASTE.get()), unit.getWaste().getCapacity() - 10);
        unit.process(1.0);
        assertEquals(unit.getWaste().getCapacity(), unit.getWaste().getAmount());
        energy = unit.getEnergy().getAmountAsInt();
        // Full, the unit processes nothing and its energy stays as it was.
        assertEquals(0.0, unit.process(1.0), "A full unit processed");
        assertEquals(energy, unit.getEnergy().getAmountAsInt());
        assertTrue(unit.radiationRate() > 0.0, "Stored waste doesn't radiate");

        FluidResource hlw = FluidResource.of(ModFluids.HIGH_LEVEL_WASTE.get());
        // Automation can't fill the waste tank but can drain all of it.
        assertEquals(0, move(fluids(pos), hlw, 1000), "Automation filled the waste tank");
        assertEquals(unit.getWaste().getCapacity(), move(fluids(pos), hlw, -unit.getWaste().getCapacity()));
        // With the waste gone, the unit must not radiate.
        assertEquals(0.0, unit.radiationRate(), "An empty unit radiates");

        // The drain tank takes salt from the reactor up to its capacity, lets automation drain it, and shields it.
        BlockPos drain = pos.east(3);
        set(drain, ModBlocks.DRAIN_TANK.get().defaultBlockState());
        DrainTankBlockEntity tank = (DrainTankBlockEntity) LEVEL.getBlockEntity(drain);
        FluidResource salt = FluidResource.of(ModFluids.FUEL_SALT.get());
        // From empty, 4000 of the salt goes in.
        assertEquals(4000, tank.fill(4000));
        // An offer of the full capacity only takes what is left.
        assertEquals(DrainTankBlockEntity.CAPACITY - 4000, tank.fill(DrainTankBlockEntity.CAPACITY));
        assertEquals(0, tank.fill(1));
        assertEquals(0, move(fluids(drain), salt, 1000), "Automation filled the drain tank");
        // Automation can take salt out, but not put it in.
        assertEquals(1000, move(fluids(drain), salt, -1000));
        // The expected rate is the bare rate of the remaining CAPACITY − 1000 mB, times the tank's
        // shielding factor.
        double bare = RadiationField.rate(salt.toStack(tank.getTank().getAmount()));
        assertEquals(bare * DrainTankBlockEntity.SHIELDING, tank.radiationRate(), bare * 1e-9);
    }

    @Test
    void freezePlugThawsWithoutPowerAndRefreezesOnlyAfterLongColdPower() {
        // Eight blocks south of the salt unit at the same spot.
        BlockPos pos = spot(4).south(8);
        set(pos, ModBlocks.FREEZE_PLUG.get().defaultBlockState());
        // Nobody watches it and it has no power: its own ticker thaws it after THAW_TICKS.
        tick(FreezePlugBlockEntity.THAW_TICKS - 1);
        // THAW_TICKS − 1 ticks isn't enough; the next single tick thaws it.
        assertFalse(((FreezePlugBlockEntity) LEVEL.getBlockEntity(pos)).isMelted(), "It thawed early");
        tick(1);
        // Looked up again after the change instead of reusing an earlier reference.
        FreezePlugBlockEntity plug = (FreezePlugBlockEntity) LEVEL.getBlockEntity(pos);
        assertTrue(plug.isMelted(), "It didn't thaw without power");

        // Powered from here on, as a refreeze needs power.
        charge(pos, 40_000);
        // 200 below the melt threshold, and the warm reading below is still 100 under it.
        double cold = ArcforgeConfig.FREEZE_PLUG_MELT.getAsDouble() - 200.0;
        for (int i = 0; i < FreezePlugBlockEntity.REFREEZE_TICKS - 1; i++) plug.watch(LEVEL, cold);
        // One warm reading restarts the count.
        plug.watch(LEVEL, cold + 100.0);
        // After the reset, REFREEZE_TICKS − 1 cold readings still fall one short.
        for (int i = 0; i < FreezePlugBlockEntity.REFREEZE_TICKS - 1; i++) plug.watch(LEVEL, cold);
        assertTrue(plug.isMelted(), "It refroze before a full run of cold powered ticks");
        // The last reading completes a full run and refreezes it; the block entity is fetched anew
        // afterwards.
        plug.watch(LEVEL, cold);
        plug = (FreezePlugBlockEntity) LEVEL.getBlockEntity(pos);
        assertFalse(plug.isMelted(), "It didn't refreeze");
        // melt() forces the thaw at once, with power and cold still present.
        plug.melt(LEVEL);
        assertTrue(((FreezePlugBlockEntity) LEVEL.getBlockEntity(pos)).isMelted(), "melt() didn't melt it");
    }

    @Test
    void equipmentHatchOpensAsOneAndOpensTheContainment() {
        // Offset so the cube sits inside the chunk, with the ring of chunks loaded below.
        BlockPos min = spot(10).offset(4, 0, 4);
        // The neighbour chunks are loaded so an escaping scan overruns rather than reaching unloaded ground.
        for (int i = 0; i < 9; i++) LEVEL.getChunk((min.getX() >> 4) + i % 3 - 1, (min.getZ() >> 4) + i / 3 - 1);
        containment(min);
        // A block in the cube's north wall; the player stands one block lower and two blocks
        // north, outside.
        BlockPos middle = min.offset(3, 3, 1);
        BlockState hatch = ModBlocks.EQUIPMENT_HATCH.get().defaultBlockState().setValue(EquipmentHatchBlock.FACING, Direction.NORTH);
        ServerPlayer player = player("hatch-tester", middle.offset(0, -1, -2));
        set(middle, hatch);
        // set() only places one state, so the placement hook is called as a player's placement
        // would, and the checks below expect nine parts afterwards.
        hatch.getBlock().setPlacedBy(LEVEL, middle, hatch, player, new ItemStack(ModBlocks.EQUIPMENT_HATCH.get()));
        // A closed hatch must keep the cube sealed.
        assertEquals(Containment.Status.SEALED, scan(min).status());

        // Part 0 is clicked, and all nine parts must open together.
        assertEquals(InteractionResult.SUCCESS, use(player, EquipmentHatchBlock.partPos(middle, Direction.NORTH, 0)));
        for (int part = 0; part < 9; part++) {
            BlockState state = LEVEL.getBlockState(EquipmentHatchBlock.partPos(middle, Direction.NORTH, part));
            assertTrue(state.is(ModBlocks.EQUIPMENT_HATCH.get()) && state.getValue(EquipmentHatchBlock.OPEN), "Part " + part + " is " + state);
        }
        assertEquals("message.arcforge.equipment_hatch.opened", key(player.getOverlayMessages()));
        assertEquals(Containment.Status.HATCH_OPEN, scan(min).status());
        // Clicking the middle part closes the whole hatch again.
        use(player, middle);
        assertEquals("message.arcforge.equipment_hatch.closed", key(player.getOverlayMessages()));
        assertEquals(Containment.Status.SEALED, scan(min).status());

        // Broken at a corner, all nine parts come down and only the middle drops the hatch.
        LEVEL.destroyBlock(EquipmentHatchBlock.partPos(middle, Direction.NORTH, 0), true, player);
        // Collects within two blocks of the middle; exactly one hatch item must appear.
        assertEquals(List.of(ModItems.EQUIPMENT_HATCH.get()), drops(middle, 2).stream().map(ItemStack::getItem).toList());
    }

    /** The stacks of the items lying within {@code reach} blocks of {@code pos}, taken out of the level. */
    private static List<ItemStack> drops(BlockPos pos, int reach) {
        List<ItemEntity> entities = LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(reach));
        entities.forEach(ItemEntity::discard);
        return entities.stream().map(ItemEntity::getItem).toList();
    }

    /**
     * A stack of two spent rods; discharged is the game time stamped on them, so the current time
     * makes them hot and a far earlier time makes them cooled.
     */
    private static ItemStack spentRod(long discharged) {
        ItemStack rod = new ItemStack(ModItems.FUEL_ROD.get(), 2);
        rod.set(ModDataComponents.FUEL_ROD.get(), FuelRod.fresh(3000).burnt(1.0f).withHeat(200.0, discharged));
        return rod;
    }

    @Test
    void dryCaskTakesOnlyCooledRodsFromAPlayerAndHandsThemBack() {
        BlockPos pos = spot(4).south(16);
        set(pos, ModBlocks.DRY_CASK.get().defaultBlockState());
        DryCaskBlockEntity cask = (DryCaskBlockEntity) LEVEL.getBlockEntity(pos);
        ServerPlayer player = player("cask-tester", pos.offset(0, 0, -2));
        // Discharged this tick, so the cask refuses them and both stay in hand.
        player.getInventory().setItem(0, spentRod(LEVEL.getGameTime()));
        useItem(player, pos);
        assertEquals("message.arcforge.dry_cask.too_hot", key(player.getOverlayMessages()));
        assertEquals(2, player.getMainHandItem().getCount(), "A hot rod was taken");

        // 100,000,000 ticks back is long cooled, so one rod of the two goes in.
        player.getInventory().setItem(0, spentRod(LEVEL.getGameTime() - 100_000_000L));
        useItem(player, pos);
        assertTrue(cask.count() == 1 && player.getMainHandItem().getCount() == 1, "A cooled rod wasn't loaded");
        player.getInventory().setItem(0, ItemStack.EMPTY);
        use(player, pos);
        assertEquals("message.arcforge.dry_cask.holds", key(player.getOverlayMessages()));
        // The message's two arguments, compared as Integers; the first is the one rod loaded.
        assertEquals(List.of(1, 7), List.of(((TranslatableContents) last(player.getOverlayMessages()).getContents()).getArgs()));
        // Sneaking with an empty hand takes the rod back into slot 0.
        player.setShiftKeyDown(true);
        use(player, pos);
        assertTrue(cask.count() == 0 && FuelRodItem.isFuelRod(player.getInventory().getItem(0)), "The rod didn't come back");
    }

    @Test
    void aBrokenDryCaskPlacedAgainKeepsItsRodsAndABlockWithoutTableDropsNothing() {
        BlockPos pos = spot(4).south(24);
        set(pos, ModBlocks.DRY_CASK.get().defaultBlockState());
        // Six cooled rods go in directly through the block entity.
        for (int i = 0; i < 6; i++) {
            ((DryCaskBlockEntity) LEVEL.getBlockEntity(pos)).insert(spentRod(LEVEL.getGameTime() - 100_000_000L), LEVEL.getGameTime());
        }
        ServerPlayer player = player("cask-mover", pos.south(2));
        LEVEL.destroyBlock(pos, true, player);
        // Breaking the cask must yield a single item.
        List<ItemStack> dropped = drops(pos, 1);
        assertEquals(1, dropped.size());
        ItemStack item = dropped.getFirst();
        // The hit targets the cask's old, now-empty position, so using the dropped item places the
        // cask back there.
        assertEquals(InteractionResult.SUCCESS, item.getItem().useOn(new UseOnContext(LEVEL, player, InteractionHand.MAIN_HAND, item, hit(pos))));
        assertEquals(6, ((DryCaskBlockEntity) LEVEL.getBlockEntity(pos)).count(), "The rods were lost");

        set(pos.east(), Blocks.STONE.defaultBlockState());
        LEVEL.destroyBlock(pos.east(), true, player);
        // Breaking plain stone here leaves no item entity.
        assertEquals(List.of(), drops(pos.east(), 1));
    }

    @Test
    void spentRodsStayHotForMinutesSoACaskRefusesThemAndADryRackCooksThem() {
        BlockPos cask = spot(20);
        BlockPos rack = cask.east(2);
        set(cask, ModBlocks.DRY_CASK.get().defaultBlockState());
        set(rack, ModBlocks.SPENT_FUEL_RACK.get().defaultBlockState());
        ServerPlayer player = player("rod-handler", cask.offset(0, 0, -2));
        // 1200 ticks is one minute at 20 ticks per second, and the cask still refuses the rod.
        player.getInventory().setItem(0, spentRod(LEVEL.getGameTime() - 1200));
        useItem(player, cask);
        assertEquals("message.arcforge.dry_cask.too_hot", key(player.getOverlayMessages()), "A rod a minute out of the core was cool");

        // Four fresh rods racked out of water heat the rack until their cladding fails.
        player.getInventory().setItem(0, spentRod(LEVEL.getGameTime()).copyWithCount(4));
        for (int i = 0; i < 4; i++) useItem(player, rack);
        NuclearSite.leave();
        // 2400 ticks is two minutes at 20 ticks per second.
        tick(2400);
        SpentFuelRackBlockEntity racked = (SpentFuelRackBlockEntity) LEVEL.getBlockEntity(rack);
        // All four must stay in the rack, which must be hotter than the cladding-failure
        // temperature, with every rod damaged.
        assertTrue(racked.count() == 4 && racked.getTemperature() > ArcforgeConfig.REACTOR_CLAD_FAILURE.getAsDouble()
                && racked.contents().stream().allMatch(rod -> FuelRod.of(rod).damaged()), "A dry rack at " + racked.getTemperature() + " °C");
    }

    @Test
    void aRepositoryOffSiteKeepsTheLogWaitingInItsSlotThroughASave() {
        BlockPos pos = spot(13);
        set(pos, ModBlocks.GEOLOGICAL_REPOSITORY.get().defaultBlockState());
        set(pos.east(3), ModBlocks.GEOLOGICAL_REPOSITORY.get().defaultBlockState());
        GeologicalRepositoryBlockEntity site = (GeologicalRepositoryBlockEntity) LEVEL.getBlockEntity(pos);
        GeologicalRepositoryBlockEntity copy = (GeologicalRepositoryBlockEntity) LEVEL.getBlockEntity(pos.east(3));
        site.getSlot().setStack(0, new ItemStack(ModItems.VITRIFIED_WASTE_LOG.get()));
        // A log placed in the slot is not counted as stored by a repository at this height.
        assertEquals(0, site.logs(), "A repository up here stored the log");
        // Only the block entity's custom data goes through the save and load, not the block
        // itself.
        copy.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, LEVEL.registryAccess(),
                site.saveCustomOnly(LEVEL.registryAccess())));
        assertTrue(copy.getSlot().getStack(0).is(ModItems.VITRIFIED_WASTE_LOG.get()), "The waiting log was lost");
    }

    @Test
    void aPickaxeHarvestsTheReactorCasingAndABrokenRackDropsItsRods() {
        BlockState casing = ModBlocks.REACTOR_CASING.get().defaultBlockState();
        assertTrue(new ItemStack(Items.IRON_PICKAXE).isCorrectToolForDrops(casing), "A pickaxe can't harvest the casing");
        assertFalse(ItemStack.EMPTY.isCorrectToolForDrops(casing), "A bare hand harvests the casing");

        BlockPos pos = spot(4).south(32);
        set(pos, ModBlocks.SPENT_FUEL_RACK.get().defaultBlockState());
        SpentFuelRackBlockEntity rack = (SpentFuelRackBlockEntity) LEVEL.getBlockEntity(pos);
        // Two stacks of two rods inserted one after the other.
        rack.insert(spentRod(LEVEL.getGameTime()));
        rack.insert(spentRod(LEVEL.getGameTime()));
        // Broken with drops and no entity as the cause.
        LEVEL.destroyBlock(pos, true);
        List<ItemStack> dropped = drops(pos, 1);
        // Counts dropped stacks that are fuel rods, not the items in those stacks.
        assertEquals(2, dropped.stream().filter(FuelRodItem::isFuelRod).count(), "The rack dropped " + dropped);
    }
}

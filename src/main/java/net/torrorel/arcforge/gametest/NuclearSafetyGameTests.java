package net.torrorel.arcforge.gametest;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.block.nuclear.CoriumBlock;
import net.torrorel.arcforge.block.nuclear.FalloutBlock;
import net.torrorel.arcforge.blockentity.nuclear.FreezePlugBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.GeologicalRepositoryBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.SpentFuelRackBlockEntity;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.nuclear.reactor.CoreLattice;
import net.torrorel.arcforge.nuclear.reactor.ReactorParams;
import net.torrorel.arcforge.nuclear.reactor.ReactorSim;
import net.torrorel.arcforge.nuclear.safety.Containment;
import net.torrorel.arcforge.nuclear.safety.Fallout;
import net.torrorel.arcforge.nuclear.safety.ReactorAlarm;
import net.torrorel.arcforge.nuclear.safety.ReactorExplosions;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.registry.ModItems;

/**
 * The safety systems and disasters: containment scans, explosion sizing, hydrogen ignition,
 * corium melting, alarm flags, decay, spent fuel storage, waste recipes, advanced cores,
 * the freeze plug and fallout layers.
 */
public final class NuclearSafetyGameTests {
    private NuclearSafetyGameTests() {}

    /** A 7-block cube of steel liner in concrete, air inside with stone at the centre, and an airlock in one wall. */
    private static void buildContainment(GameTestHelper h, BlockPos min) {
        for (int y = 0; y < 7; y++) {
            for (int z = 0; z < 7; z++) {
                for (int x = 0; x < 7; x++) {
                    // Layer is the distance to the nearest face: 0 is the concrete shell, 1 the
                    // steel liner, 2 and up the 3x3x3 room. For x=1, y=3, z=3 it is min(1, 5, 3,
                    // 3, 3, 3) = 1, a liner block.
                    int layer = Math.min(Math.min(x, 6 - x), Math.min(z, 6 - z));
                    layer = Math.min(layer, Math.min(y, 6 - y));
                    BlockPos pos = min.offset(x, y, z);
                    // The airlock in the +Z wall, two blocks tall.
                    if (x == 3 && z >= 5 && (y == 2 || y == 3)) {
                        if (z == 5) {
                            h.setBlock(pos, ModBlocks.AIRLOCK.get().defaultBlockState()
                                    .setValue(net.minecraft.world.level.block.DoorBlock.FACING, Direction.SOUTH)
                                    .setValue(net.minecraft.world.level.block.DoorBlock.HALF,
                                            y == 2 ? net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER
                                                    : net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER));
                        } else {
                            h.setBlock(pos, Blocks.AIR);
                        }
                        continue;
                    }
                    if (layer == 0) h.setBlock(pos, ModBlocks.CONTAINMENT_CONCRETE.get());
                    else if (layer == 1) h.setBlock(pos, ModBlocks.STEEL_LINER.get());
                    else h.setBlock(pos, (x == 3 && y == 3 && z == 3) ? Blocks.STONE : Blocks.AIR);
                }
            }
        }
    }

    private static net.torrorel.arcforge.nuclear.safety.Containment scan(GameTestHelper h, BlockPos min) {
        // The scan starts from the stone at the room's centre. absolutePos turns the test-relative
        // offset into level coordinates.
        BlockPos vessel = h.absolutePos(min.offset(3, 3, 3));
        net.torrorel.arcforge.nuclear.safety.Containment c =
                new net.torrorel.arcforge.nuclear.safety.Containment(vessel);
        c.scan(h.getLevel(), vessel, vessel, 500);
        return c;
    }

    /** A sealed chamber scans SEALED; a hole in the shell doesn't scan sealed. */
    static void containmentScan(GameTestHelper helper) {
        BlockPos min = new BlockPos(1, 1, 1);
        buildContainment(helper, min);
        Containment sealed = scan(helper, min);
        helper.assertTrue(sealed.status() == Containment.Status.SEALED,
                "Not sealed: " + sealed.status() + " at " + sealed.breach());
        // The room is 27 cells and the stone at its centre is not air, so 26.
        helper.assertTrue(sealed.airVolume() == 26,
                "Air volume " + sealed.airVolume());

        // Bare concrete in the air is not containment.
        helper.setBlock(min.offset(1, 3, 3), ModBlocks.CONTAINMENT_CONCRETE.get());
        Containment unlined = scan(helper, min);
        helper.assertTrue(unlined.status() == Containment.Status.UNLINED,
                "Bare concrete inside: " + unlined.status());
        helper.setBlock(min.offset(1, 3, 3), Blocks.AIR);

        // Punch a hole in the side wall: the scan must follow the air out through it.
        helper.setBlock(min.offset(0, 3, 3), Blocks.AIR);
        Containment open = scan(helper, min);
        helper.assertFalse(open.sealed(), "Sealed with a hole in the wall");
        // (2, 2, 2) is a room corner at layer 2, so it is air the chamber held while sealed.
        helper.assertFalse(open.contains(helper.absolutePos(min.offset(2, 2, 2))),
                "An open containment still holds its room");
        helper.succeed();
    }

    /** The explosions are sized from the rules, and they don't scale forever. */
    static void failures(GameTestHelper helper) {
        double small = ReactorExplosions.vesselRadius(1_000.0);
        double big = ReactorExplosions.vesselRadius(10_000_000.0);
        helper.assertTrue(big > small && small > 0.0,
                "Explosion radii " + small + ", " + big);
        // The cap is compared with a 1e-6 allowance for floating-point rounding.
        helper.assertTrue(ReactorExplosions.vesselRadius(1e30)
                <= ArcforgeConfig.EXPLOSION_MAX_RADIUS.getAsDouble() + 1e-6, "The cap didn't hold");
        helper.assertTrue(ReactorExplosions.hydrogenRadius(50_000.0)
                > ReactorExplosions.hydrogenRadius(5_000.0), "More hydrogen, no bigger bang");

        // Fire, lava and a lit furnace ignite hydrogen; stone doesn't.
        helper.assertTrue(Containment.ignites(Blocks.FIRE.defaultBlockState())
                && Containment.ignites(Blocks.LAVA.defaultBlockState()),
                "Fire or lava doesn't ignite hydrogen");
        // A furnace's default state is unlit, so LIT is set to true here.
        helper.assertTrue(Containment.ignites(Blocks.FURNACE.defaultBlockState()
                .setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT, true)),
                "A lit furnace doesn't");
        helper.assertFalse(Containment.ignites(Blocks.STONE.defaultBlockState()),
                "Stone ignites hydrogen");

        // The corium melt rules: soft blocks melt, the barriers don't.
        ServerLevel level = helper.getLevel();
        // canMelt is handed each state directly, and nothing is placed at pos in this test.
        BlockPos pos = helper.absolutePos(new BlockPos(1, 2, 1));
        helper.assertTrue(CoriumBlock.canMelt(level, pos, Blocks.STONE.defaultBlockState()),
                "Corium won't melt stone");
        for (BlockState resists : new BlockState[]{
                Blocks.OBSIDIAN.defaultBlockState(),
                ModBlocks.CONTAINMENT_CONCRETE.get().defaultBlockState(),
                ModBlocks.CORE_CATCHER.get().defaultBlockState(),
                ModBlocks.SOLIDIFIED_CORIUM.get().defaultBlockState()}) {
            helper.assertFalse(CoriumBlock.canMelt(level, pos, resists),
                    "Corium melts " + resists);
        }

        // The alarm bits round-trip and don't collide.
        int all = 0;
        for (ReactorAlarm alarm : ReactorAlarm.values()) {
            // Each bit must miss the union of all earlier bits. The OR then adds it to that union.
            helper.assertTrue((all & alarm.bit()) == 0, "Two alarms share a flag");
            all |= alarm.bit();
        }
        // Decoding the union must give back every alarm, one entry per value.
        helper.assertTrue(ReactorAlarm.of(all).size() == ReactorAlarm.values().length,
                "Flags don't round-trip");
        helper.assertFalse(ReactorAlarm.NO_CONTAINMENT.in(ReactorAlarm.klaxonMask()),
                "No containment sounds the klaxon");
        helper.succeed();
    }

    /** Fallout halves on its schedule; waste logs halve on theirs and their heat falls. */
    static void decay(GameTestHelper helper) {
        double days = ArcforgeConfig.FALLOUT_SHORT_HALF_LIFE.getAsDouble();
        Fallout.Ground ground = new Fallout.Ground(10.0f, 0.0f, 0L);
        // A day is 24,000 ticks, and the cast drops any fraction of a tick. Starting from 10, one
        // short half-life should leave about 5, within 0.2.
        double later = ground.at((long) (days * 24_000.0)).total();
        helper.assertTrue(Math.abs(later - 5.0) < 0.2,
                "Short-lived contamination after one half-life: " + later);

        // A waste log is the other clock, and its heat falls too.
        long halfLife = (long) (net.torrorel.arcforge.config.ArcforgeConfig.WASTE_LOG_HALF_LIFE
                .getAsDouble() * 24_000.0);
        // halfLife is in ticks by the same conversion, so 8 should decay to about 4, within 0.1.
        double log = net.torrorel.arcforge.nuclear.WasteLog.decayed(8.0, halfLife);
        helper.assertTrue(Math.abs(log - 4.0) < 0.1,
                "A waste log after one half-life: " + log);
        net.torrorel.arcforge.nuclear.WasteLog made =
                new net.torrorel.arcforge.nuclear.WasteLog(8.0f, 0L);
        // Three half-lives on, the heat must be below its value at tick 0.
        helper.assertTrue(made.heatAt(halfLife * 3) < made.heatAt(0L),
                "A waste log's heat doesn't fall");
        helper.succeed();
    }

    /** A fully burnt fuel rod with the given heat, discharged at the given tick. */
    private static ItemStack spentRod(double heat, long discharged) {
        ItemStack stack = new ItemStack(ModItems.FUEL_ROD.get());
        // A burnt fraction of 1.0 makes the rod fully spent. Heat and discharge tick come from the
        // caller.
        stack.set(ModDataComponents.FUEL_ROD.get(),
                net.torrorel.arcforge.nuclear.FuelRod.fresh(3000).burnt(1.0f).withHeat(heat, discharged));
        return stack;
    }

    /**
     * Wet storage: a rack reads the depth of the water over it and holds four rods.
     * Dry casks take only cooled rods, and a repository near the surface is not a valid site.
     */
    static void spentFuel(GameTestHelper helper) {
        BlockState wet = ModBlocks.SPENT_FUEL_RACK.get().defaultBlockState()
                .setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.WATERLOGGED, true);
        // A rack with four of water over it, one with two, and a dry one.
        helper.setBlock(new BlockPos(1, 1, 1), wet);
        // The waterlogged rack plus three water blocks gives this column four cells of water. The
        // rack at x=3 has two. The one at x=5 is not waterlogged and has none. The first two
        // asserts hold only while POOL_DEPTH is above the shallow rack's reading and at or below
        // the deep one's.
        for (int y = 2; y <= 4; y++) helper.setBlock(new BlockPos(1, y, 1), Blocks.WATER);
        helper.setBlock(new BlockPos(3, 1, 1), wet);
        helper.setBlock(new BlockPos(3, 2, 1), Blocks.WATER);
        helper.setBlock(new BlockPos(5, 1, 1), ModBlocks.SPENT_FUEL_RACK.get().defaultBlockState());

        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        int need = net.torrorel.arcforge.config.ArcforgeConfig.POOL_DEPTH.getAsInt();
        BlockPos deep = helper.absolutePos(new BlockPos(1, 1, 1));
        BlockPos shallow = helper.absolutePos(new BlockPos(3, 1, 1));
        helper.assertTrue(SpentFuelRackBlockEntity.waterDepth(level, deep, level.getBlockState(deep)) >= need,
                "The deep rack isn't deep enough");
        helper.assertTrue(SpentFuelRackBlockEntity.waterDepth(level, shallow, level.getBlockState(shallow)) < need,
                "The shallow rack counts as deep");
        BlockPos dry = helper.absolutePos(new BlockPos(5, 1, 1));
        helper.assertTrue(SpentFuelRackBlockEntity.waterDepth(level, dry, level.getBlockState(dry)) == 0,
                "A dry rack has water");

        // A rack takes four rods and not a fifth, and no stone.
        SpentFuelRackBlockEntity rack = helper.getBlockEntity(
                new BlockPos(1, 1, 1), SpentFuelRackBlockEntity.class);
        long now = level.getGameTime();
        for (int i = 0; i < 4; i++) {
            helper.assertTrue(rack.insert(spentRod(200.0, now)), "The rack refused rod " + i);
        }
        // The four rods above fill the rack, so this refusal tests capacity and not the item.
        helper.assertFalse(rack.insert(spentRod(200.0, now)), "The rack took a fifth rod");
        helper.assertFalse(rack.insert(new ItemStack(Items.STONE)), "The rack took stone");

        // Dry casks are for cooled rods only.
        helper.assertFalse(net.torrorel.arcforge.blockentity.nuclear.DryCaskBlockEntity.accepts(
                spentRod(200.0, now), now), "A Dry Cask takes a hot rod");
        // This rod was discharged 100,000,000 ticks back, about 4,167 days at 24,000 ticks a day.
        // The one above was discharged this tick.
        helper.assertTrue(net.torrorel.arcforge.blockentity.nuclear.DryCaskBlockEntity.accepts(
                spentRod(200.0, now - 100_000_000L), now), "A Dry Cask refuses a cooled rod");

        // A repository up here is not a valid site.
        helper.assertFalse(GeologicalRepositoryBlockEntity.isValidSite(level,
                helper.absolutePos(new BlockPos(1, 1, 3))),
                "A repository up here counts as a safe site");
        helper.succeed();
    }

    /**
     * Reprocessing routes: uranium and MOX rods go through PUREX, a thorium blanket rod
     * through THOREX; filters compact and high-level waste vitrifies.
     */
    static void wasteRecipes(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        // A uranium rod goes through PUREX, not THOREX.
        ItemStack uranium = spentRod(0.0, 0L);
        // The rod has zero heat and a discharge tick of 0; only the route matters here.
        helper.assertTrue(net.torrorel.arcforge.recipe.MachineRecipes.reprocessing(
                level, uranium, net.torrorel.arcforge.recipe.ReprocessingRecipe.Mode.PUREX).isPresent(),
                "No PUREX recipe for a uranium rod");
        helper.assertTrue(net.torrorel.arcforge.recipe.MachineRecipes.reprocessing(
                level, uranium, net.torrorel.arcforge.recipe.ReprocessingRecipe.Mode.THOREX).isEmpty(),
                "THOREX takes a uranium rod");

        // A MOX rod goes through PUREX.
        ItemStack mox = new ItemStack(ModItems.MOX_FUEL_ROD.get());
        helper.assertTrue(net.torrorel.arcforge.recipe.MachineRecipes.reprocessing(
                level, mox, net.torrorel.arcforge.recipe.ReprocessingRecipe.Mode.PUREX).isPresent(),
                "No PUREX recipe for a MOX rod");

        // A thorium blanket rod goes through THOREX, giving U-233, and not through PUREX.
        ItemStack blanket = new ItemStack(ModItems.THORIUM_BLANKET_ROD.get());
        var thorex = net.torrorel.arcforge.recipe.MachineRecipes.reprocessing(
                level, blanket, net.torrorel.arcforge.recipe.ReprocessingRecipe.Mode.THOREX);
        helper.assertTrue(thorex.isPresent(), "No THOREX recipe for a blanket rod");
        helper.assertTrue(thorex.get().value().fissile().create().is(ModItems.URANIUM_233_OXIDE.get()),
                "THOREX doesn't give U-233");
        helper.assertTrue(net.torrorel.arcforge.recipe.MachineRecipes.reprocessing(
                level, blanket, net.torrorel.arcforge.recipe.ReprocessingRecipe.Mode.PUREX).isEmpty(),
                "PUREX takes a blanket rod");

        // The rest of the cycle resolves: filters compact, waste vitrifies.
        helper.assertTrue(net.torrorel.arcforge.recipe.MachineRecipes.compacting(level,
                new ItemStack(ModItems.USED_HEPA_FILTER.get(), 4)).isPresent(),
                "Used filters don't compact");
        helper.assertTrue(net.torrorel.arcforge.recipe.MachineRecipes.vitrifying(level,
                net.neoforged.neoforge.transfer.fluid.FluidResource.of(ModFluids.HIGH_LEVEL_WASTE.get()),
                new ItemStack(Items.GLASS, 4)).isPresent(), "Waste doesn't vitrify");
        helper.succeed();
    }

    // --- Advanced cores ---------------------------------------------------------------------

    /**
     * One core of 'S' steel, 'G' graphite, 'F' fuel and 'A' a control slot, one row per z,
     * repeated in y.
     */
    private static ReactorSim core(String[] rows, double enrichment,
                                   CoreLattice.Coolant coolant, boolean salt) {
        // Every row must be as long as rows[0] or charAt throws, and an empty array fails on
        // rows[0]. Any other character leaves the cell as the lattice made it.
        int nz = rows.length;
        int nx = rows[0].length();
        int ny = 7;
        CoreLattice lattice = new CoreLattice(nx, ny, nz);
        lattice.saltCore = salt;
        for (int y = 0; y < ny; y++) {
            for (int z = 0; z < nz; z++) {
                for (int x = 0; x < nx; x++) {
                    int i = lattice.index(x, y, z);
                    switch (rows[z].charAt(x)) {
                        case 'S' -> lattice.set(i, CoreLattice.Cell.STEEL, -1);
                        case 'G' -> lattice.set(i, CoreLattice.Cell.GRAPHITE, -1);
                        case 'F' -> lattice.set(i, CoreLattice.Cell.FUEL, -1);
                        case 'A' -> lattice.set(i, CoreLattice.Cell.CONTROL, 0);
                        default -> { }
                    }
                }
            }
        }
        ReactorSim sim = new ReactorSim(ReactorParams.defaults(), lattice);
        // A salt core's assemblies are all one melt: one rod object stands for the channels.
        ReactorSim.Rod shared = new ReactorSim.Rod(enrichment);
        shared.thorium = salt;
        for (int cell : sim.fuelCells()) {
            sim.setRod(cell, salt ? shared : new ReactorSim.Rod(enrichment));
        }
        sim.coolantType = coolant;
        sim.mode = ReactorSim.Mode.PRESSURIZED;
        // Coolant is full, and insertion and target are both zero. The first tick therefore sees
        // the core with every control slot out and no travel pending.
        sim.coolant = sim.coolantCapacity;
        Arrays.fill(sim.insertion, 0.0);
        Arrays.fill(sim.target, 0.0);
        return sim;
    }

    /** Drive every control slot fully in and wait out the travel. */
    private static void rodsIn(ReactorSim sim) {
        // Both arrays are set, so the slots start fully in and have no target to move away to.
        Arrays.fill(sim.insertion, 1.0);
        Arrays.fill(sim.target, 1.0);
        // k and the coefficients are read only after a tick. These ticks also bring them up to
        // date for the rods-in state.
        for (int t = 0; t < 21; t++) sim.tick(1e9, 0.0);
    }

    /**
     * A lead-bismuth cooled fast core goes critical at high enrichment and is still
     * damped: rods in, it stops. A molten-salt core does the same at low enrichment.
     */
    static void advancedCores(GameTestHelper helper) {
        // Per layer this lattice holds 21 fuel cells and 4 control slots: 147 fuel cells over the
        // 7 layers.
        final String[] fast = {
            "SSSSSSS",  // z0  reflector
            "SFFFFFS",  // z1
            "SFFAFFS",  // z2  one control slot in the middle
            "SFAFAFS",  // z3  two, off the centre line
            "SFFAFFS",  // z4
            "SFFFFFS",  // z5
            "SSSSSSS"}; // z6
        // 0.18 is 18% enrichment. The same lattice at 0.05 below must stay under k = 0.9.
        ReactorSim lbe = core(fast, 0.18, CoreLattice.Coolant.LEAD_BISMUTH, false);
        lbe.tick(1e9, 0.0);
        helper.assertTrue(lbe.k > 1.0, "An 18% fast core isn't critical: " + lbe.k);
        helper.assertTrue(lbe.dopplerCoefficient < 0.0, "The fast core's Doppler isn't negative");
        rodsIn(lbe);
        helper.assertTrue(lbe.k < 1.0, "The fast core's rods don't shut it down: " + lbe.k);

        // At 5% enrichment the same fast core stays well short of critical.
        ReactorSim poor = core(fast, 0.05, CoreLattice.Coolant.LEAD_BISMUTH, false);
        poor.tick(1e9, 0.0);
        helper.assertTrue(poor.k < 0.9,
                "A 5% fast core is critical: " + poor.k);

        // A graphite-moderated molten-salt core with thorium in its salt: its feedback is
        // negative and its rods shut it down.
        final String[] msr = {
            "GGGGGGG",
            "GFGAGFG",
            "GGFGFGG",
            "GAGAGAG",
            "GGFGFGG",
            "GFGAGFG",
            "GGGGGGG"};
        // Per layer this lattice holds 8 fuel cells and 5 control slots: 56 fuel cells in all,
        // sharing one rod through core().
        ReactorSim salt = core(msr, 0.03, CoreLattice.Coolant.FUEL_SALT, true);
        salt.tick(1e9, 0.0);
        helper.assertTrue(salt.k > 1.0, "A 3% salt core isn't critical: " + salt.k);
        helper.assertTrue(salt.voidCoefficient < 0.0 && salt.dopplerCoefficient < 0.0,
                "The salt core's feedback isn't negative");
        rodsIn(salt);
        helper.assertTrue(salt.k < 1.0, "The salt core's rods don't shut it down: " + salt.k);

        // At 1% enrichment the salt core isn't critical.
        ReactorSim lean = core(msr, 0.01, CoreLattice.Coolant.FUEL_SALT, true);
        lean.tick(1e9, 0.0);
        helper.assertTrue(lean.k < 1.0, "A 1% salt core is critical: " + lean.k);
        helper.succeed();
    }

    // --- Equipment --------------------------------------------------------------------------

    /** A powered freeze plug holds at 650 °C and melts past its configured melt point. */
    static void freezePlug(GameTestHelper helper) {
        BlockPos pos = new BlockPos(1, 1, 1);
        helper.setBlock(pos, ModBlocks.FREEZE_PLUG.get());
        FreezePlugBlockEntity plug = helper.getBlockEntity(pos,
                FreezePlugBlockEntity.class);
        // The plug is charged first so it is powered while it watches. The configured melt point
        // must lie above 650 °C for the first assert to hold.
        CrushingGameTests.charge(plug.getEnergy(), 10_000);
        plug.watch(helper.getLevel(), 650.0);
        helper.assertFalse(plug.isMelted(), "It melted at 650 °C");
        // 50 degrees past the configured melt point.
        plug.watch(helper.getLevel(), ArcforgeConfig.FREEZE_PLUG_MELT.getAsDouble() + 50.0);
        // This looks up the block entity at the position again instead of using the held
        // reference.
        helper.assertTrue(((FreezePlugBlockEntity) helper.getBlockEntity(pos,
                FreezePlugBlockEntity.class)).isMelted(), "It didn't melt when the salt overheated");
        helper.succeed();
    }

    /**
     * Fallout piles in layers, and a partial stack is not a full block: it collides a layer
     * lower, and only a full one supports the next.
     */
    static void falloutLayers(GameTestHelper helper) {
        BlockPos floor = new BlockPos(1, 1, 1);
        helper.setBlock(floor, Blocks.STONE);
        BlockState three = ModBlocks.FALLOUT.get().defaultBlockState()
                .setValue(FalloutBlock.LAYERS, 3);
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        BlockPos above = helper.absolutePos(floor.above());

        helper.assertTrue(three.canSurvive(level, above), "Fallout won't lie on stone");
        helper.setBlock(floor.above(), three);
        // Three layers fill only part of a block, so nothing may lie on top.
        helper.assertFalse(three.canSurvive(level, above.above()),
                "Fallout lies on a partial layer");
        // Collision is a layer lower than the shape it is drawn at.
        helper.assertTrue(three.getShape(level, above).max(net.minecraft.core.Direction.Axis.Y)
                > three.getCollisionShape(level, above).max(net.minecraft.core.Direction.Axis.Y),
                "Its collision isn't a layer lower");
        // A full block of fallout supports the next layer.
        helper.setBlock(floor.above(), three.setValue(FalloutBlock.LAYERS, 8));
        // The three-layer state is now tested against the spot above a full block of eight layers.
        helper.assertTrue(three.canSurvive(level, above.above()),
                "Fallout won't lie on a full block of itself");
        helper.succeed();
    }
}

package net.torrorel.arcforge.gametest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.block.multiblock.VesselControllerBlock;
import net.torrorel.arcforge.block.multiblock.VesselPart;
import net.torrorel.arcforge.blockentity.multiblock.FissionReactorBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.HeavyWaterTowerBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.SteamGeneratorBlockEntity;
import net.torrorel.arcforge.menu.multiblock.FissionReactorMenu;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.nuclear.Enrichment;
import net.torrorel.arcforge.nuclear.FuelRod;
import net.torrorel.arcforge.nuclear.RadiationField;
import net.torrorel.arcforge.nuclear.ReactorSteam;
import net.torrorel.arcforge.nuclear.reactor.CoreLattice;
import net.torrorel.arcforge.nuclear.reactor.ReactorParams;
import net.torrorel.arcforge.nuclear.reactor.ReactorSim;
import net.torrorel.arcforge.recipe.MachineRecipes;
import net.torrorel.arcforge.recipe.SinteringRecipe;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.steam.FissionReactorMesh;
import net.torrorel.arcforge.steam.SteamGrade;

/**
 * Reactor tests: the physics, then the blocks that carry it.
 *
 * <p><b>Physics first.</b> These tests drive the model (not the block) and check the numbers — the
 * rods-out <i>k</i>, the reactivity coefficients, the shutdown margin, xenon and the decay heat behind
 * a SCRAM.</p>
 *
 * <p><b>Then the blocks:</b> fresh and spent rods, the fabrication line, the reactor vessel forming and
 * dissolving, its menu buttons, the steam generator, the heavy water tower, contaminated steam and the
 * reactor's model.</p>
 */
public final class FissionGameTests {

    private FissionGameTests() {
    }

    /**
     * A water-moderated lattice: fuel channels ('F'), control-rod channels in bank 0 ('A') and bank 1
     * ('B'), water elsewhere.
     */
    private static final String[] PWR = {"F.F.F", ".FAF.", "F.FBF", ".FAF.", "F.F.F"};

    /** The same core with graphite ('G') between the channels. */
    private static final String[] GRAPHITE = {"FGFGF", "GFAFG", "FGBGF", "GFAFG", "FGFGF"};

    /**
     * Builds a core seven layers tall from the plan's rows, every fuel cell holding a fresh rod of the
     * given enrichment, cooled by light water and full of coolant.
     */
    static ReactorSim core(String[] plan, double enrichment, ReactorSim.Mode mode) {
        // Plan rows run along z and characters along x. Every row must be as long as the first, or
        // charAt throws.
        int d = plan.length;
        int w = plan[0].length();
        // Each of the seven layers repeats the same plan.
        int h = 7;

        CoreLattice lattice = new CoreLattice(w, h, d);
        for (int y = 0; y < h; y++) {
            for (int z = 0; z < d; z++) {
                for (int x = 0; x < w; x++) {
                    int flat = lattice.index(x, y, z);
                    switch (plan[z].charAt(x)) {
                        // Non-control cells take -1. Control cells carry their bank number, 0 for
                        // 'A' and 1 for 'B'.
                        case 'F' -> lattice.set(flat, CoreLattice.Cell.FUEL, -1);
                        case 'G' -> lattice.set(flat, CoreLattice.Cell.GRAPHITE, -1);
                        case 'A' -> lattice.set(flat, CoreLattice.Cell.CONTROL, 0);
                        case 'B' -> lattice.set(flat, CoreLattice.Cell.CONTROL, 1);
                        // '.' and any other character leave the cell as the lattice was made,
                        // which is water per the plan's description.
                        default -> { }
                    }
                }
            }
        }

        ReactorSim sim = new ReactorSim(ReactorParams.defaults(), lattice);
        // Rods can only be fitted once the sim exists, since it is the sim that lists the fuel
        // cells.
        for (int channel : sim.fuelCells()) {
            sim.setRod(channel, new ReactorSim.Rod(enrichment));
        }
        sim.coolantType = CoreLattice.Coolant.LIGHT_WATER;
        sim.mode = mode;
        // Starts full, so the first tick sees no voids from missing coolant.
        sim.coolant = sim.coolantCapacity;
        return sim;
    }

    private static void banks(ReactorSim sim, double insertion) {
        // Insertion and target are set together so the banks don't travel while the core runs.
        java.util.Arrays.fill(sim.insertion, insertion);
        java.util.Arrays.fill(sim.target, insertion);
    }

    /**
     * Steps the model the given number of ticks, returning the hot leg and the steam made to the
     * coolant each tick.
     */
    private static void run(ReactorSim sim, int twentiethsOfASecond) {
        for (int i = 0; i < twentiethsOfASecond; i++) {
            sim.tick(1.0e9, 1.0e9);
            // Returns the hot leg and the steam made this tick to the coolant, capped at capacity.
            // This keeps the inventory near full, so long runs don't boil the core dry.
            sim.coolant = Math.min(sim.coolantCapacity, sim.coolant + sim.hotLeg + sim.steamMade);
        }
    }

    /** The bank insertion at which the core is just critical, found by bisection. */
    private static double critical(String[] plan, double enrichment) {
        // Bisection over the whole insertion range, 0 meaning all rods out and 1 meaning all in.
        // Twelve halvings leave a bracket 1/4096 wide, about 0.00024. The search relies on k
        // falling steadily as insertion rises.
        double below = 0.0;
        double above = 1.0;
        for (int i = 0; i < 12; i++) {
            double mid = (below + above) / 2.0;
            // Each probe is a fresh core stepped once, so no xenon or power carries over from one
            // probe to the next.
            ReactorSim probe = core(plan, enrichment, ReactorSim.Mode.PRESSURIZED);
            banks(probe, mid);
            run(probe, 1);
            // Still supercritical at this insertion, so criticality lies deeper and the lower
            // bound moves up.
            if (probe.k > 1.0) {
                below = mid;
            }
            else {
                above = mid;
            }
        }
        return (below + above) / 2.0;
    }

    /** A slow proportional hold of the banks at whatever position keeps {@code power} at {@code setPoint}. */
    private static void hold(ReactorSim sim, double setPoint) {
        // Turns the power error into a reactivity demand. With power 0.12 against a set point of
        // 0.15 it asks for 0.0003 × (1 − 0.8) = 0.00006; at the set point it asks for zero. The
        // set point must not be zero.
        double rhoNeeded = HOLD_REACTIVITY * (1.0 - sim.power / setPoint);
        // Moves every bank's target from bank 0's present insertion by 0.02 times the reactivity
        // shortfall, clamped to 0..1. When rho is below the demand the target falls, so the rods
        // come out. The small gain keeps each correction slight, so the hold has to run every
        // tick.
        Arrays.fill(sim.target, Math.max(0.0, Math.min(1.0, sim.insertion[0] - 0.02 * (rhoNeeded - sim.rho))));
    }

    private static final double HOLD_REACTIVITY = 0.0003;

    /**
     * The water-moderated core must come out supercritical with the rods out, with negative Doppler and
     * void coefficients, and shut down with them in. The graphite core's void coefficient must come out
     * positive. Spent fuel must be weaker than fresh, and after a SCRAM from a held power xenon must
     * build while the decay heat fades.
     */
    static void reactorPhysics(GameTestHelper helper) {
        // ---- The PWR, rods out.
        ReactorSim sim = core(PWR, 0.03, ReactorSim.Mode.PRESSURIZED);
        // One tick with every bank fully out is enough to read k and the coefficients.
        banks(sim, 0.0);
        run(sim, 1);

        double kRodsOut = sim.k;
        // A fresh 3% core, rods out, must land between 1.03 and 1.2.
        helper.assertTrue(kRodsOut > 1.03 && kRodsOut < 1.2, "Rods out k " + kRodsOut);
        helper.assertTrue(sim.dopplerCoefficient < 0.0, "Doppler isn't negative: " + sim.dopplerCoefficient);
        helper.assertTrue(sim.voidCoefficient < 0.0,
                "A water-moderated core's void coefficient isn't negative: " + sim.voidCoefficient);

        // ---- Rods in: sub-critical and shut down.
        banks(sim, 1.0);
        run(sim, 21);
        helper.assertTrue(sim.k < 0.95, "Rods in k " + sim.k);
        helper.assertTrue(sim.isShutDown(), "Not shut down with every rod in");

        // ---- The graphite core's void coefficient must be positive.
        ReactorSim rbmk = core(GRAPHITE, 0.03, ReactorSim.Mode.BOILING);
        banks(rbmk, 0.0);
        run(rbmk, 1);
        helper.assertTrue(rbmk.voidCoefficient > 0.0,
                "A graphite core's void coefficient isn't positive: " + rbmk.voidCoefficient);

        // ---- Burnt fuel: the same core with the rods spent must be weaker.
        ReactorSim spent = core(PWR, 0.03, ReactorSim.Mode.PRESSURIZED);
        for (int channel : spent.fuelCells()) {
            ReactorSim.Rod rod = spent.rod(channel);
            // Burnup and fission products go to 0.6 and enrichment is halved. Together they must
            // cost more than 0.1 in k.
            rod.burnup = 0.6;
            rod.fissionProducts = 0.6;
            rod.enrichment *= 0.5;
        }
        banks(spent, 0.0);
        run(spent, 1);
        helper.assertTrue(spent.k < kRodsOut - 0.1,
                "Burnt fuel k " + spent.k + " against fresh " + kRodsOut);

        // ---- Hold power, then SCRAM: xenon must build afterwards, the decay heat must fade but stay
        // above zero, and the reactor must stay shut down.
        ReactorSim cycling = core(PWR, 0.03, ReactorSim.Mode.PRESSURIZED);
        cycling.trips.shortPeriod = false; // the hold moves the banks itself
        // Power has to be set before the precursors are settled. Settling first would balance them
        // to a different power, and the hold would begin with a transient.
        cycling.power = 0.15;
        cycling.settlePrecursors();

        // Starting the banks at the critical insertion gives the slow hold a near-balanced core to
        // trim.
        banks(cycling, critical(PWR, 0.03));
        // 3600 ticks is 180 seconds at twenty ticks a second. The hold runs after every tick.
        for (int i = 0; i < 3600; i++) {
            run(cycling, 1);
            hold(cycling, 0.15);
        }
        // Over 0.01 shows the hold kept the core producing and didn't drift it to zero.
        helper.assertTrue(!cycling.scrammed && cycling.power > 0.01,
                "It didn't hold power: " + cycling.power + ", " + cycling.trip);

        cycling.scram(ReactorSim.Trip.MANUAL);
        // The xenon and decay heat baseline is taken 20 ticks after the trip. Both are then
        // compared after a further 3600 ticks.
        run(cycling, 20);
        double xenonAtTrip = cycling.meanXenon;
        double peakDecay = cycling.decayPower;
        helper.assertTrue(peakDecay > 0.0, "No decay heat after the SCRAM");
        run(cycling, 3600);
        helper.assertTrue(cycling.meanXenon > xenonAtTrip,
                "Xenon didn't build after the SCRAM: " + xenonAtTrip + " then " + cycling.meanXenon);
        helper.assertTrue(cycling.decayPower < peakDecay && cycling.decayPower > 0.0,
                "Decay heat didn't fade: " + peakDecay + " then " + cycling.decayPower);
        helper.assertTrue(cycling.isShutDown(), "Not shut down after the SCRAM");

        helper.succeed();
    }

    // ---------------------------------------------------------------------------------------------
    // Fuel
    // ---------------------------------------------------------------------------------------------

    static void fuelRods(GameTestHelper helper) {
        FuelRod fresh = FuelRod.fresh(5000);
        helper.assertTrue(fresh.isFresh() && !fresh.isSpent() && fresh.enrichment() == 5000,
                "A fresh rod is wrong: " + fresh);
        // 90000 pcm is asked for, but the rod must be capped at 20000 pcm, that is 20%.
        helper.assertTrue(FuelRod.fresh(90000).enrichment() <= 20000, "A rod went over 20%");

        FuelRod spent = fresh.burnt(1.0F);
        // A fully burnt rod must read over a hundred times the fresh rod's dose rate.
        helper.assertTrue(spent.isSpent() && spent.doseRate() > fresh.doseRate() * 100.0,
                "Spent " + spent.doseRate() + " against fresh " + fresh.doseRate());

        // The radiation field reads the spent rod higher.
        ItemStack rod = new ItemStack(ModItems.FUEL_ROD.get());
        rod.set(ModDataComponents.FUEL_ROD.get(), spent);
        helper.assertTrue(RadiationField.rate(rod) > RadiationField.rate(fresh(5000)),
                "A spent rod isn't the stronger source");
        helper.succeed();
    }

    private static ItemStack fresh(int pcm) {
        ItemStack rod = new ItemStack(ModItems.FUEL_ROD.get());
        rod.set(ModDataComponents.FUEL_ROD.get(), FuelRod.fresh(pcm));
        return rod;
    }

    /**
     * The assay is stored on the stack in pcm, so 4000 is 4%.
     */
    private static ItemStack assayed(Item item, int pcm) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.U235_ASSAY.get(), pcm);
        return stack;
    }

    /**
     * Green pellets sinter and carry their assay with them, the Induction Furnace takes them, and a rod
     * crafts from pellets of one assay around a zircaloy tube, reading the enrichment off them.
     */
    static void fuelFabrication(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();

        Optional<RecipeHolder<SinteringRecipe>> recipe = MachineRecipes.sintering(level,
                assayed(ModItems.GREEN_FUEL_PELLET.get(), 4000));
        helper.assertTrue(recipe.isPresent(), "Green pellets don't sinter");
        // The recipe is assembled from a new pellet of the same assay, so the assay on the output
        // can only have come from the input.
        ItemStack fired = recipe.get().value()
                .assemble(new SingleRecipeInput(assayed(ModItems.GREEN_FUEL_PELLET.get(), 4000)));
        helper.assertTrue(fired.is(ModItems.FUEL_PELLET.get()) && Enrichment.assay(fired) == 4000,
                "Sintering lost the assay: " + Enrichment.assay(fired));

        helper.assertTrue(MachineRecipes.isSmeltingInput(level,
                        assayed(ModItems.GREEN_FUEL_PELLET.get(), 4000)),
                "The Induction Furnace won't take a green pellet");

        // Eight pellets of one assay around a zircaloy tube in the centre make a rod of that assay.
        ItemStack casing = new ItemStack(ModItems.ZIRCALOY_TUBE.get());
        // Slots are row-major in a 3×3 grid, so index 4 is the centre that takes the tube.
        NonNullList<ItemStack> plan = NonNullList.withSize(9, ItemStack.EMPTY);
        for (int i = 0; i < 9; i++) {
            plan.set(i, i == 4 ? casing : assayed(ModItems.FUEL_PELLET.get(), 3000));
        }
        CraftingInput input = CraftingInput.of(3, 3, plan);
        Optional<RecipeHolder<CraftingRecipe>> made = level.recipeAccess()
                .getRecipeFor(RecipeType.CRAFTING, input, level);
        helper.assertTrue(made.isPresent(), "No Fuel Rod recipe");

        ItemStack rod = made.get().value().assemble(input);
        helper.assertTrue(rod.is(ModItems.FUEL_ROD.get()) && FuelRod.of(rod).enrichment() == 3000
                        && FuelRod.of(rod).isFresh(),
                "The rod is wrong: " + FuelRod.of(rod));

        // Pellets of mixed assays make no rod.
        plan.set(0, assayed(ModItems.FUEL_PELLET.get(), 5000));
        CraftingInput mixed = CraftingInput.of(3, 3, plan);
        helper.assertTrue(level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, mixed, level).isEmpty(),
                "Mixed assays made a rod");
        helper.succeed();
    }

    // ---------------------------------------------------------------------------------------------
    // The vessels
    // ---------------------------------------------------------------------------------------------

    /**
     * Builds a closed box of {@code edgeW × edgeH × edgeD} walled with {@code casing}, the controller in
     * the {@code z = 0} face facing north, and {@code interior} filling the inside (air where it gives
     * null). Returns the controller's position.
     */
    private static BlockPos vessel(GameTestHelper helper, BlockPos corner, int edgeW, int edgeH, int edgeD,
                                   Block casing, Block controller, BiFunction<Integer, Integer, Block> interior) {
        // The controller sits centred along x, one block up, in the z = 0 face. That is x = 2 for
        // a 5-wide box and x = 1 for a 3-wide one.
        BlockPos controllerPos = corner.offset(edgeW / 2, 1, 0);
        for (int y = 0; y < edgeH; y++) {
            for (int z = 0; z < edgeD; z++) {
                for (int x = 0; x < edgeW; x++) {
                    BlockPos pos = corner.offset(x, y, z);
                    // Any block on an outer face is shell. Only the controller position breaks
                    // that rule.
                    boolean shell = x == 0 || y == 0 || z == 0 || x == edgeW - 1 || y == edgeH - 1 || z == edgeD - 1;
                    if (pos.equals(controllerPos)) {
                        helper.setBlock(pos, controller.defaultBlockState()
                                .setValue(VesselControllerBlock.FACING, Direction.NORTH));
                    }
                    else if (shell) {
                        helper.setBlock(pos, casing);
                    }
                    else {
                        // The interior is chosen by x and z only, so every inside layer is the
                        // same.
                        Block inside = interior.apply(x, z);
                        helper.setBlock(pos, inside != null ? inside : Blocks.AIR);
                    }
                }
            }
        }
        return controllerPos;
    }

    /** Inserts up to {@code amount} of {@code resource} in one committed transaction; returns what went in. */
    private static int fill(ResourceHandler<FluidResource> handler, FluidResource resource, int amount) {
        // Without the commit the transaction rolls back when closed, and the insert would leave
        // the tank unchanged.
        try (Transaction tx = Transaction.openRoot()) {
            int inserted = handler.insert(resource, amount, tx);
            tx.commit();
            return inserted;
        }
    }

    /**
     * A 5×5×5 reactor vessel forms, hiding its inside and forming its glass. It loads rods from its
     * slots only while every bank is in, stops when a bank is withdrawn, loads again after a SCRAM, and
     * dissolves when a wall is broken.
     */
    static void reactorForms(GameTestHelper helper) {
        BlockPos min = new BlockPos(1, 1, 1);

        // The 3×3×3 inside holds a control rod channel in the centre column and fuel channels
        // around it. Over three layers that makes 24 fuel channels and 3 control rod channels.
        BlockPos controller = vessel(helper, min, 5, 5, 5,
                ModBlocks.REACTOR_CASING.get(), ModBlocks.REACTOR_CONTROLLER.get(),
                (x, z) -> (x == 2 && z == 2)
                        ? ModBlocks.CONTROL_ROD_CHANNEL.get() : ModBlocks.FUEL_CHANNEL.get());
        // A window in the controller's face — should form with the rest.
        helper.setBlock(min.offset(1, 2, 0), ModBlocks.REACTOR_GLASS.get());

        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    // The block entity is fetched again in every step rather than held across
                    // ticks.
                    FissionReactorBlockEntity reactor = helper.getBlockEntity(controller,
                            FissionReactorBlockEntity.class);
                    // Forces a structure check now instead of waiting for the controller's own
                    // timing.
                    reactor.checkNow();
                    helper.assertTrue(reactor.isFormed(), "The 5x5x5 reactor didn't form");
                    // (1, 2, 1) is a fuel channel just inside the front wall. It must switch to
                    // its formed state when the vessel forms.
                    helper.assertTrue(helper.getBlockState(min.offset(1, 2, 1))
                            .getValue(VesselPart.FORMED), "The inside isn't hidden");
                    helper.assertTrue(helper.getBlockState(min.offset(1, 2, 0))
                            .getValue(VesselPart.FORMED), "The glass isn't formed");
                    helper.assertTrue(reactor.canRefuel(), "A new reactor isn't shut down");

                    // Fuel rods and control rods into the input slots.
                    reactor.getItems().setStack(0, fresh(3000).copyWithCount(23));
                    reactor.getItems().setStack(1, new ItemStack(net.torrorel.arcforge.registry.ModItems.CONTROL_ROD.get(), 3));
                })
                .thenWaitUntil(() -> {
                    FissionReactorBlockEntity reactor = helper.getBlockEntity(controller,
                            FissionReactorBlockEntity.class);
                    // 26 is the 23 fuel rods plus the 3 control rods from slot 1.
                    helper.assertTrue(reactor.rods().size() == 26, reactor.rods().size() + " rods in");
                })
                .thenExecute(() -> {
                    FissionReactorBlockEntity reactor = helper.getBlockEntity(controller,
                            FissionReactorBlockEntity.class);
                    helper.assertTrue(reactor.loadedFuel() == 23, reactor.loadedFuel() + " fuel rods");

                    // Withdraw bank 0 and refuelling must stop.
                    reactor.setBankTarget(0, 50);
                })
                .thenIdle(40)
                .thenExecute(() -> {
                    FissionReactorBlockEntity reactor = helper.getBlockEntity(controller,
                            FissionReactorBlockEntity.class);
                    helper.assertFalse(reactor.canRefuel(), "Still refuelling with a bank withdrawn");
                    // One more fresh rod is offered. It has to stay in the slot while the bank is
                    // out.
                    reactor.getItems().setStack(0, fresh(3000));
                })
                .thenIdle(20)
                .thenExecute(() -> {
                    FissionReactorBlockEntity reactor = helper.getBlockEntity(controller,
                            FissionReactorBlockEntity.class);
                    // Still 23 after 20 ticks: the offered rod was not taken.
                    helper.assertTrue(reactor.loadedFuel() == 23, "A rod loaded while a bank was out");

                    // Press SCRAM through the menu's button handling.
                    FissionReactorMenu.apply(reactor, FissionReactorMenu.SCRAM);
                    helper.assertTrue(reactor.isScrammed(), "SCRAM didn't trip it");
                })
                // After the SCRAM the last rod must load by itself.
                .thenWaitUntil(() -> {
                    FissionReactorBlockEntity reactor = helper.getBlockEntity(controller,
                            FissionReactorBlockEntity.class);
                    // 24 is every fuel channel filled. The rod left waiting in the slot goes in
                    // once the SCRAM has made refuelling possible again.
                    helper.assertTrue(reactor.loadedFuel() == 24, "The last rod didn't load after the SCRAM");
                })
                .thenExecute(() -> {
                    // Break a wall block: the vessel must dissolve.
                    helper.setBlock(min.offset(4, 2, 2), Blocks.STONE);
                })
                .thenIdle(3)
                .thenExecute(() -> {
                    FissionReactorBlockEntity reactor = helper.getBlockEntity(controller,
                            FissionReactorBlockEntity.class);
                    // The shape is checked at once rather than waiting for the controller's own
                    // check.
                    reactor.checkNow();
                    helper.assertFalse(reactor.isFormed(), "Still formed with a wall broken");
                    helper.assertFalse(helper.getBlockState(min.offset(1, 2, 1))
                            .getValue(VesselPart.FORMED), "The inside is still hidden");
                })
                .thenSucceed();
    }

    /**
     * The menu, pressed: one bank button and SCRAM through the menu's own button codes.
     */
    static void reactorButtons(GameTestHelper helper) {
        BlockPos min = new BlockPos(1, 1, 1);

        BlockPos controller = vessel(helper, min, 5, 5, 5,
                ModBlocks.REACTOR_CASING.get(), ModBlocks.REACTOR_CONTROLLER.get(),
                (x, z) -> (x == 2 && z == 2)
                        ? ModBlocks.CONTROL_ROD_CHANNEL.get() : ModBlocks.FUEL_CHANNEL.get());

        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // The player stands on the block north of the controller, which faces north. That puts the
        // player in front of its face and within reach for stillValid.
        BlockPos absolute = helper.absolutePos(controller.north());
        player.snapTo(absolute.getX() + 0.5, absolute.getY(), absolute.getZ() + 0.5);
        // A one-element array lets the sequence lambdas store the menu and read it back.
        FissionReactorMenu[] menu = new FissionReactorMenu[1];

        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    FissionReactorBlockEntity reactor = helper.getBlockEntity(controller,
                            FissionReactorBlockEntity.class);
                    reactor.checkNow();
                    helper.assertTrue(reactor.isFormed(), "The reactor didn't form");

                    menu[0] = (FissionReactorMenu) reactor.createMenu(1, player.getInventory(), player);
                    helper.assertTrue(menu[0].stillValid(player), "The menu isn't valid for a player at the controller");

                    // Press bank A's button; its target must become 90.
                    helper.assertTrue(menu[0].clickMenuButton(player, FissionReactorMenu.bankButton(0, false, true)),
                            "The bank button wasn't taken");
                    helper.assertTrue(reactor.getBankTarget(0) == 90,
                            "Bank A's target is " + reactor.getBankTarget(0) + ", expected 90");
                })
                .thenIdle(40)
                .thenExecute(() -> {
                    FissionReactorBlockEntity reactor = helper.getBlockEntity(controller,
                            FissionReactorBlockEntity.class);
                    // The bank moved, and the menu shows the new target.
                    helper.assertTrue(reactor.getBankInsertion(0) < 100, "Bank A didn't move: " + reactor.getBankInsertion(0));
                    helper.assertTrue(menu[0].target(0) < 0.95,
                            "The menu still shows bank A's target at " + menu[0].target(0));

                    helper.assertTrue(menu[0].clickMenuButton(player, 220), "SCRAM wasn't taken");
                    helper.assertTrue(reactor.isScrammed(), "SCRAM didn't trip it");
                })
                .thenSucceed();
    }

    /**
     * A 3×4×3 steam generator forms with two tubes, takes Hot Coolant and feedwater, makes High-Pressure
     * Steam and hands the coolant back as water.
     */
    static void steamGenerator(GameTestHelper helper) {
        BlockPos min = new BlockPos(1, 1, 1);
        // A 3×4×3 shell leaves a 1×2×1 inside, which is the two tubes the test expects.
        BlockPos controller = vessel(helper, min, 3, 4, 3,
                ModBlocks.STEAM_GENERATOR_CASING.get(), ModBlocks.STEAM_GENERATOR_CONTROLLER.get(),
                (x, z) -> ModBlocks.STEAM_GENERATOR_TUBES.get());

        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    SteamGeneratorBlockEntity generator = helper.getBlockEntity(controller,
                            SteamGeneratorBlockEntity.class);
                    generator.checkNow();
                    helper.assertTrue(generator.isFormed() && generator.getTubes() == 2,
                            "It didn't form with two tubes: " + generator.getTubes());

                    helper.assertTrue(fill(generator.getHot(), FluidResource.of(ModFluids.HOT_COOLANT.get()), 2000) > 0,
                            "It refused Hot Coolant");
                    helper.assertTrue(fill(generator.getFeed(), FluidResource.of(Fluids.WATER), 4000) > 0,
                            "It refused feedwater");
                })
                .thenWaitUntil(() -> helper.assertTrue(
                        ((SteamGeneratorBlockEntity) helper.getBlockEntity(controller,
                                SteamGeneratorBlockEntity.class)).getSteam().getAmount() > 0, "No steam yet"))
                .thenExecute(() -> {
                    SteamGeneratorBlockEntity generator = helper.getBlockEntity(controller,
                            SteamGeneratorBlockEntity.class);
                    helper.assertTrue(generator.getSteam().getResource(0).is(ModFluids.HIGH_PRESSURE_STEAM.get()),
                            "It made the wrong steam");
                    helper.assertTrue(generator.getCooled().getAmount() > 0
                            && generator.getCooled().getResource(0).is(Fluids.WATER),
                            "The coolant didn't come back cooled");
                })
                .thenSucceed();
    }

    /**
     * A 3×4×3 Heavy Water Tower forms with two trays, takes water, hydrogen sulfide and steam plus
     * energy, and makes Heavy Water.
     */
    static void heavyWaterTower(GameTestHelper helper) {
        BlockPos min = new BlockPos(1, 1, 1);
        // As with the generator, the 3×4×3 shell leaves room for exactly two trays.
        BlockPos controller = vessel(helper, min, 3, 4, 3,
                ModBlocks.HEAVY_WATER_TOWER_CASING.get(), ModBlocks.HEAVY_WATER_TOWER_CONTROLLER.get(),
                (x, z) -> ModBlocks.EXCHANGE_TRAY.get());

        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    HeavyWaterTowerBlockEntity tower = helper.getBlockEntity(controller,
                            HeavyWaterTowerBlockEntity.class);
                    tower.checkNow();
                    helper.assertTrue(tower.isFormed() && tower.getTrays() == 2,
                            "It didn't form with two trays: " + tower.getTrays());

                    // The order matters: index i fills input tank i, so water, hydrogen sulfide
                    // and steam go to inputs 0, 1 and 2.
                    List<FluidResource> fluids = new ArrayList<>(List.of(
                            FluidResource.of(Fluids.WATER),
                            FluidResource.of(ModFluids.HYDROGEN_SULFIDE.get()),
                            FluidResource.of(ModFluids.STEAM.get())));
                    for (int i = 0; i < 3; i++) {
                        helper.assertTrue(fill(tower.getInput(i), fluids.get(i), 4000) > 0,
                                "It refused " + fluids.get(i));
                    }
                    // 100000 energy is charged up front so power is not what stalls the tower.
                    CrushingGameTests.charge(tower.getEnergy(), 100000);
                })
                .thenWaitUntil(() -> helper.assertTrue(
                        ((HeavyWaterTowerBlockEntity) helper.getBlockEntity(controller,
                                HeavyWaterTowerBlockEntity.class)).getOutput().getAmount() > 0, "No Heavy Water yet"))
                .thenExecute(() -> {
                    HeavyWaterTowerBlockEntity tower = helper.getBlockEntity(controller,
                            HeavyWaterTowerBlockEntity.class);
                    helper.assertTrue(tower.getOutput().getResource(0)
                                    .is(ModFluids.HEAVY_WATER.get()),
                            "It made the wrong fluid");
                })
                .thenSucceed();
    }

    /**
     * Contaminated Steam is turbine steam of High-Pressure grade and radioactive; plain High-Pressure
     * Steam is neither contaminated nor radioactive.
     */
    static void contaminatedSteam(GameTestHelper helper) {
        FluidResource leg = FluidResource.of(ModFluids.CONTAMINATED_STEAM.get());
        helper.assertTrue(ReactorSteam.isContaminated(leg) && ReactorSteam.isTurbineSteam(leg),
                "Turbines won't take Contaminated Steam");
        helper.assertTrue(ReactorSteam.turbineGrade(leg) == SteamGrade.HIGH_PRESSURE,
                "It isn't High-Pressure grade");

        // Plain steam isn't contaminated.
        helper.assertFalse(ReactorSteam.isContaminated(
                        FluidResource.of(ModFluids.HIGH_PRESSURE_STEAM.get())),
                "Plain steam counts as contaminated");

        // Contaminated Steam is the radioactive one.
        helper.assertTrue(RadiationField.rate(ModFluids.CONTAMINATED_STEAM.get()) > 0.0
                        && RadiationField.rate(ModFluids.HIGH_PRESSURE_STEAM.get()) == 0.0,
                "Contaminated Steam's radioactivity is wrong");
        helper.succeed();
    }

    /**
     * The reactor's mesh carries the Cherenkov glow (layer 3) only when it has viewports, and the
     * viewports add geometry to layer 0.
     */
    static void reactorModel(GameTestHelper helper) {
        ModelFrame frame = ModelFrame.toward(Direction.SOUTH, 5, 6, 5);
        FissionReactorMesh shell = new FissionReactorMesh(frame, List.of(), 2, 1);

        // Bare walls: no glow.
        float[][] bare = shell.buildStatic(List.of());
        // Layer 0 holds the walls and layer 3 the glow. A shell without viewports must have the
        // first and not the second.
        helper.assertTrue(bare[0].length > 0 && bare[3].length == 0,
                "A reactor without glass has a glow");

        // Two viewports: the glow appears and the geometry grows.
        float[][] seen = new FissionReactorMesh(frame, List.of(
                new FissionReactorMesh.Viewport(0, 2, 2),
                new FissionReactorMesh.Viewport(4, 3, 2)), 2, 1).buildStatic(List.of());
        helper.assertTrue(seen[3].length > 0, "No Cherenkov glow for the viewports");
        // The viewports must add to layer 0, not only light up layer 3.
        helper.assertTrue(seen[0].length > bare[0].length, "The viewports added nothing");
        helper.succeed();
    }
}

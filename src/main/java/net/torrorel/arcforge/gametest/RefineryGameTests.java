/*
 * Game tests that place Arcforge's refining machines and oilfield plants in a test structure, fill
 * their tanks, heat and power them, and then check status codes and outputs against the registered
 * recipes rather than against fixed amounts. Small helpers fill a fluid handler in a committed
 * transaction, look up a refining recipe by process and feed, top up a core's heat buffer and
 * build a plant block by block. Many machine tests follow the same order: place, fill, wait a few
 * ticks, check the blocked status, supply the missing input, wait until the first product tank
 * holds one batch, then check every product. Several tests only read recipe data, fuels, tags or a
 * crafting recipe, and succeed at once without a tick sequence.
 */
package net.torrorel.arcforge.gametest;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStackTemplate;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.blockentity.machine.RefiningMachineBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.CrackingUnitBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.DieselGeneratorBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.SteamCrackerBlockEntity;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.heat.BurnerFuel;
import net.torrorel.arcforge.heat.HeatBuffer;
import net.torrorel.arcforge.item.tool.JetpackFuel;
import net.torrorel.arcforge.item.tool.JetpackItem;
import net.torrorel.arcforge.machine.EngineFuel;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.refining.RefiningCore;
import net.torrorel.arcforge.multiblock.DieselEngine;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.multiblock.PlantKind;
import net.torrorel.arcforge.recipe.CrackingMode;
import net.torrorel.arcforge.recipe.MachineRecipes;
import net.torrorel.arcforge.recipe.RefiningProcess;
import net.torrorel.arcforge.recipe.RefiningRecipe;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.tag.ModItemTags;

/** Game tests for the refining machines and the oilfield plants. */
final class RefineryGameTests {
    /**
     * Only static tests and helpers live here; the private constructor stops instances.
     */
    private RefineryGameTests() {}

    /**
     * Inserts up to amount of fluid into handler inside a root transaction, commits, and returns
     * how much went in. A refused fluid gives 0 and a tank without room gives less than asked, so
     * callers compare the result with the requested amount to check both acceptance and room at
     * once.
     */
    private static int fill(ResourceHandler<FluidResource> handler, Fluid fluid, int amount) {
        try (Transaction tx = Transaction.openRoot()) {
            int inserted = handler.insert(FluidResource.of(fluid), amount, tx);
            // Committing makes the insert stick; closing the transaction without this call would
            // roll the insert back and leave the tank as it was.
            tx.commit();
            return inserted;
        }
    }

    /** The registered recipe of {@code process} whose input is {@code feed}. */
    private static RefiningRecipe recipe(GameTestHelper helper, RefiningProcess process, Fluid feed) {
        // The lookup is offered 16 000 mB of the feed; the tests take the amounts they fill and
        // expect from the returned recipe's own input and outputs, so they follow the recipe data
        // rather than this figure.
        var holder = MachineRecipes.refining(helper.getLevel(), process,
                new RefiningRecipe.Input(FluidResource.of(feed), 16_000));
        // A missing recipe fails here with the process and feed named in the message, so the
        // orElseThrow below is only reached when the holder is present.
        helper.assertTrue(holder.isPresent(), "No " + process.getSerializedName() + " recipe for " + feed);
        return holder.orElseThrow().value();
    }

    /**
     * Tops up the core's heat buffer by the amount the buffer reports for the given temperature. A
     * core whose heat() is null is left untouched, so callers can pass any machine. Tests call it
     * with a margin above the recipe's minimum, 100 or 150 °C, so the temperature is past the
     * threshold rather than on it.
     */
    private static void heat(RefiningCore core, int celsius) {
        HeatBuffer heat = core.heat();
        if (heat != null) heat.add(heat.storedAt(celsius));
    }

    // --- The oilfield ------------------------------------------------------------------------

    /** Places every part of one oilfield plant, running north from {@code front}, with the
     *  controller facing south. */
    static void buildPlant(GameTestHelper helper, PlantKind kind, BlockPos front) {
        // Five is the length used for every plant built without an explicit one.
        buildPlant(helper, kind, front, 5);
    }

    static void buildPlant(GameTestHelper helper, PlantKind kind, BlockPos front, int length) {
        // PlantBox works in world coordinates, so the test-relative front is converted with
        // absolutePos first; the level.setBlock call below also takes world positions, unlike
        // helper.setBlock.
        OilfieldStructures.PlantBox box = OilfieldStructures.PlantBox.of(kind, helper.absolutePos(front), Direction.NORTH, length);
        var casing = OilfieldStructures.casing(kind);
        var controller = OilfieldStructures.controller(kind);
        // Every position the box lists is set, and nothing outside the box is touched.
        for (BlockPos pos : box.parts()) {
            // Only the box's controller position gets the controller block, turned to face south;
            // every other part gets the casing's default state. Later steps read the controller's
            // block entity at front, the position handed in here.
            BlockState state = pos.equals(box.controller())
                    ? controller.defaultBlockState().setValue(net.torrorel.arcforge.block.multiblock.OilfieldControllerBlock.FACING, Direction.SOUTH)
                    : casing.defaultBlockState();
            // UPDATE_ALL notifies neighbours and sends the change to clients, so neighbouring
            // parts see each placement.
            helper.getLevel().setBlock(pos, state, Block.UPDATE_ALL);
        }
    }

    /** Each refining process has its recipe, and the reformer takes no Heavy Oil. */
    static void recipesPresent(GameTestHelper helper) {
        // Catalytic cracking of Heavy Oil must use the Cracking Catalyst, produce exactly four
        // fluids and carry the CATALYTIC mode.
        var cracking = recipe(helper, RefiningProcess.CRACKING, ModFluids.HEAVY_OIL.get());
        helper.assertTrue(cracking.usesCatalyst()
                        && cracking.isCatalyst(new ItemStack(ModItems.CRACKING_CATALYST.get())),
                "Cracking doesn't wear the Cracking Catalyst");
        helper.assertTrue(cracking.fluids().size() == 4 && cracking.mode() == CrackingMode.CATALYTIC,
                "Cracking makes " + cracking.fluids().size() + " fluids");
        // Only the first product's fluid is checked for reforming; reformerReforms further expects
        // Gasoline in tank 0 and Hydrogen in tank 1.
        var reforming = recipe(helper, RefiningProcess.REFORMING, ModFluids.NAPHTHA.get());
        helper.assertTrue(reforming.fluids().get(0).fluid().value() == ModFluids.GASOLINE.get(),
                "Reforming doesn't make Gasoline first");
        var coking = recipe(helper, RefiningProcess.COKING, ModFluids.BITUMEN.get());
        helper.assertTrue(coking.itemResult().is(ModItems.PETROLEUM_COKE.get()),
                "Coking doesn't make Petroleum Coke");
        // A positive energyPerTick is what gives blenderBlends its NO_POWER state before charging.
        var blending = recipe(helper, RefiningProcess.BLENDING, ModFluids.HEAVY_OIL.get());
        helper.assertTrue(blending.fluids().get(0).fluid().value() == ModFluids.LUBRICANT.get()
                        && blending.energyPerTick() > 0,
                "Blending doesn't make Lubricant with FE");
        // Reforming a distillate — not the heavy, un-cracked Heavy Oil.
        helper.assertTrue(MachineRecipes.refining(helper.getLevel(), RefiningProcess.REFORMING,
                        new RefiningRecipe.Input(FluidResource.of(ModFluids.HEAVY_OIL.get()), 16_000)).isEmpty(),
                "The reformer takes Heavy Oil");
        // Nothing here needs a tick, so the test succeeds as soon as the recipe checks pass.
        helper.succeed();
    }

    /** The reformer waits for heat, then turns Naphtha into Gasoline and Hydrogen. */
    static void reformerReforms(GameTestHelper helper) {
        // Position (0, 1, 0) is relative to the test structure; helper.setBlock and
        // helper.getBlockEntity both take relative coordinates.
        BlockPos pos = new BlockPos(0, 1, 0);
        helper.setBlock(pos, ModBlocks.CATALYTIC_REFORMER.get());
        var reformer = helper.getBlockEntity(pos, RefiningMachineBlockEntity.class);
        var recipe = recipe(helper, RefiningProcess.REFORMING, ModFluids.NAPHTHA.get());
        RefiningCore core = reformer.getCore();
        // Exactly one batch of Naphtha goes in, so one completed run should leave the feed empty,
        // which the last step checks.
        helper.assertTrue(fill(core.feed(), ModFluids.NAPHTHA.get(), recipe.input().amount()) == recipe.input().amount(),
                "It refused Naphtha");
        // Three idle ticks let the machine tick with feed but no heat; the status must then be
        // TOO_COLD, and heat is added only after that check so the cold path is observed first.
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    helper.assertTrue(reformer.getStatus() == MachineStatus.TOO_COLD,
                            "Cold, it's " + reformer.getStatus());
                    // Heats to 150 °C above the recipe's minimum.
                    heat(core, recipe.minTemp() + 150);
                })
                .thenWaitUntil(() -> helper.assertTrue(
                        core.product(0).getAmount() == recipe.fluids().get(0).amount(),
                        "No Gasoline yet (" + reformer.getStatus() + ")"))
                .thenExecute(() -> {
                    // The wait step above retries its assertion every tick until it passes or the
                    // test times out, so by now tank 0 holds one batch; tank 0 must be Gasoline
                    // and tank 1 Hydrogen, in the recipe's output order.
                    helper.assertTrue(core.product(0).getResource(0).getFluid() == ModFluids.GASOLINE.get(),
                            "The first tank isn't Gasoline");
                    helper.assertTrue(core.product(1).getResource(0).getFluid() == ModFluids.HYDROGEN.get()
                                    && core.product(1).getAmount() == recipe.fluids().get(1).amount(),
                            "No Hydrogen");
                    // One batch was filled, so a completed run leaves the feed at 0.
                    helper.assertTrue(core.feed().getAmount() == 0, "It didn't use the Naphtha");
                })
                .thenSucceed();
    }

    /** The hydrotreater turns Sour Diesel and Hydrogen into Diesel and Hydrogen Sulfide, fed FE. */
    static void hydrotreaterTreats(GameTestHelper helper) {
        BlockPos pos = new BlockPos(0, 1, 0);
        helper.setBlock(pos, ModBlocks.HYDROTREATER.get());
        var unit = helper.getBlockEntity(pos, RefiningMachineBlockEntity.class);
        var recipe = recipe(helper, RefiningProcess.HYDROTREATING, ModFluids.SOUR_DIESEL.get());
        RefiningCore core = unit.getCore();
        helper.assertTrue(fill(core.feed(), ModFluids.SOUR_DIESEL.get(), recipe.input().amount())
                        == recipe.input().amount(),
                "It refused Sour Diesel");
        // Diesel is offered after Sour Diesel is in; a 0 result means the feed did not take the
        // treated product.
        helper.assertTrue(fill(core.feed(), ModFluids.DIESEL.get(), 100) == 0,
                "Its feed took clean Diesel");
        // Heat and FE are supplied before the sequence starts, so after three ticks Hydrogen is
        // the only missing input and the status must be NO_HYDROGEN.
        heat(core, recipe.minTemp() + 150);
        // charge is given the configured hydrotreater capacity as its amount.
        CrushingGameTests.charge(core.energy(), ArcforgeConfig.HYDROTREATER_ENERGY_CAPACITY.getAsInt());
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    helper.assertTrue(unit.getStatus() == MachineStatus.NO_HYDROGEN,
                            "Without Hydrogen it's " + unit.getStatus());
                    // The Hydrogen amount comes from the recipe's second input; orElseThrow fails
                    // the step if the recipe has none.
                    int hydrogen = recipe.secondInput().orElseThrow().amount();
                    helper.assertTrue(fill(core.secondFeed(), ModFluids.HYDROGEN.get(), hydrogen) == hydrogen,
                            "It refused Hydrogen");
                })
                .thenWaitUntil(() -> helper.assertTrue(
                        core.product(0).getAmount() == recipe.fluids().get(0).amount(),
                        "No Diesel yet (" + unit.getStatus() + ")"))
                .thenExecute(() -> {
                    helper.assertTrue(core.product(0).getResource(0).getFluid() == ModFluids.DIESEL.get(),
                            "The first tank isn't Diesel");
                    helper.assertTrue(core.product(1).getResource(0).getFluid() == ModFluids.HYDROGEN_SULFIDE.get()
                                    && core.product(1).getAmount() == recipe.fluids().get(1).amount(),
                            "No Hydrogen Sulfide");
                    // Both feeds were given exactly one batch, so both must read 0 once the batch
                    // is done.
                    helper.assertTrue(core.feed().getAmount() == 0 && core.secondFeed().getAmount() == 0,
                            "It didn't use its feeds");
                })
                .thenSucceed();
    }

    /** The Claus unit turns Hydrogen Sulfide and Oxygen into Sulfur Dust and Steam. */
    static void sulfurRecoveryRecovers(GameTestHelper helper) {
        BlockPos pos = new BlockPos(0, 1, 0);
        helper.setBlock(pos, ModBlocks.SULFUR_RECOVERY_UNIT.get());
        var unit = helper.getBlockEntity(pos, RefiningMachineBlockEntity.class);
        var recipe = recipe(helper, RefiningProcess.SULFUR_RECOVERY, ModFluids.HYDROGEN_SULFIDE.get());
        RefiningCore core = unit.getCore();
        // Hydrogen Sulfide and heat go in before any tick, leaving Oxygen as the only missing
        // input when the status is read.
        fill(core.feed(), ModFluids.HYDROGEN_SULFIDE.get(), recipe.input().amount());
        heat(core, recipe.minTemp() + 150);
        // The wait step below ends when item slot 0 holds Sulfur Dust, the recipe's solid product,
        // while its Steam is checked in product tank 0.
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    helper.assertTrue(unit.getStatus() == MachineStatus.NO_OXYGEN,
                            "Without Oxygen it's " + unit.getStatus());
                    // One batch of Oxygen, taken from the recipe's second input.
                    fill(core.secondFeed(), ModFluids.OXYGEN.get(),
                            recipe.secondInput().orElseThrow().amount());
                })
                .thenWaitUntil(() -> helper.assertTrue(
                        unit.getItems().getStack(0).is(ModItems.SULFUR_DUST.get()),
                        "No Sulfur Dust yet (" + unit.getStatus() + ")"))
                .thenExecute(() -> helper.assertTrue(
                        core.product(0).getResource(0).getFluid() == ModFluids.STEAM.get()
                                && core.product(0).getAmount() == recipe.fluids().get(0).amount(),
                        "No Steam"))
                .thenSucceed();
    }

    /** The steam-methane reformer waits for heat, then turns Natural Gas and Steam into Hydrogen
     *  and Carbon Dioxide. */
    static void steamReformerReforms(GameTestHelper helper) {
        BlockPos pos = new BlockPos(0, 1, 0);
        helper.setBlock(pos, ModBlocks.STEAM_METHANE_REFORMER.get());
        var unit = helper.getBlockEntity(pos, RefiningMachineBlockEntity.class);
        var recipe = recipe(helper, RefiningProcess.STEAM_REFORMING, ModFluids.NATURAL_GAS.get());
        // Steam reforming must need at least 700 °C.
        helper.assertTrue(recipe.minTemp() >= 700,
                "It reforms at " + recipe.minTemp() + "°C");
        RefiningCore core = unit.getCore();
        // Natural Gas and Steam are both filled before any tick, so heat is the only missing input
        // and the status must be TOO_COLD.
        fill(core.feed(), ModFluids.NATURAL_GAS.get(), recipe.input().amount());
        fill(core.secondFeed(), ModFluids.STEAM.get(),
                recipe.secondInput().orElseThrow().amount());
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    helper.assertTrue(unit.getStatus() == MachineStatus.TOO_COLD,
                            "Cold, it's " + unit.getStatus());
                    // Only 100 °C of margin here, against 150 in most other tests; either puts the
                    // core above recipe.minTemp().
                    heat(core, recipe.minTemp() + 100);
                })
                .thenWaitUntil(() -> helper.assertTrue(
                        core.product(0).getAmount() == recipe.fluids().get(0).amount(),
                        "No Hydrogen yet (" + unit.getStatus() + ")"))
                .thenExecute(() -> {
                    helper.assertTrue(core.product(0).getResource(0).getFluid() == ModFluids.HYDROGEN.get(),
                            "The first tank isn't Hydrogen");
                    helper.assertTrue(core.product(1).getResource(0).getFluid() == ModFluids.CARBON_DIOXIDE.get()
                                    && core.product(1).getAmount() == recipe.fluids().get(1).amount(),
                            "No Carbon Dioxide");
                })
                .thenSucceed();
    }

    /** The coker turns Bitumen into Petroleum Coke, Refinery Gas and Heavy Oil. */
    static void cokerCokes(GameTestHelper helper) {
        BlockPos pos = new BlockPos(0, 1, 0);
        helper.setBlock(pos, ModBlocks.COKER.get());
        var coker = helper.getBlockEntity(pos, RefiningMachineBlockEntity.class);
        var recipe = recipe(helper, RefiningProcess.COKING, ModFluids.BITUMEN.get());
        RefiningCore core = coker.getCore();
        fill(core.feed(), ModFluids.BITUMEN.get(), recipe.input().amount());
        heat(core, recipe.minTemp() + 150);
        // No idle or status check: Bitumen and heat are in before the first tick, so the test goes
        // straight to waiting for Petroleum Coke in item slot 0.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(
                        coker.getItems().getStack(0).is(ModItems.PETROLEUM_COKE.get()),
                        "No Petroleum Coke yet (" + coker.getStatus() + ")"))
                .thenExecute(() -> {
                    // The fluid by-products follow the recipe order: Refinery Gas in tank 0, Heavy
                    // Oil in tank 1.
                    helper.assertTrue(core.product(0).getResource(0).getFluid() == ModFluids.REFINERY_GAS.get()
                                    && core.product(0).getAmount() == recipe.fluids().get(0).amount(),
                            "No Refinery Gas");
                    helper.assertTrue(core.product(1).getResource(0).getFluid() == ModFluids.HEAVY_OIL.get()
                                    && core.product(1).getAmount() == recipe.fluids().get(1).amount(),
                            "No Heavy Oil");
                })
                .thenSucceed();
    }

    /** The blender needs FE to blend Heavy Oil into Lubricant. */
    static void blenderBlends(GameTestHelper helper) {
        BlockPos pos = new BlockPos(0, 1, 0);
        helper.setBlock(pos, ModBlocks.LUBRICANT_BLENDER.get());
        var blender = helper.getBlockEntity(pos, RefiningMachineBlockEntity.class);
        var recipe = recipe(helper, RefiningProcess.BLENDING, ModFluids.HEAVY_OIL.get());
        RefiningCore core = blender.getCore();
        // No heat is added; after three ticks without FE the status must be NO_POWER.
        fill(core.feed(), ModFluids.HEAVY_OIL.get(), recipe.input().amount());
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    helper.assertTrue(blender.getStatus() == MachineStatus.NO_POWER,
                            "Without FE it's " + blender.getStatus());
                    // Charging happens inside the step, after the status check, so the unpowered
                    // state is observed before FE arrives.
                    CrushingGameTests.charge(core.energy(), ArcforgeConfig.BLENDER_ENERGY_CAPACITY.getAsInt());
                })
                .thenWaitUntil(() -> helper.assertTrue(
                        core.product(0).getAmount() == recipe.fluids().get(0).amount(),
                        "No Lubricant yet (" + blender.getStatus() + ")"))
                .thenExecute(() -> helper.assertTrue(
                        core.product(0).getResource(0).getFluid() == ModFluids.LUBRICANT.get(),
                        "It isn't Lubricant"))
                .thenSucceed();
    }

    /** The Cracking Unit, assembled: it forms, takes Heavy Oil, waits for a catalyst, cracks the
     *  oil into the recipe's products, wears the catalyst, and unforms when a casing goes. */
    static void crackingUnitCracks(GameTestHelper helper) {
        BlockPos front = new BlockPos(1, 1, 3);
        // Every later step reads the CrackingUnitBlockEntity at front, the same position handed to
        // buildPlant.
        buildPlant(helper, PlantKind.CRACKING_UNIT, front);
        var recipe = recipe(helper, RefiningProcess.CRACKING, ModFluids.HEAVY_OIL.get());
        // The formed check and filling wait three ticks after the plant is placed.
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    // The block entity is fetched again in each step instead of being captured
                    // once, so each step reads whatever entity is at front at that tick.
                    var cracker = helper.getBlockEntity(front, CrackingUnitBlockEntity.class);
                    helper.assertTrue(cracker.isFormed(), "The Cracking Unit didn't form");
                    helper.assertTrue(fill(cracker.getCore().feed(), ModFluids.HEAVY_OIL.get(),
                                    recipe.input().amount()) == recipe.input().amount(),
                            "It refused Heavy Oil");
                    // Heat is added only after the fill succeeds, so the next check sees feed and
                    // heat together.
                    heat(cracker.getCore(), recipe.minTemp() + 150);
                })
                .thenIdle(3)
                .thenExecute(() -> {
                    var cracker = helper.getBlockEntity(front, CrackingUnitBlockEntity.class);
                    // With feed and heat present, the missing catalyst is the only thing left, so
                    // the status must be NO_CATALYST.
                    helper.assertTrue(cracker.getStatus() == MachineStatus.NO_CATALYST,
                            "Without a catalyst it's " + cracker.getStatus());
                    // The catalyst is set directly into item slot 0.
                    cracker.getItems().setStack(0, new ItemStack(ModItems.CRACKING_CATALYST.get()));
                })
                .thenWaitUntil(() -> {
                    var cracker = helper.getBlockEntity(front, CrackingUnitBlockEntity.class);
                    // The message names Naphtha for tank 0, the first output of the catalytic
                    // recipe; the following step checks every product against the recipe.
                    helper.assertTrue(cracker.getCore().product(0).getAmount()
                                    == recipe.fluids().get(0).amount(),
                            "No Naphtha yet (" + cracker.getStatus() + ")");
                })
                .thenExecute(() -> {
                    RefiningCore core = helper.getBlockEntity(front, CrackingUnitBlockEntity.class).getCore();
                    // Each product tank i must hold recipe output i in both fluid and amount, so
                    // the unit fills its tanks in the recipe's order.
                    for (int i = 0; i < recipe.fluids().size(); i++) {
                        helper.assertTrue(core.product(i).getResource(0).getFluid() == recipe.fluids().get(i).fluid().value()
                                        && core.product(i).getAmount() == recipe.fluids().get(i).amount(),
                                "Product " + i + " is wrong");
                    }
                    // One completed batch spends one catalyst use: with catalystUses of 8, the
                    // core must report 7 left.
                    helper.assertTrue(core.catalystLeft() == recipe.catalystUses() - 1,
                            "The catalyst has " + core.catalystLeft() + " batches left");
                    // Remove a casing: the structure should unform.
                    helper.setBlock(front.north(), net.minecraft.world.level.block.Blocks.AIR);
                })
                .thenIdle(3)
                .thenExecute(() -> helper.assertTrue(
                        !helper.getBlockEntity(front, CrackingUnitBlockEntity.class).isFormed(),
                        "It stayed formed with a casing gone"))
                .thenSucceed();
    }

    /** The Diesel Generator, assembled: it refuses Naphtha, burns Diesel into FE at its maximum
     *  output, and stops burning while full. */
    static void dieselGeneratorGenerates(GameTestHelper helper) {
        BlockPos front = new BlockPos(1, 1, 5);
        buildPlant(helper, PlantKind.DIESEL_GENERATOR, front);
        // The wait below scales with the configured spin-up, with five extra ticks of margin.
        int spinUp = ArcforgeConfig.DIESEL_GENERATOR_SPIN_UP.getAsInt();
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    var generator = helper.getBlockEntity(front, DieselGeneratorBlockEntity.class);
                    helper.assertTrue(generator.isFormed(), "The Diesel Generator didn't form");
                    helper.assertTrue(generator.getStatus() == MachineStatus.NO_FUEL,
                            "Without fuel it's " + generator.getStatus());
                    // Naphtha must be refused outright with 0 mB taken, while 4000 mB of Diesel
                    // must go in whole.
                    helper.assertTrue(fill(generator.getFuel(), ModFluids.NAPHTHA.get(), 1000) == 0,
                            "It took Naphtha");
                    helper.assertTrue(fill(generator.getFuel(), ModFluids.DIESEL.get(), 4000) == 4000,
                            "It refused Diesel");
                })
                .thenIdle(spinUp + 5)
                .thenExecute(() -> {
                    var generator = helper.getBlockEntity(front, DieselGeneratorBlockEntity.class);
                    // After spinUp + 5 ticks the generator must be GENERATING at exactly
                    // maxOutput() and must have burned some of the 4000 mB.
                    helper.assertTrue(generator.getStatus() == MachineStatus.GENERATING,
                            "Spun up it's " + generator.getStatus());
                    helper.assertTrue(generator.getMade() == generator.maxOutput(),
                            "It makes " + generator.getMade() + " FE/t");
                    helper.assertTrue(generator.getFuel().getAmount() < 4000, "It burned no Diesel");
                    // Filling the energy buffer to capacity sets up the full case: two ticks later
                    // the generator must report THROTTLED and burn exactly 0.0 mB per tick.
                    generator.getEnergy().generate(generator.getEnergy().getCapacityAsInt());
                })
                .thenIdle(2)
                .thenExecute(() -> {
                    var generator = helper.getBlockEntity(front, DieselGeneratorBlockEntity.class);
                    helper.assertTrue(generator.getStatus() == MachineStatus.THROTTLED,
                            "Full, it's " + generator.getStatus());
                    helper.assertTrue(generator.getBurned() == 0.0,
                            "Full, it burns " + generator.getBurned() + " mB/t");
                })
                .thenSucceed();
    }

    /** The three Diesel Engines side by side: each forms at its own length with its own tank and
     *  buffer, outputs grow with size, and the V16's FE per mB is the V8's scaled by the
     *  configured efficiency. */
    static void dieselEnginesScale(GameTestHelper helper) {
        // One plant per DieselEngine value, each built at the engine's own length. engines[2] is
        // read below and fronts has three entries, so this test needs exactly three engine values.
        DieselEngine[] engines = DieselEngine.values();
        // Fronts sit four blocks apart along x and share y and z.
        BlockPos[] fronts = {new BlockPos(1, 1, 9), new BlockPos(5, 1, 9), new BlockPos(9, 1, 9)};
        for (int i = 0; i < engines.length; i++) {
            buildPlant(helper, PlantKind.DIESEL_GENERATOR, fronts[i], engines[i].length);
        }
        int spinUp = ArcforgeConfig.DIESEL_GENERATOR_SPIN_UP.getAsInt();
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    for (int i = 0; i < engines.length; i++) {
                        var generator = helper.getBlockEntity(fronts[i], DieselGeneratorBlockEntity.class);
                        // The generator must both form and report the engine matching its length;
                        // the message says which engine it reported and whether it is unformed.
                        helper.assertTrue(generator.isFormed() && generator.getEngine() == engines[i],
                                "The " + engines[i].length + "-long generator is " + generator.getEngine()
                                        + (generator.isFormed() ? "" : ", unformed"));
                        helper.assertTrue(generator.length() == engines[i].length,
                                "The " + engines[i].length + "-long generator reports length " + generator.length());
                        // Tank and buffer capacities are compared with the static per-engine
                        // sizes, so the placed unit must use the sizing for its engine.
                        helper.assertTrue(generator.getFuel().getCapacity() == DieselGeneratorBlockEntity.tankCapacity(engines[i])
                                        && generator.getEnergy().getCapacityAsInt() == DieselGeneratorBlockEntity.energyCapacity(engines[i]),
                                engines[i] + "'s tank or buffer is the wrong size");
                        // 8000 mB must go in whole for every engine, so each tank takes at least
                        // that much.
                        helper.assertTrue(fill(generator.getFuel(), ModFluids.DIESEL.get(), 8000) == 8000,
                                engines[i] + " refused Diesel");
                    }
                    // fePerMb is read for engines[0] and engines[2], which the failure message
                    // calls the V8 and the V16.
                    var fuel = net.torrorel.arcforge.machine.EngineFuel.of(ModFluids.DIESEL.get());
                    int v8FePerMb = DieselGeneratorBlockEntity.fePerMb(fuel, engines[0]);
                    int v16FePerMb = DieselGeneratorBlockEntity.fePerMb(fuel, engines[2]);
                    // maxOutput must rise strictly from engines[0] through engines[1] to
                    // engines[2].
                    helper.assertTrue(DieselGeneratorBlockEntity.maxOutput(engines[2])
                                    > DieselGeneratorBlockEntity.maxOutput(engines[1])
                                    && DieselGeneratorBlockEntity.maxOutput(engines[1])
                                    > DieselGeneratorBlockEntity.maxOutput(engines[0]),
                            "Outputs don't grow");
                    // fePerMb returns an int while the scaled V8 figure is a double, so a gap of
                    // up to 1 FE/mB is allowed: with 100 FE/mB for the V8 and an efficiency of
                    // 1.2, any V16 value from 119 to 121 passes.
                    helper.assertTrue(Math.abs(v16FePerMb - v8FePerMb
                                            * ArcforgeConfig.DIESEL_GENERATOR_EFFICIENCY_V16.getAsDouble()) <= 1.0,
                            "The V16 makes " + v16FePerMb + " FE/mB against the V8's " + v8FePerMb);
                })
                .thenIdle(spinUp + 5)
                .thenExecute(() -> {
                    for (int i = 0; i < engines.length; i++) {
                        var generator = helper.getBlockEntity(fronts[i], DieselGeneratorBlockEntity.class);
                        // After spin-up each plant must produce exactly its own engine's maxOutput
                        // per tick.
                        helper.assertTrue(generator.getMade()
                                        == DieselGeneratorBlockEntity.maxOutput(engines[i]),
                                engines[i] + " makes " + generator.getMade() + " FE/t");
                    }
                })
                .thenSucceed();
    }

    /** The Steam Cracker, assembled: it forms, takes Naphtha, waits for Steam in its second feed,
     *  and with heat cracks the Naphtha into four products. */
    static void steamCrackerCracks(GameTestHelper helper) {
        BlockPos front = new BlockPos(1, 1, 3);
        buildPlant(helper, PlantKind.STEAM_CRACKER, front);
        var recipe = recipe(helper, RefiningProcess.STEAM_CRACKING, ModFluids.NAPHTHA.get());
        // Steam cracking of Naphtha must need at least 800 °C and give four fluids; the product
        // loop below runs to a fixed 4 and relies on that count.
        helper.assertTrue(recipe.minTemp() >= 800 && recipe.fluids().size() == 4,
                "Steam cracking runs at " + recipe.minTemp() + "°C");
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    var cracker = helper.getBlockEntity(front, SteamCrackerBlockEntity.class);
                    helper.assertTrue(cracker.isFormed(), "The Steam Cracker didn't form");
                    RefiningCore core = cracker.getCore();
                    helper.assertTrue(fill(core.feed(), ModFluids.NAPHTHA.get(), recipe.input().amount())
                                    == recipe.input().amount(),
                            "It refused Naphtha");
                    heat(core, recipe.minTemp() + 150);
                })
                .thenIdle(3)
                .thenExecute(() -> {
                    var cracker = helper.getBlockEntity(front, SteamCrackerBlockEntity.class);
                    // With Naphtha and heat present, the empty second feed leaves the status at
                    // NO_STEAM.
                    helper.assertTrue(cracker.getStatus() == MachineStatus.NO_STEAM,
                            "Without steam it's " + cracker.getStatus());
                    fill(cracker.getCore().secondFeed(), ModFluids.STEAM.get(),
                            recipe.secondInput().orElseThrow().amount());
                })
                .thenWaitUntil(() -> {
                    var cracker = helper.getBlockEntity(front, SteamCrackerBlockEntity.class);
                    helper.assertTrue(cracker.getCore().product(0).getAmount()
                                    == recipe.fluids().get(0).amount(),
                            "No Ethylene yet (" + cracker.getStatus() + ")");
                })
                .thenExecute(() -> {
                    RefiningCore core = helper.getBlockEntity(front, SteamCrackerBlockEntity.class).getCore();
                    // Tank i must match recipe output i in fluid and amount for all four products.
                    for (int i = 0; i < 4; i++) {
                        helper.assertTrue(core.product(i).getResource(0).getFluid() == recipe.fluids().get(i).fluid().value()
                                        && core.product(i).getAmount() == recipe.fluids().get(i).amount(),
                                "Product " + i + " is wrong");
                    }
                    // Beyond matching the recipe's order, tank 1 must be Propylene in particular.
                    helper.assertTrue(core.product(1).getResource(0).is(ModFluids.PROPYLENE.get()),
                            "The second product isn't Propylene");
                })
                .thenSucceed();
    }

    // --- Cracking modes ----------------------------------------------------------------------

    /** The Cracking Unit's two modes on the same Heavy Oil: catalytic cracking wears a catalyst,
     *  hydrocracking takes Hydrogen and more heat for more Diesel and Kerosene and less Naphtha and
     *  Refinery Gas; the unit switches between them, and the mode survives a save and load. */
    static void crackingModes(GameTestHelper helper) {
        BlockPos front = new BlockPos(1, 1, 3);
        buildPlant(helper, PlantKind.CRACKING_UNIT, front);
        var catalytic = recipe(helper, RefiningProcess.CRACKING, ModFluids.HEAVY_OIL.get());
        // hydro is the CRACKING recipe for Heavy Oil looked up with HYDROCRACKING as the mode.
        var hydro = hydrocracking(helper);
        // Hydrocracking must use no catalyst and take a second input that accepts Hydrogen; a
        // recipe with no second input fails through orElse(false).
        helper.assertTrue(!hydro.usesCatalyst()
                        && hydro.secondInput().map(second -> second.test(FluidResource.of(ModFluids.HYDROGEN.get()))).orElse(false),
                "Hydrocracking isn't Hydrogen without a catalyst");
        helper.assertTrue(hydro.minTemp() > catalytic.minTemp() && hydro.heatPerTick() > catalytic.heatPerTick(),
                "Hydrocracking doesn't need more heat");
        // amount() gives 0 for a fluid a recipe doesn't make, which is how catalytic cracking is
        // required to yield no Kerosene at all.
        helper.assertTrue(amount(hydro, ModFluids.DIESEL.get()) > amount(catalytic, ModFluids.DIESEL.get())
                        && amount(hydro, ModFluids.KEROSENE.get()) > 0
                        && amount(catalytic, ModFluids.KEROSENE.get()) == 0
                        && amount(hydro, ModFluids.NAPHTHA.get()) < amount(catalytic, ModFluids.NAPHTHA.get())
                        && amount(hydro, ModFluids.REFINERY_GAS.get()) < amount(catalytic, ModFluids.REFINERY_GAS.get()),
                "The modes' products don't differ as they should");
        int hydrogen = hydro.secondInput().orElseThrow().amount();
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    var cracker = helper.getBlockEntity(front, CrackingUnitBlockEntity.class);
                    // A freshly formed unit must start in CATALYTIC mode.
                    helper.assertTrue(cracker.isFormed() && cracker.getMode() == CrackingMode.CATALYTIC,
                            "A new unit isn't catalytic");
                    // Heavy Oil is filled to hydrocracking's input amount, the mode the unit will
                    // run in after the switch.
                    helper.assertTrue(fill(cracker.getCore().feed(), ModFluids.HEAVY_OIL.get(), hydro.input().amount())
                                    == hydro.input().amount(),
                            "It refused Heavy Oil");
                    // Hydrogen goes in through the handler the unit exposes for SideMode.HYDROGEN,
                    // so that port mapping is tested as well; core.secondFeed() is checked as
                    // empty at the end.
                    helper.assertTrue(fill(cracker.getFluidHandler(net.torrorel.arcforge.machine.config.SideMode.HYDROGEN),
                                    ModFluids.HYDROGEN.get(), hydrogen) == hydrogen,
                            "Its Hydrogen port refused Hydrogen");
                    // Heats to hydrocracking's minimum plus 100 °C.
                    heat(cracker.getCore(), hydro.minTemp() + 100);
                })
                .thenIdle(3)
                .thenExecute(() -> {
                    var cracker = helper.getBlockEntity(front, CrackingUnitBlockEntity.class);
                    // Hydrogen and heat are not enough in catalytic mode: the unit still reports
                    // NO_CATALYST, so the mode decides which recipe it runs.
                    helper.assertTrue(cracker.getStatus() == MachineStatus.NO_CATALYST,
                            "With Hydrogen in catalytic mode it's " + cracker.getStatus());
                    // Switching to HYDROCRACKING is the only change; the feed, Hydrogen and heat
                    // are already in place.
                    cracker.setMode(CrackingMode.HYDROCRACKING);
                })
                .thenWaitUntil(() -> {
                    var cracker = helper.getBlockEntity(front, CrackingUnitBlockEntity.class);
                    // The wait compares tank 1 with hydrocracking's Diesel amount, so Diesel is
                    // expected as that recipe's second output.
                    helper.assertTrue(cracker.getCore().product(1).getAmount() == amount(hydro, ModFluids.DIESEL.get()),
                            "No Diesel yet (" + cracker.getStatus() + ")");
                })
                .thenExecute(() -> {
                    var cracker = helper.getBlockEntity(front, CrackingUnitBlockEntity.class);
                    RefiningCore core = cracker.getCore();
                    for (int i = 0; i < hydro.fluids().size(); i++) {
                        helper.assertTrue(core.product(i).getResource(0).getFluid() == hydro.fluids().get(i).fluid().value()
                                        && core.product(i).getAmount() == hydro.fluids().get(i).amount(),
                                "Product " + i + " is wrong");
                    }
                    // One batch of Heavy Oil and of Hydrogen went in, so both feeds must be empty.
                    helper.assertTrue(core.feed().getAmount() == 0 && core.secondFeed().getAmount() == 0,
                            "It didn't use its Heavy Oil and Hydrogen");
                    // Kerosene leaves by its own port, not out of the Refinery Gas port.
                    try (Transaction tx = Transaction.openRoot()) {
                        // Both extractions share one transaction that is never committed, so
                        // closing it rolls them back. The Kerosene port, asked for 1000 mB, must
                        // give the recipe's whole Kerosene amount.
                        helper.assertTrue(cracker.getFluidHandler(net.torrorel.arcforge.machine.config.SideMode.KEROSENE)
                                        .extract(FluidResource.of(ModFluids.KEROSENE.get()), 1000, tx)
                                        == amount(hydro, ModFluids.KEROSENE.get()),
                                "The Kerosene port doesn't give the Kerosene");
                        // Asking the Refinery Gas port for Kerosene must give nothing, so that
                        // port does not reach the Kerosene tank.
                        helper.assertTrue(cracker.getFluidHandler(net.torrorel.arcforge.machine.config.SideMode.REFINERY_GAS)
                                        .extract(FluidResource.of(ModFluids.KEROSENE.get()), 1000, tx) == 0,
                                "The Refinery Gas port gives Kerosene");
                    }
                    // The mode survives a save and load.
                    var registries = helper.getLevel().registryAccess();
                    // The core's state is written to a fresh TagValueOutput with problems
                    // discarded, using the level's registries so registry-bound values can be
                    // encoded.
                    var output = net.minecraft.world.level.storage.TagValueOutput.createWithContext(
                            net.minecraft.util.ProblemReporter.DISCARDING, registries);
                    core.save(output);
                    // Flipping the mode after saving makes the load observable: only a restored
                    // mode can turn it back to HYDROCRACKING.
                    cracker.setMode(CrackingMode.CATALYTIC);
                    // Loading the built tag back into the same core must restore HYDROCRACKING as
                    // read through cracker.getMode(), so the mode is part of the core's saved
                    // data.
                    core.load(net.minecraft.world.level.storage.TagValueInput.create(
                            net.minecraft.util.ProblemReporter.DISCARDING, registries, output.buildResult()));
                    helper.assertTrue(cracker.getMode() == CrackingMode.HYDROCRACKING, "The mode wasn't saved");
                })
                .thenSucceed();
    }

    /**
     * Looks up the cracking recipe for Heavy Oil with HYDROCRACKING as the mode argument.
     */
    private static RefiningRecipe hydrocracking(GameTestHelper helper) {
        var holder = MachineRecipes.refining(helper.getLevel(), RefiningProcess.CRACKING,
                new RefiningRecipe.Input(FluidResource.of(ModFluids.HEAVY_OIL.get()), 16_000),
                CrackingMode.HYDROCRACKING);
        // Also checks mode() on the result, so a recipe of any other mode fails here with a named
        // message.
        helper.assertTrue(holder.isPresent() && holder.get().value().mode() == CrackingMode.HYDROCRACKING,
                "No hydrocracking recipe for Heavy Oil");
        return holder.orElseThrow().value();
    }

    /**
     * Sums every output entry of the given fluid, so an absent fluid gives 0 and repeated entries
     * add up.
     */
    private static int amount(RefiningRecipe recipe, Fluid fluid) {
        return recipe.fluids().stream().filter(made -> made.fluid().value() == fluid)
                .mapToInt(FluidStackTemplate::amount).sum();
    }

    /** Natural Gas steam-cracks too, into less Ethylene and Propylene but more Hydrogen than
     *  Naphtha gives. */
    static void steamCrackerNaturalGas(GameTestHelper helper) {
        BlockPos front = new BlockPos(1, 1, 3);
        buildPlant(helper, PlantKind.STEAM_CRACKER, front);
        var naphtha = recipe(helper, RefiningProcess.STEAM_CRACKING, ModFluids.NAPHTHA.get());
        var gas = recipe(helper, RefiningProcess.STEAM_CRACKING, ModFluids.NATURAL_GAS.get());
        // Per batch, Natural Gas must give less Ethylene, more Hydrogen and at most a quarter of
        // Naphtha's Propylene: with 400 mB of Propylene from Naphtha, Natural Gas may give up to
        // 100.
        helper.assertTrue(amount(gas, ModFluids.ETHYLENE.get()) < amount(naphtha, ModFluids.ETHYLENE.get())
                        && amount(gas, ModFluids.HYDROGEN.get()) > amount(naphtha, ModFluids.HYDROGEN.get())
                        && amount(gas, ModFluids.PROPYLENE.get()) * 4 <= amount(naphtha, ModFluids.PROPYLENE.get()),
                "Natural Gas cracks like Naphtha");
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    var cracker = helper.getBlockEntity(front, SteamCrackerBlockEntity.class);
                    helper.assertTrue(cracker.isFormed(), "The Steam Cracker didn't form");
                    RefiningCore core = cracker.getCore();
                    // Natural Gas, Steam and heat all go in during the same step, so no blocked
                    // status is checked here.
                    helper.assertTrue(fill(core.feed(), ModFluids.NATURAL_GAS.get(), gas.input().amount())
                                    == gas.input().amount(),
                            "It refused Natural Gas");
                    fill(core.secondFeed(), ModFluids.STEAM.get(),
                            gas.secondInput().orElseThrow().amount());
                    heat(core, gas.minTemp() + 150);
                })
                .thenWaitUntil(() -> {
                    var cracker = helper.getBlockEntity(front, SteamCrackerBlockEntity.class);
                    // Tank 0 is compared with the Ethylene total, so Ethylene must lead the
                    // Natural Gas recipe's outputs.
                    helper.assertTrue(cracker.getCore().product(0).getAmount() == amount(gas, ModFluids.ETHYLENE.get()),
                            "No Ethylene yet (" + cracker.getStatus() + ")");
                })
                .thenExecute(() -> {
                    RefiningCore core = helper.getBlockEntity(front, SteamCrackerBlockEntity.class).getCore();
                    for (int i = 0; i < gas.fluids().size(); i++) {
                        helper.assertTrue(core.product(i).getResource(0).getFluid() == gas.fluids().get(i).fluid().value()
                                        && core.product(i).getAmount() == gas.fluids().get(i).amount(),
                                "Product " + i + " is wrong");
                    }
                    // One batch of Natural Gas went in, so the feed must be empty.
                    helper.assertTrue(core.feed().getAmount() == 0, "It didn't use the Natural Gas");
                })
                .thenSucceed();
    }

    // --- Light oil ---------------------------------------------------------------------------

    /** Light Oil comes off the tower for either crude at the heights that reach it, comes out of
     *  both cracking modes, and is a reactor feed. */
    static void lightOilOnCrudeChain(GameTestHelper helper) {
        // Each row is {tower height, expected Light Oil mB, expected total mB of all outputs}: a
        // 10-high tower must give 80 mB of Light Oil out of 950, a 14-high one 100 of 970.
        int[][] expected = {{10, 80, 950}, {14, 100, 970}};
        // Both crudes are held to the same rows.
        for (Fluid crude : List.of(ModFluids.CRUDE_OIL.get(), ModFluids.SOUR_CRUDE_OIL.get())) {
            var distilling = MachineRecipes.distilling(helper.getLevel(), FluidResource.of(crude));
            helper.assertTrue(distilling.isPresent(), "No distilling recipe for " + crude);
            var recipe = distilling.orElseThrow().value();
            for (int[] row : expected) {
                // outputs is called with the row's height and 0f, and returns a map from fluid to
                // mB; getOrDefault counts a missing Light Oil entry as 0.
                var outputs = recipe.outputs(row[0], 0f);
                int light = outputs.getOrDefault(ModFluids.LIGHT_OIL.get(), 0);
                // The total sums every fluid in the map, not only Light Oil.
                int total = outputs.values().stream().mapToInt(Integer::intValue).sum();
                helper.assertTrue(light == row[1] && total == row[2],
                        crude + " " + row[0] + " high makes " + light + " Light Oil of " + total + " mB");
            }
            // A 6-high tower gives none.
            helper.assertTrue(!recipe.outputs(6, 0f).containsKey(ModFluids.LIGHT_OIL.get()),
                    crude + " gives Light Oil 6 high");
        }
        // Cracking is the other source.
        var catalytic = recipe(helper, RefiningProcess.CRACKING, ModFluids.HEAVY_OIL.get());
        // Both cracking modes must list Light Oil among their outputs.
        helper.assertTrue(amount(catalytic, ModFluids.LIGHT_OIL.get()) > 0
                        && amount(hydrocracking(helper), ModFluids.LIGHT_OIL.get()) > 0,
                "Cracking gives no Light Oil");
        // And the reactor takes it.
        helper.assertTrue(MachineRecipes.isReactorFluid(helper.getLevel(),
                        FluidResource.of(ModFluids.LIGHT_OIL.get())),
                "Nothing in the reactor takes Light Oil");
        // Nothing here ticks, so the test succeeds as soon as the checks pass.
        helper.succeed();
    }

    // --- Sour crude and sulfur ---------------------------------------------------------------

    /** Sour Crude's sour cuts, hydrotreated, give enough Hydrogen Sulfide for about one Sulfur Dust
     *  per bucket, and the Claus unit gives one mB of Steam per mB of Hydrogen Sulfide. */
    static void sourCrudeSulfurYield(GameTestHelper helper) {
        // orElseThrow throws if Sour Crude has no distilling recipe, failing the test without a
        // named message.
        var distilling = MachineRecipes.distilling(helper.getLevel(),
                        FluidResource.of(ModFluids.SOUR_CRUDE_OIL.get()))
                .orElseThrow().value();
        // The cuts are read at height 14 with 0f as the second argument.
        var cuts = distilling.outputs(14, 0f);
        double sulfide = 0;
        for (Fluid sour : List.of(ModFluids.SOUR_DIESEL.get(), ModFluids.SOUR_KEROSENE.get())) {
            // A missing sour cut counts as 0 and fails the assertion below.
            int cut = cuts.getOrDefault(sour, 0);
            helper.assertTrue(cut > 0, "Sour Crude gives no " + sour + " 14 high");
            // Each sour cut has a hydrotreating recipe.
            var treating = recipe(helper, RefiningProcess.HYDROTREATING, sour);
            // Scales each cut by its treating recipe's Hydrogen Sulfide yield per mB of feed: a
            // 200 mB cut through a recipe turning 1000 mB into 250 mB adds 50 mB. The double cast
            // keeps the division from truncating.
            sulfide += (double) cut * amount(treating, ModFluids.HYDROGEN_SULFIDE.get())
                    / treating.input().amount();
        }
        var recovery = recipe(helper, RefiningProcess.SULFUR_RECOVERY, ModFluids.HYDROGEN_SULFIDE.get());
        // Turns the Hydrogen Sulfide into dust by fractional recovery batches: 50 mB against a 50
        // mB recovery input that yields one dust gives 1.0, inside the allowed 0.9 to 1.2.
        double dust = sulfide / recovery.input().amount() * recovery.itemResult().getCount();
        helper.assertTrue(recovery.itemResult().is(ModItems.SULFUR_DUST.get()) && dust >= 0.9 && dust <= 1.2,
                String.format(Locale.ROOT, "A bucket of Sour Crude gives %.2f Sulfur Dust", dust));
        // Each recovery batch must give Steam equal to its Hydrogen Sulfide input, one mB per mB.
        helper.assertTrue(amount(recovery, ModFluids.STEAM.get()) == recovery.input().amount(),
                "The Steam isn't 1 mB per mB of Hydrogen Sulfide");
        helper.succeed();
    }

    /** The flare stack takes gas but no liquid at its sides and nothing on top, lights while
     *  flaring, and burns until it is empty. */
    static void flareStackBurns(GameTestHelper helper) {
        BlockPos pos = new BlockPos(0, 1, 0);
        helper.setBlock(pos, net.torrorel.arcforge.registry.ModBlocks.FLARE_STACK.get());
        var flare = helper.getBlockEntity(pos, net.torrorel.arcforge.blockentity.machine.FlareStackBlockEntity.class);
        // The north side must expose a fluid handler and the top must expose none.
        var side = flare.getFluidHandler(Direction.NORTH);
        helper.assertTrue(side != null && flare.getFluidHandler(Direction.UP) == null,
                "Its faces are wrong");
        // Naphtha must be refused at the side, while 2000 mB of Refinery Gas must go in whole.
        helper.assertTrue(fill(side, ModFluids.NAPHTHA.get(), 1000) == 0, "It took a liquid");
        helper.assertTrue(fill(side, ModFluids.REFINERY_GAS.get(), 2000) == 2000,
                "It refused Refinery Gas");
        // Two ticks after filling, LIT must be true; the wait then runs until the tank reads 0,
        // and two ticks later getBurnt() must be 0, so burning stops with the tank.
        helper.startSequence()
                .thenIdle(2)
                .thenExecute(() -> helper.assertTrue(
                        helper.getBlockState(pos).getValue(net.torrorel.arcforge.block.machine.FlareStackBlock.LIT),
                        "It isn't lit while flaring"))
                .thenWaitUntil(() -> helper.assertTrue(
                        flare.getTank().getAmount() == 0, "It still holds " + flare.getTank().getAmount() + " mB"))
                .thenIdle(2)
                .thenExecute(() -> helper.assertTrue(flare.getBurnt() == 0, "It burns with nothing in it"))
                .thenSucceed();
    }

    /** The fuels and the lubricant: each burner fuel burns at its configured heat per mB and
     *  temperature and runs a gas turbine; Diesel, Gasoline, Biodiesel, Refinery Gas and Kerosene
     *  fuel the Diesel Generator but Naphtha doesn't; and Lubricant's bonus is the configured one. */
    static void fuelsAndLubricant(GameTestHelper helper) {
        // Each row is {fluid, configured heat units per mB, configured burn temperature}; the
        // boxed values are cast back with (int) below.
        Object[][] fuels = {
                {ModFluids.GASOLINE.get(),     ArcforgeConfig.GASOLINE_HU_PER_MB.getAsInt(),     ArcforgeConfig.GASOLINE_BURN_TEMPERATURE.getAsInt()},
                {ModFluids.DIESEL.get(),       ArcforgeConfig.DIESEL_HU_PER_MB.getAsInt(),       ArcforgeConfig.DIESEL_BURN_TEMPERATURE.getAsInt()},
                {ModFluids.KEROSENE.get(),     ArcforgeConfig.KEROSENE_HU_PER_MB.getAsInt(),     ArcforgeConfig.KEROSENE_BURN_TEMPERATURE.getAsInt()},
                {ModFluids.REFINERY_GAS.get(), ArcforgeConfig.REFINERY_GAS_HU_PER_MB.getAsInt(), ArcforgeConfig.REFINERY_GAS_BURN_TEMPERATURE.getAsInt()},
        };
        for (Object[] row : fuels) {
            var fuel = BurnerFuel.of((Fluid) row[0]);
            // BurnerFuel.of must return a fuel whose huPerMb and burnTemperature, called with
            // Integer.MAX_VALUE, equal the config and whose gasTurbine() is true. The null check
            // comes first, so a missing fuel fails the assertion instead of throwing.
            helper.assertTrue(fuel != null
                            && fuel.huPerMb() == (int) row[1]
                            && fuel.burnTemperature(Integer.MAX_VALUE) == (int) row[2]
                            && fuel.gasTurbine(),
                    row[0] + " doesn't burn as configured");
        }
        // Each of these fuels the Diesel Generator; Naphtha doesn't.
        for (Fluid fluid : List.of(ModFluids.DIESEL.get(), ModFluids.GASOLINE.get(),
                ModFluids.BIODIESEL.get(), ModFluids.REFINERY_GAS.get(), ModFluids.KEROSENE.get())) {
            // EngineFuel.of must be non-null for each listed fluid.
            helper.assertTrue(EngineFuel.of(fluid) != null, fluid + " doesn't fuel the Diesel Generator");
        }
        // Naphtha must get no EngineFuel, matching the Diesel Generator's refusal of it.
        helper.assertTrue(EngineFuel.of(ModFluids.NAPHTHA.get()) == null,
                "Naphtha fuels the Diesel Generator");
        // Refinery Gas must count as a gas and Gasoline must not.
        helper.assertTrue(net.torrorel.arcforge.steam.Gases.isGas(ModFluids.REFINERY_GAS.get())
                        && !net.torrorel.arcforge.steam.Gases.isGas(ModFluids.GASOLINE.get()),
                "Gas and liquid are mixed up");
        // Lubricant's bonus is 1 plus the configured premium, and beats Heavy Oil's.
        double premium = net.torrorel.arcforge.steam.Lubricant.bonus(FluidResource.of(ModFluids.LUBRICANT.get()));
        // The bonus is a double, so it is compared with 1 plus the configured premium within 1e-9
        // rather than exactly.
        helper.assertTrue(Math.abs(premium - (1.0 + ArcforgeConfig.LUBRICANT_PREMIUM_BONUS.getAsDouble())) < 1e-9,
                "Lubricant gives " + premium);
        // Lubricant's bonus must be strictly higher than the one for Heavy Oil.
        helper.assertTrue(premium > net.torrorel.arcforge.steam.Lubricant.bonus(
                        FluidResource.of(ModFluids.HEAVY_OIL.get())),
                "Lubricant isn't better than Heavy Oil");
        helper.succeed();
    }

    /** Petroleum Coke is coal coke and a carbon fuel, and Kerosene fuels the Jetpack. */
    static void cokeAndKerosene(GameTestHelper helper) {
        // Petroleum Coke shares the coal coke tag with Coal Coke, and is tagged a carbon fuel.
        var coke = new ItemStack(ModItems.PETROLEUM_COKE.get());
        // Petroleum Coke and Coal Coke must both carry the coal coke tag.
        helper.assertTrue(coke.is(ModItemTags.COAL_COKE)
                        && new ItemStack(ModItems.COAL_COKE.get()).is(ModItemTags.COAL_COKE),
                "Petroleum Coke isn't in c:coal_coke");
        helper.assertTrue(coke.is(ModItemTags.CARBON_FUELS), "Petroleum Coke isn't a carbon fuel");

        // Kerosene is a Jetpack fuel that the Jetpack accepts.
        helper.assertTrue(JetpackFuel.of(ModFluids.KEROSENE.get()) != null,
                "Kerosene isn't a Jetpack fuel");
        // The Tempered Jetpack must accept Kerosene, beyond Kerosene merely being a Jetpack fuel.
        helper.assertTrue(JetpackItem.accepts(new ItemStack(ModItems.TEMPERED_JETPACK.get()), ModFluids.KEROSENE.get()),
                "The Jetpack refuses Kerosene");
        // Nothing here ticks, so the test succeeds at once.
        helper.succeed();
    }

    /** A ring of gravel around a Bitumen Bucket crafts eight Asphalt and leaves the bucket. */
    static void asphaltFromBitumen(GameTestHelper helper) {
        // Looks the recipe up by its key arcforge:crafting/asphalt_from_bitumen in the level's
        // recipe map.
        var holder = helper.getLevel().recipeAccess().recipeMap()
                .byKey(net.minecraft.resources.ResourceKey.create(
                        net.minecraft.core.registries.Registries.RECIPE,
                        net.minecraft.resources.Identifier.fromNamespaceAndPath("arcforge", "crafting/asphalt_from_bitumen")));
        // The instanceof check makes the cast below safe to perform.
        helper.assertTrue(holder != null && holder.value() instanceof CraftingRecipe,
                "No asphalt-from-Bitumen recipe");
        var recipe = (CraftingRecipe) holder.value();

        var gravel = new ItemStack(Items.GRAVEL);
        // The 3×3 grid is filled row by row: eight gravel around the Bitumen Bucket at index 4,
        // the centre.
        var grid = CraftingInput.of(3, 3, List.of(gravel, gravel, gravel, gravel,
                new ItemStack(ModItems.BITUMEN_BUCKET.get()), gravel, gravel, gravel, gravel));
        // The recipe must match this exact grid.
        helper.assertTrue(recipe.matches(grid, helper.getLevel()), "Gravel and Bitumen don't match");

        // Assembling the grid must give eight Asphalt.
        var result = recipe.assemble(grid);
        helper.assertTrue(result.is(ModItems.ASPHALT.get()) && result.getCount() == 8,
                "It makes " + result);
        // Index 4 of the remaining items is the centre slot, where an empty Bucket must be left
        // behind.
        helper.assertTrue(recipe.getRemainingItems(grid).get(4).is(Items.BUCKET),
                "The bucket isn't left");
        // All checks passed without a tick, so the test succeeds here.
        helper.succeed();
    }
}

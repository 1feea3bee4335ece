package net.torrorel.arcforge.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.block.multiblock.CentrifugeCascadeControllerBlock;
import net.torrorel.arcforge.block.multiblock.CentrifugeCascadePart;
import net.torrorel.arcforge.block.multiblock.GasCentrifugeBlock;
import net.torrorel.arcforge.blockentity.multiblock.CentrifugeCascadeBlockEntity;
import net.torrorel.arcforge.blockentity.storage.PressurizedCylinderBlockEntity;
import net.torrorel.arcforge.blockentity.storage.ReservoirKind;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.item.storage.PortableStorageItem;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.nuclear.Corrosion;
import net.torrorel.arcforge.nuclear.Enrichment;
import net.torrorel.arcforge.nuclear.HazmatSuit;
import net.torrorel.arcforge.nuclear.RadiationDose;
import net.torrorel.arcforge.nuclear.RadiationField;
import net.torrorel.arcforge.recipe.ChemicalReactingRecipe;
import net.torrorel.arcforge.recipe.ChemicalReactorInput;
import net.torrorel.arcforge.recipe.MachineRecipes;
import net.torrorel.arcforge.recipe.SiftingRecipe;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.worldgen.ModWorldgen;

/**
 * Game tests for the nuclear chain: ores and their veins, the uranium chemistry,
 * the enrichment math, the centrifuge cascade, corrosive storage, the radiation
 * field and the hazmat suit.
 */
public final class NuclearGameTests {
    private NuclearGameTests() {}

    private static boolean tagged(Item item, String path) {
        // This builds a stack per call and checks it against the common "c" item tag at the given
        // path.
        return new ItemStack(item).is(TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", path)));
    }

    private static int fill(ResourceHandler<FluidResource> handler, FluidResource resource, int amount) {
        // Commit before the try block closes, or the insert is rolled back when the transaction
        // closes. Later fills on the same tank rely on earlier ones having stuck: the
        // one-assay-per-cylinder check only means something once 3% UF6 is actually inside.
        try (Transaction tx = Transaction.openRoot()) {
            int inserted = handler.insert(resource, amount, tx);
            tx.commit();
            return inserted;
        }
    }

    /**
     * Assays are in thousandths of a percent: 711 is natural uranium at 0.711%, 3000 is 3%, and
     * 20000 is the 20% cap.
     */
    private static FluidResource uf6(int pcm) {
        return Enrichment.withAssay(ModFluids.URANIUM_HEXAFLUORIDE.get(), pcm);
    }

    // -- the chain, one recipe at a time -------------------------------------------------

    private static boolean crushesInto(GameTestHelper helper, Item input, Item dust, int count) {
        // If there is no recipe or the recipe has no result, the answer is false.
        return MachineRecipes.crushing(helper.getLevel(), new ItemStack(input))
                .flatMap(r -> r.value().result())
                .map(r -> r.create().is(dust) && r.count() == count)
                .orElse(false);
    }

    private static boolean gives(SiftingRecipe recipe, Item item) {
        // Any one output matching is enough, whatever its chance.
        return recipe.outputs().stream().anyMatch(o -> o.item().create().is(item));
    }

    /** Raw ore to pressed plate, through the machines and the vanilla smelt. */
    static void ores(GameTestHelper helper) {
        var level = helper.getLevel();

        // Uraninite and its deepslate variant crush into two dust and count as ore.
        for (Item ore : List.of(ModItems.URANINITE_ORE.get(), ModItems.DEEPSLATE_URANINITE_ORE.get())) {
            helper.assertTrue(crushesInto(helper, ore, ModItems.URANINITE_DUST.get(), 2),
                    ore + " doesn't crush into 2 Uraninite Dust");
            // The ore flag marks the recipe as one the array doubles.
            helper.assertTrue(MachineRecipes.crushing(level, new ItemStack(ore)).orElseThrow().value().ore(),
                    ore + " isn't doubled by the array");
        }

        // Either ratio counts for the raw ore.
        helper.assertTrue(crushesInto(helper, ModItems.RAW_URANINITE.get(), ModItems.URANINITE_DUST.get(), 1)
                        || crushesInto(helper, ModItems.RAW_URANINITE.get(), ModItems.URANINITE_DUST.get(), 2),
                "Raw Uraninite doesn't crush");

        // Galena gives Lead Dust, with a chance of Silver Dust on the side.
        var galena = MachineRecipes.crushing(level, new ItemStack(ModItems.GALENA_ORE.get())).orElseThrow().value();
        helper.assertTrue(galena.result().map(r -> r.create().is(ModItems.LEAD_DUST.get())).orElse(false),
                "Galena Ore doesn't crush into Lead Dust");
        // The float chance is compared with a tolerance, since 0.10f isn't exact.
        helper.assertTrue(galena.bonus().map(r -> r.create().is(ModItems.SILVER_DUST.get())).orElse(false)
                        && Math.abs(galena.bonusChance() - 0.10f) < 1e-4f,
                "Galena's bonus isn't a 10% chance of Silver Dust");

        // Both minerals come out of one sifting.
        var sand = MachineRecipes.sifting(level, new ItemStack(ModItems.HEAVY_MINERAL_SAND.get())).orElseThrow().value();
        helper.assertTrue(gives(sand, ModItems.MONAZITE.get()) && gives(sand, ModItems.ZIRCON.get()),
                "Heavy Mineral Sand doesn't sift into Monazite and Zircon");
        helper.assertTrue(crushesInto(helper, ModItems.MONAZITE.get(), ModItems.MONAZITE_DUST.get(), 1),
                "Monazite doesn't crush into dust");
        helper.assertTrue(crushesInto(helper, ModItems.ZIRCON.get(), ModItems.ZIRCON_DUST.get(), 1),
                "Zircon doesn't crush into dust");

        // Either the arcforge smelter or the furnace will do.
        var smelted = MachineRecipes.arcforgeSmelting(level, new ItemStack(ModItems.RAW_GALENA.get()), ItemStack.EMPTY)
                .isPresent();
        var furnace = level.recipeAccess().getRecipeFor(RecipeType.SMELTING,
                new SingleRecipeInput(new ItemStack(ModItems.RAW_GALENA.get())), level).isPresent();
        helper.assertTrue(smelted || furnace, "Raw Galena doesn't smelt into Lead");

        // A Lead Ingot presses into a plate.
        var plate = MachineRecipes.pressing(level, new ItemStack(ModItems.PLATE_DIE.get()),
                new ItemStack(ModItems.LEAD_INGOT.get()));
        helper.assertTrue(plate.isPresent()
                        && plate.get().value().result().create().is(ModItems.LEAD_PLATE.get()),
                "A Lead Ingot doesn't press into a plate");

        // The common tags.
        helper.assertTrue(tagged(ModItems.URANINITE_ORE.get(), "ores/uranium")
                        && tagged(ModItems.DEEPSLATE_URANINITE_ORE.get(), "ores/uranium"),
                "Uraninite Ore isn't c:ores/uranium");
        helper.assertTrue(tagged(ModItems.GALENA_ORE.get(), "ores/lead")
                        && tagged(ModItems.RAW_GALENA.get(), "raw_materials/lead")
                        && tagged(ModItems.RAW_GALENA_BLOCK.get(), "storage_blocks/raw_lead"),
                "Galena's tags are wrong");
        helper.assertTrue(tagged(ModItems.RAW_URANINITE.get(), "raw_materials/uranium")
                        && tagged(ModItems.RAW_URANINITE_BLOCK.get(), "storage_blocks/raw_uranium"),
                "Raw Uraninite's tags are wrong");
        helper.assertTrue(tagged(ModItems.LEAD_INGOT.get(), "ingots/lead")
                        && tagged(ModItems.LEAD_DUST.get(), "dusts/lead")
                        && tagged(ModItems.LEAD_PLATE.get(), "plates/lead")
                        && tagged(ModItems.LEAD_BLOCK.get(), "storage_blocks/lead"),
                "Lead's tags are wrong");
        helper.assertTrue(tagged(ModItems.URANINITE_DUST.get(), "dusts/uraninite")
                        && tagged(ModItems.MONAZITE.get(), "gems/monazite")
                        && tagged(ModItems.ZIRCON.get(), "gems/zircon")
                        && tagged(ModItems.DEPLETED_URANIUM_INGOT.get(), "ingots/depleted_uranium"),
                "The dust and gem tags are wrong");
        helper.succeed();
    }

    /**
     * Each ore feature placed into a block of host rock, and the three ore toggles
     * checked to be on by default.
     */
    static void veins(GameTestHelper helper) {
        BlockPos low = new BlockPos(0, 1, 0);
        BlockPos high = new BlockPos(6, 7, 6);
        Block stone = Blocks.STONE;

        // Galena in stone.
        for (BlockPos p : BlockPos.betweenClosed(low, high)) {
            // betweenClosed hands back one mutable position reused on every iteration, so each
            // position is copied before use.
            helper.setBlock(p.immutable(), stone);
        }
        place(helper, "ore_galena");
        helper.assertTrue(count(helper, low, high, ModBlocks.GALENA_ORE.get()) > 0,
                "No Galena Ore placed");

        // Uraninite in deepslate.
        for (BlockPos p : BlockPos.betweenClosed(low, high)) {
            helper.setBlock(p.immutable(), Blocks.DEEPSLATE);
        }
        place(helper, "ore_uraninite");
        helper.assertTrue(count(helper, low, high, ModBlocks.DEEPSLATE_URANINITE_ORE.get()) > 0,
                "No Deepslate Uraninite Ore placed");

        // The sand, in sand over a stone floor.
        for (BlockPos p : BlockPos.betweenClosed(low, high)) {
            // Only the bottom layer, y == 1, is stone. Everything above it is sand.
            helper.setBlock(p.immutable(), p.getY() == 1 ? Blocks.STONE : Blocks.SAND);
        }
        place(helper, "ore_heavy_mineral_sand");
        helper.assertTrue(count(helper, low, high, ModBlocks.HEAVY_MINERAL_SAND.get()) > 0,
                "No Heavy Mineral Sand placed");

        // All three are on by default.
        for (String ore : List.of("uraninite", "galena", "heavyMineralSand")) {
            // The config entry must exist. The predicate is then asked with a null argument, so
            // its answer rests on the named toggle.
            helper.assertTrue(ArcforgeConfig.ORES.get(ore) != null
                    && new ModWorldgen.OreEnabled(ore).test(null),
                    ore + " isn't on by default");
        }
        helper.succeed();
    }

    /**
     * Places the feature registered under the given id in the middle of the test
     * area, trying up to eight times since a single placement may place nothing.
     */
    private static void place(GameTestHelper helper, String id) {
        var level = helper.getLevel();
        Holder.Reference<Feature<?>> feature = level.registryAccess()
                .lookupOrThrow(Registries.FEATURE)
                .getOrThrow(ResourceKey.create(Registries.FEATURE, Identifier.fromNamespaceAndPath("arcforge", id)));
        // The cast below assumes a config ore feature, so the type is asserted first to give a
        // clear message.
        helper.assertTrue(feature.value() instanceof ModWorldgen.ConfigOre,
                id + " isn't a config ore feature");
        @SuppressWarnings("unchecked")
        Feature<Object> placer = (Feature<Object>) feature.value();
        // (3,4,3) is the middle of the 7x7x7 box from (0,1,0) to (6,7,6) that the test fills with
        // host rock.
        BlockPos origin = helper.absolutePos(new BlockPos(3, 4, 3));
        boolean placed = false;
        // The loop stops at the first placement that reports success. After eight failures it
        // gives up quietly and leaves the block count to fail the test.
        for (int i = 0; i < 8 && !placed; i++) {
            placed = placer.place(level, level.getChunkSource().getGenerator(), level.getRandom(), origin);
        }
    }

    private static int count(GameTestHelper helper, BlockPos low, BlockPos high, Block block) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(low, high)) {
            if (helper.getBlockState(p.immutable()).is(block)) n++;
        }
        return n;
    }

    /**
     * Looks up the chemical reactor recipe for the given input, failing the test
     * if there is none.
     */
    private static ChemicalReactingRecipe react(GameTestHelper helper, ChemicalReactorInput input, String what) {
        // assertTrue throws when the recipe is missing, so get() is reached only when one is
        // present.
        var recipe = MachineRecipes.chemicalReacting(helper.getLevel(), input);
        helper.assertTrue(recipe.isPresent(), "No recipe: " + what);
        return recipe.get().value();
    }

    private static boolean makesFluid(ChemicalReactingRecipe recipe, Fluid fluid) {
        return recipe.fluidOutput().map(o -> o.fluid().value() == fluid).orElse(false);
    }

    private static boolean makesItem(ChemicalReactingRecipe recipe, Item item) {
        return recipe.itemOutput().map(o -> o.create().is(item)).orElse(false);
    }

    /**
     * The chemistry from Uraninite Dust to UF6, the Hydrofluoric Acid branch, and
     * Depleted UF6 back to Depleted Uranium.
     */
    static void chemistry(GameTestHelper helper) {
        var level = helper.getLevel();
        // The same Sulfuric Acid drives both the leaching step and the Hydrofluoric Acid branch.
        FluidResource acid = FluidResource.of(ModFluids.SULFURIC_ACID.get());

        // Leaching the dust in sulfuric acid.
        var leach = react(helper,
                new ChemicalReactorInput(new ItemStack(ModItems.URANINITE_DUST.get()), acid, 1000,
                        FluidResource.EMPTY, 0), "leaching");
        helper.assertTrue(makesFluid(leach, ModFluids.URANYL_SULFATE_SOLUTION.get()),
                "Uraninite Dust doesn't leach into Uranyl Sulfate Solution");

        // Precipitation takes two fluids and no item.
        var adu = react(helper,
                new ChemicalReactorInput(ItemStack.EMPTY, FluidResource.of(ModFluids.URANYL_SULFATE_SOLUTION.get()), 1000,
                        FluidResource.of(ModFluids.AMMONIA.get()), 1000), "precipitating");
        helper.assertTrue(makesItem(adu, ModItems.AMMONIUM_DIURANATE.get()),
                "Uranyl Sulfate and Ammonia don't make Ammonium Diuranate");

        // Calcination happens in the furnace.
        var calcined = level.recipeAccess().getRecipeFor(RecipeType.SMELTING,
                new SingleRecipeInput(new ItemStack(ModItems.AMMONIUM_DIURANATE.get())), level);
        // The check is on the assembled output, not only on whether a furnace recipe exists.
        helper.assertTrue(calcined.isPresent() && calcined.get().value()
                        .assemble(new SingleRecipeInput(new ItemStack(ModItems.AMMONIUM_DIURANATE.get())))
                        .is(ModItems.YELLOWCAKE.get()),
                "Ammonium Diuranate doesn't calcine into Yellowcake");

        // The conversion to UF6, one step at a time.
        FluidResource hydrogen = FluidResource.of(ModFluids.HYDROGEN.get());
        var dioxide = react(helper,
                new ChemicalReactorInput(new ItemStack(ModItems.YELLOWCAKE.get()), hydrogen, 1000,
                        FluidResource.EMPTY, 0), "UO2");
        helper.assertTrue(makesItem(dioxide, ModItems.URANIUM_DIOXIDE.get()),
                "Yellowcake and Hydrogen don't make Uranium Dioxide");

        var tetra = react(helper,
                new ChemicalReactorInput(new ItemStack(ModItems.URANIUM_DIOXIDE.get()),
                        FluidResource.of(ModFluids.HYDROFLUORIC_ACID.get()), 1000, FluidResource.EMPTY, 0), "UF4");
        helper.assertTrue(makesItem(tetra, ModItems.URANIUM_TETRAFLUORIDE.get()),
                "UO2 and HF don't make Uranium Tetrafluoride");

        var hex = react(helper,
                new ChemicalReactorInput(new ItemStack(ModItems.URANIUM_TETRAFLUORIDE.get()),
                        FluidResource.of(ModFluids.FLUORINE.get()), 1000, FluidResource.EMPTY, 0), "UF6");
        helper.assertTrue(makesFluid(hex, ModFluids.URANIUM_HEXAFLUORIDE.get()),
                "UF4 and Fluorine don't make UF6");

        // The branch: HF out of the mineral, Hydrogen and Fluorine back out of the HF.
        var hf = react(helper,
                new ChemicalReactorInput(new ItemStack(ModItems.FLUORITE_DUST.get()), acid, 1000,
                        FluidResource.EMPTY, 0), "HF");
        helper.assertTrue(makesFluid(hf, ModFluids.HYDROFLUORIC_ACID.get()),
                "Fluorite Dust and Sulfuric Acid don't make Hydrofluoric Acid");

        var electrolysis = MachineRecipes.electrolyzing(level, FluidResource.of(ModFluids.HYDROFLUORIC_ACID.get()));
        helper.assertTrue(electrolysis.map(r -> r.value().primary().fluid().value() == ModFluids.HYDROGEN.get()
                                && r.value().secondary().map(s -> s.fluid().value() == ModFluids.FLUORINE.get())
                                        .orElse(false))
                        .orElse(false),
                "Hydrofluoric Acid doesn't electrolyse into Hydrogen and Fluorine");

        // Depleted UF6, Hydrogen and Steam make Depleted Uranium Dust, which smelts into an ingot.
        var du = react(helper,
                new ChemicalReactorInput(ItemStack.EMPTY, ItemStack.EMPTY,
                        Enrichment.withAssay(ModFluids.DEPLETED_URANIUM_HEXAFLUORIDE.get(), 250), 1000, hydrogen, 1000,
                        FluidResource.of(ModFluids.STEAM.get()), 1000), "Depleted Uranium");
        helper.assertTrue(makesItem(du, ModItems.DEPLETED_URANIUM_DUST.get()),
                "Depleted UF6, Hydrogen and Steam don't make Depleted Uranium Dust");
        helper.assertTrue(MachineRecipes.arcforgeSmelting(level,
                        new ItemStack(ModItems.DEPLETED_URANIUM_DUST.get()), ItemStack.EMPTY).isPresent()
                        || level.recipeAccess().getRecipeFor(RecipeType.SMELTING,
                                new SingleRecipeInput(new ItemStack(ModItems.DEPLETED_URANIUM_DUST.get())), level)
                                .isPresent(),
                "Depleted Uranium Dust doesn't smelt into an ingot");

        helper.succeed();
    }

    /**
     * The feed and separative work per unit of product at three target assays,
     * and how assays are carried on the UF6 resource.
     */
    static void enrichmentMath(GameTestHelper helper) {
        // {product pcm, feed per unit, SWU per unit} at 0.711% feed and 0.25% tails.
        double[][] points = {{3000, 6.0, 3.8}, {5000, 10.3, 7.9}, {20000, 42.8, 41.6}};
        for (double[] p : points) {
            int product = (int) p[0];
            double feed = Enrichment.feedPerProduct(product, 711, 250);
            double work = Enrichment.swuPerProduct(product, 711, 250);
            helper.assertTrue(Math.abs(feed - p[1]) < 0.06 && Math.abs(work - p[2]) < 0.06,
                    Enrichment.percent(product) + ": " + feed + " feed and " + work + " SWU a unit");
        }

        // The assay is part of the resource, so two assays are two resources.
        helper.assertTrue(Enrichment.assay(FluidResource.of(ModFluids.URANIUM_HEXAFLUORIDE.get())) == 711,
                "UF6 without an assay isn't natural");
        // A requested 30% comes back as 20000, so assays above the cap can't exist on a resource.
        helper.assertTrue(Enrichment.assay(uf6(30000)) == 20000, "An assay over 20% wasn't clamped");
        helper.assertTrue(CentrifugeCascadeBlockEntity.maxTarget() <= 20000, "The cap is over 20%");
        // The assay is part of the resource's identity, so 3% and 5% UF6 never merge in one tank.
        helper.assertTrue(!uf6(3000).equals(uf6(5000)), "Two assays are the same resource");

        helper.succeed();
    }

    // -- the hall -------------------------------------------------------------------------

    /** A 3x3 floor of casing with the controller and four gas centrifuges on it. */
    static BlockPos buildCascade(GameTestHelper helper, BlockPos origin) {
        // A 3x3 casing floor with the controller in the middle of the north edge.
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                helper.setBlock(origin.offset(x, 0, z), ModBlocks.CENTRIFUGE_CASCADE_CASING.get());
            }
        }
        // The controller sits in the middle of the north edge and faces north, out of the hall.
        BlockPos controller = origin.offset(1, 0, 0);
        helper.setBlock(controller, ModBlocks.CENTRIFUGE_CASCADE_CONTROLLER.get().defaultBlockState()
                .setValue(CentrifugeCascadeControllerBlock.FACING, Direction.NORTH));

        // One column sits one block in from the north edge, and three fill the south row. Each
        // column is a lower and an upper half. setBlock places only the state it is given, so both
        // halves are set explicitly.
        for (BlockPos col : List.of(origin.offset(1, 1, 1),    // exactly one block in
                origin.offset(0, 1, 2), origin.offset(1, 1, 2), origin.offset(2, 1, 2))) {
            helper.setBlock(col, ModBlocks.GAS_CENTRIFUGE.get().defaultBlockState()
                    .setValue(GasCentrifugeBlock.HALF, DoubleBlockHalf.LOWER));
            helper.setBlock(col.above(), ModBlocks.GAS_CENTRIFUGE.get().defaultBlockState()
                    .setValue(GasCentrifugeBlock.HALF, DoubleBlockHalf.UPPER));
        }
        return controller;
    }

    /**
     * Enriches natural UF6 to 3% with 0.25% tails, where each mB of product takes
     * about 6 mB of feed, then breaks the hall and checks that it unforms.
     */
    static void cascadeEnriches(GameTestHelper helper) {
        BlockPos origin = new BlockPos(0, 1, 1);
        BlockPos controller = buildCascade(helper, origin);

        // Three idle ticks give the controller time to scan and form the hall before anything is
        // asserted.
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    // Each step looks the block entity up again instead of keeping one from an
                    // earlier tick.
                    var host = helper.getBlockEntity(controller, CentrifugeCascadeBlockEntity.class);
                    helper.assertTrue(host.isFormed(), "The 3x3 hall didn't form");
                    // SWU per tick scales with the centrifuge count: four columns give four times
                    // the configured rate.
                    helper.assertTrue(host.getCentrifuges() == 4, host.getCentrifuges() + " centrifuges");
                    helper.assertTrue(Math.abs(host.swuPerTick()
                            - 4.0 * ArcforgeConfig.CASCADE_SWU_PER_CENTRIFUGE.getAsDouble()) < 1e-9,
                            "SWU " + host.swuPerTick());
                    helper.assertTrue(helper.getBlockState(origin.offset(0, 0, 2)).getValue(CentrifugeCascadePart.FORMED),
                            "A casing isn't formed");

                    // The target is clamped to the cap when it is set.
                    host.setTarget(3000);
                    host.setTailsAssay(250);
                    host.setTarget(99_000);
                    helper.assertTrue(host.getTarget() <= 20000, "The target went to " + host.getTarget());
                    host.setTarget(3000);

                    // Only UF6 is taken as feed.
                    helper.assertTrue(fill(host.getFeed(), uf6(711), 2000) == 2000, "It refused natural UF6");
                    helper.assertTrue(fill(host.getFeed(), FluidResource.of(ModFluids.HYDROGEN.get()), 100) == 0,
                            "It took Hydrogen as feed");

                    // The buffer is filled to the configured capacity, so enrichment isn't held up
                    // waiting for power.
                    CrushingGameTests.charge(host.getEnergy(), ArcforgeConfig.CASCADE_ENERGY_CAPACITY.getAsInt());
                })
                .thenWaitUntil(() -> {
                    var host = helper.getBlockEntity(controller, CentrifugeCascadeBlockEntity.class);
                    helper.assertTrue(host.getProduct().getAmount() > 0, "No product yet");
                })
                .thenExecute(() -> {
                    var host = helper.getBlockEntity(controller, CentrifugeCascadeBlockEntity.class);

                    helper.assertTrue(host.getStatus() == MachineStatus.ENRICHING,
                            "Status " + host.getStatus());

                    // The product is at the target, the tails are depleted UF6 at the tails assay.
                    helper.assertTrue(Enrichment.assay(host.getProduct().getResource(0)) == 3000,
                            "Product at " + Enrichment.percent(Enrichment.assay(host.getProduct().getResource(0))));
                    helper.assertTrue(host.getTails().getResource(0).is(ModFluids.DEPLETED_URANIUM_HEXAFLUORIDE.get())
                                    && Enrichment.assay(host.getTails().getResource(0)) == 250,
                            "The tails are wrong");

                    // About 6 mB of feed per mB of product at these assays.
                    int product = host.getProduct().getAmount();
                    // All 2000 mB went in through the single fill above, so whatever is missing
                    // from the feed tank was consumed.
                    int feed = 2000 - host.getFeed().getAmount();
                    // This allows 7 mB either way for rounding. For example, 10 mB of product
                    // expects 60 mB of feed and passes anywhere from 53 to 67.
                    helper.assertTrue(Math.abs(feed - product * 6.0) <= 7,
                            feed + " mB feed for " + product + " mB product");

                    helper.assertTrue(helper.getBlockState(controller).getValue(CentrifugeCascadeControllerBlock.LIT),
                            "The controller isn't lit");

                    // (0,1,1) is an empty cell in the hall, not one of the centrifuge columns. A
                    // stone block there should unform the cascade.
                    helper.setBlock(origin.offset(0, 1, 1), Blocks.STONE);
                })
                .thenExecute(() -> {
                    var host = helper.getBlockEntity(controller, CentrifugeCascadeBlockEntity.class);
                    // This forces the structure check now instead of waiting for the controller's
                    // own recheck, so the next assertion can run in the same step.
                    host.checkNow();
                    helper.assertFalse(host.isFormed(), "Still formed with stone inside");
                })
                .thenSucceed();
    }

    /**
     * A 5x4 hall with centrifuges out at its edges and corners: the whole floor,
     * the far corner included, and every centrifuge must report formed.
     */
    static void cascadeFormsWholeFloor(GameTestHelper helper) {
        BlockPos origin = new BlockPos(0, 1, 1);

        // A 5x4 casing floor with the controller on the north edge and five
        // centrifuges spread towards the far side.
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 4; z++) {
                helper.setBlock(origin.offset(x, 0, z), ModBlocks.CENTRIFUGE_CASCADE_CASING.get());
            }
        }
        BlockPos controller = origin.offset(2, 0, 0);
        helper.setBlock(controller, ModBlocks.CENTRIFUGE_CASCADE_CONTROLLER.get().defaultBlockState()
                .setValue(CentrifugeCascadeControllerBlock.FACING, Direction.NORTH));

        // These columns reach the east edge, the north edge next to the controller and both far
        // corners. They test that formation covers the whole 5x4 floor rather than just the area
        // near the controller.
        List<BlockPos> columns = List.of(
                origin.offset(1, 1, 1), origin.offset(4, 1, 0), origin.offset(4, 1, 2),
                origin.offset(0, 1, 3), origin.offset(4, 1, 3));
        for (BlockPos col : columns) {
            helper.setBlock(col, ModBlocks.GAS_CENTRIFUGE.get().defaultBlockState()
                    .setValue(GasCentrifugeBlock.HALF, DoubleBlockHalf.LOWER));
            helper.setBlock(col.above(), ModBlocks.GAS_CENTRIFUGE.get().defaultBlockState()
                    .setValue(GasCentrifugeBlock.HALF, DoubleBlockHalf.UPPER));
        }

        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    var host = helper.getBlockEntity(controller, CentrifugeCascadeBlockEntity.class);
                    helper.assertTrue(host.isFormed(), "The 5x4 hall didn't form");
                    helper.assertTrue(host.getBox().sizeX() == 5 && host.getBox().sizeZ() == 4,
                            "It formed " + host.getBox().sizeText());
                    helper.assertTrue(host.getCentrifuges() == columns.size(),
                            host.getCentrifuges() + " centrifuges");
                    for (BlockPos col : columns) {
                        helper.assertTrue(helper.getBlockState(col).getValue(CentrifugeCascadePart.FORMED),
                                "The centrifuge at " + col + " is loose");
                    }
                    // The far corner from the controller is the casing under the column at
                    // (4,1,3).
                    helper.assertTrue(helper.getBlockState(origin.offset(4, 0, 3)).getValue(CentrifugeCascadePart.FORMED),
                            "The far corner isn't formed");
                })
                .thenSucceed();
    }

    // -- containment ---------------------------------------------------------------------

    /**
     * UF6 is corrosive: the Gas Reservoir and the Gas Cartridge refuse it, and a
     * Pressurized Cylinder takes it only once lined and only at one assay. The
     * fluids that must still go in are tried beside the ones that must not.
     */
    static void corrosiveStorage(GameTestHelper helper) {
        helper.assertTrue(Corrosion.isCorrosive(ModFluids.URANIUM_HEXAFLUORIDE.get())
                        && Corrosion.isCorrosive(ModFluids.DEPLETED_URANIUM_HEXAFLUORIDE.get())
                        && !Corrosion.isCorrosive(ModFluids.HYDROGEN.get()),
                "The corrosive tag is wrong");

        // A Gas Reservoir takes Hydrogen but not UF6.
        helper.assertTrue(!ReservoirKind.GAS.accepts(uf6(711))
                        && ReservoirKind.GAS.accepts(FluidResource.of(ModFluids.HYDROGEN.get())),
                "A Gas Reservoir's acceptance is wrong");

        // A Gas Cartridge refuses UF6.
        ItemStack cartridge = new ItemStack(ModItems.portable(PortableStorageItem.Kind.GAS_CARTRIDGE, ConduitTier.TEMPERED));
        var itemTank = ItemAccess.forStack(cartridge).getCapability(Capabilities.Fluid.ITEM);
        // A stack with no fluid capability fails this check as well as one that accepts UF6.
        helper.assertTrue(itemTank != null && fill(itemTank, uf6(711), 100) == 0,
                "A Gas Cartridge took UF6");

        // An unlined cylinder refuses UF6; once lined it takes it.
        BlockPos pos = new BlockPos(1, 1, 1);
        helper.setBlock(pos, ModBlocks.pressurizedCylinder(ConduitTier.WROUGHT).get());
        var cylinder = helper.getBlockEntity(pos, PressurizedCylinderBlockEntity.class);

        // Unlined, the cylinder takes none of the UF6. After line() it takes all 1000 mB.
        helper.assertTrue(!cylinder.isLined() && fill(cylinder.getTank(), uf6(711), 1000) == 0,
                "An unlined cylinder took UF6");
        cylinder.line();
        helper.assertTrue(cylinder.isLined() && fill(cylinder.getTank(), uf6(3000), 1000) == 1000,
                "A lined cylinder refused UF6");
        // A cylinder holds one assay at a time.
        helper.assertTrue(fill(cylinder.getTank(), uf6(5000), 1000) == 0,
                "UF6 at 5% went in with UF6 at 3%");
        // The same assay tops up the existing contents.
        helper.assertTrue(fill(cylinder.getTank(), uf6(3000), 500) == 500,
                "More UF6 at 3% didn't go in");

        helper.succeed();
    }

    // -- the field ------------------------------------------------------------------------

    private static Vec3 centre(GameTestHelper helper, BlockPos relative) {
        return Vec3.atCenterOf(helper.absolutePos(relative));
    }

    /**
     * The inverse square law and a lead shadow, measured from block centre to
     * block centre, then the rate of ore carried in a Lead Box and a Shulker Box.
     */
    static void radiationField(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos source = new BlockPos(2, 2, 2);
        helper.setBlock(source, ModBlocks.RAW_URANINITE_BLOCK.get());
        // The rate of the block itself is taken as its rate one block away, the baseline for the
        // inverse square checks.
        double at1 = RadiationField.rate(ModBlocks.RAW_URANINITE_BLOCK.get().defaultBlockState());
        helper.assertTrue(at1 > 0.0, "Raw Uraninite blocks aren't radioactive");
        // The field is cleared after every block change so the next reading sees the current
        // blocks. The same happens after the lead is placed and before the hazmat readings.
        RadiationField.forget(level);

        // Two blocks away is a quarter of the source's rate, and four away a quarter of that.
        double at2 = RadiationField.doseRateAt(level, centre(helper, source.south(2)), null);
        double at4 = RadiationField.doseRateAt(level, centre(helper, source.south(4)), null);
        helper.assertTrue(Math.abs(at2 - at1 / 4.0) < at1 * 0.01, "At two blocks: " + at2 + ", expected " + at1 / 4.0);
        helper.assertTrue(Math.abs(at2 / at4 - 4.0) < 0.05, "Not the inverse square: " + at2 + " at 2, " + at4 + " at 4");

        // A lead block in between lets a tenth through.
        helper.setBlock(source.south(), ModBlocks.LEAD_BLOCK.get());
        RadiationField.forget(level);
        // Behind one lead block the reading should be a tenth of the open reading at the same
        // spot, within 1%.
        double shielded = RadiationField.doseRateAt(level, centre(helper, source.south(2)), null);
        helper.assertTrue(Math.abs(shielded - at2 * 0.1) < at2 * 0.01,
                "Behind lead: " + shielded + " of " + at2);
        helper.assertTrue(Math.abs(RadiationField.transmission(level, helper.absolutePos(source.south())) - 0.1) < 1e-6,
                "Lead isn't 0.1");

        // A Lead Box of ore gives off nothing; a Shulker Box gives off as much as the loose ore.
        var ore = ItemContainerContents.fromItems(List.of(new ItemStack(ModItems.RAW_URANINITE.get(), 16)));
        ItemStack leadBox = new ItemStack(ModItems.LEAD_BOX.get());
        leadBox.set(DataComponents.CONTAINER, ore);
        ItemStack shulker = new ItemStack(Items.SHULKER_BOX);
        shulker.set(DataComponents.CONTAINER, ore);
        double loose = RadiationField.rate(new ItemStack(ModItems.RAW_URANINITE.get(), 16));
        helper.assertTrue(loose > 0 && RadiationField.rate(leadBox) == 0.0,
                "A Lead Box lets " + RadiationField.rate(leadBox) + " out");
        // A Shulker Box passes its contents' full rate. Only the Lead Box blocks it.
        helper.assertTrue(Math.abs(RadiationField.rate(shulker) - loose) < 1e-9,
                "A Shulker Box of ore gives " + RadiationField.rate(shulker));

        helper.succeed();
    }

    /** The hazmat suit's protection and the radiation poisoning levels. */
    static void hazmatAndDose(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos source = new BlockPos(3, 2, 3);
        helper.setBlock(source, ModBlocks.RAW_URANINITE_BLOCK.get());

        // Two stands at the same distance from the source, one suited and one bare.
        var bare = helper.spawn(EntityTypes.ARMOR_STAND, source.west(2).below());
        var suited = helper.spawn(EntityTypes.ARMOR_STAND, source.east(2).below());
        suited.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAZMAT_HELMET.get()));
        // One piece must cut the dose, but by less than the full suit does.
        helper.assertTrue(HazmatSuit.pieces(suited) == 1 && HazmatSuit.transmission(suited) < 1.0
                        && HazmatSuit.transmission(suited) > ArcforgeConfig.HAZMAT_TRANSMISSION.getAsDouble(),
                "One piece lets " + HazmatSuit.transmission(suited));

        suited.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.HAZMAT_CHESTPLATE.get()));
        suited.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.HAZMAT_LEGGINGS.get()));
        suited.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.HAZMAT_BOOTS.get()));
        // With all four pieces, transmission is exactly the configured value.
        helper.assertTrue(HazmatSuit.pieces(suited) == 4
                        && Math.abs(HazmatSuit.transmission(suited) - ArcforgeConfig.HAZMAT_TRANSMISSION.getAsDouble()) < 1e-9,
                "The full suit lets " + HazmatSuit.transmission(suited));

        RadiationField.forget(level);
        double outside = RadiationField.doseRate(level, bare);
        double inside = RadiationField.doseRate(level, suited);
        // The ratio holds only because both stands are the same distance from the source.
        helper.assertTrue(outside > 0.0 && Math.abs(inside / outside - ArcforgeConfig.HAZMAT_TRANSMISSION.getAsDouble()) < 0.01,
                "Suited " + inside + ", bare " + outside);

        // The poisoning level follows the accumulated dose thresholds.
        helper.assertTrue(RadiationDose.level(ArcforgeConfig.RADIATION_POISONING_1.getAsDouble() - 1.0) == 0
                        && RadiationDose.level(ArcforgeConfig.RADIATION_POISONING_1.getAsDouble()) == 1
                        && RadiationDose.level(ArcforgeConfig.RADIATION_POISONING_2.getAsDouble()) == 2
                        && RadiationDose.level(ArcforgeConfig.RADIATION_POISONING_3.getAsDouble()) == 3
                        && RadiationDose.level(ArcforgeConfig.RADIATION_POISONING_4.getAsDouble()) == 4,
                "The poisoning levels are wrong");

        // An acute dose rate steps the level up by one, up to the highest level.
        double acute = ArcforgeConfig.RADIATION_ACUTE_RATE.getAsDouble();
        // An acute rate adds one level whatever the accumulated dose: 0 becomes 1, and the level 2
        // dose becomes 3. Half the acute rate adds nothing. At level 4 the step is capped and the
        // level stays 4.
        helper.assertTrue(RadiationDose.level(0.0, acute) == 1
                        && RadiationDose.level(0.0, acute * 0.5) == 0
                        && RadiationDose.level(ArcforgeConfig.RADIATION_POISONING_2.getAsDouble(), acute) == 3
                        && RadiationDose.level(ArcforgeConfig.RADIATION_POISONING_4.getAsDouble(), acute) == 4,
                "Acute exposure doesn't step the level");

        helper.succeed();
    }
}

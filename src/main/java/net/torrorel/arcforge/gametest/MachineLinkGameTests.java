/*
 * Game tests that build small layouts of Arc Crusher, Wired Machine Link, Link Conduit and Iolite
 * blocks and then check how they behave. The helpers run and straight write conduit block states
 * directly, joint by joint, so those runs never go through the cable's own placement logic.
 * crusherSetup builds a shared layout from the CRUSHER and LINK positions, which three of the
 * tests reuse. Most tests queue steps with helper.startSequence, idling a few ticks so block
 * entities can link, form or react to neighbours before the assertions run. Each test ends with
 * succeed or thenSucceed once every assertion has passed.
 */
package net.torrorel.arcforge.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.api.machine.settings.MachineSettings;
import net.torrorel.arcforge.api.machine.settings.MachineSide;
import net.torrorel.arcforge.api.machine.settings.SettingResult;
import net.torrorel.arcforge.block.logistics.LinkConduitBlock;
import net.torrorel.arcforge.block.logistics.LinkConduitBlock.Joint;
import net.torrorel.arcforge.block.logistics.WiredMachineLinkBlock;
import net.torrorel.arcforge.blockentity.logistics.WiredMachineLinkBlockEntity;
import net.torrorel.arcforge.blockentity.machine.ArcCrusherBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.ArcCrushingArrayBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.SuperheaterArrayBlockEntity;
import net.torrorel.arcforge.heat.HeatHandler;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModCapabilities;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.worldgen.ModWorldgen;

/**
 * Game tests for the Wired Machine Link, the Link Conduit and Iolite.
 */
public final class MachineLinkGameTests {

    /**
     * Never instantiated; every member is static and is called with the GameTestHelper of the
     * running test.
     */
    private MachineLinkGameTests() {}

    /**
     * Places link conduit along {@code path}, each cable joined to its two neighbours, with the end
     * cables plugged into {@code startPlug} and {@code endPlug}.
     */
    static void run(GameTestHelper helper, List<BlockPos> path, Direction startPlug, Direction endPlug) {
        // For each index, the back joint points at the previous cable and the ahead joint at the
        // next. The first cable's back joint uses startPlug and is a PLUG, and the last cable's
        // ahead joint uses endPlug and is a PLUG. Everything in between is CABLE. An empty path
        // places nothing. In a one-cable path both joints are plugs, and if startPlug equals
        // endPlug the second setValue overwrites the first.
        for (int i = 0; i < path.size(); i++) {
            BlockState state = ModBlocks.LINK_CONDUIT.get().defaultBlockState();
            // The ternary reads path.get(i - 1) only when i is above zero, so the first cable
            // never indexes before the list.
            Direction back = i == 0 ? startPlug : direction(path.get(i), path.get(i - 1));
            Direction ahead = i == path.size() - 1 ? endPlug : direction(path.get(i), path.get(i + 1));
            state = state.setValue(LinkConduitBlock.joint(back), i == 0 ? Joint.PLUG : Joint.CABLE);
            // Set after the back joint, so for the last cable the ahead PLUG wins if both joints
            // share a face.
            state = state.setValue(LinkConduitBlock.joint(ahead), i == path.size() - 1 ? Joint.PLUG : Joint.CABLE);
            // setBlock writes the finished state as is, so this method does not depend on how the
            // conduit picks joints when a player places it.
            helper.setBlock(path.get(i), state);
        }
    }

    /**
     * The offset between adjacent path entries is a unit vector, so the match is exact. For
     * example, (1,1,0) to (2,1,0) gives (1,0,0), which is EAST. Entries that are not adjacent
     * would snap to the nearest axis.
     */
    private static Direction direction(BlockPos from, BlockPos to) {
        return Direction.getApproximateNearest(to.getX() - from.getX(), to.getY() - from.getY(), to.getZ() - from.getZ());
    }

    /** Runs a cable along the X axis, both ends plugged straight in. */
    static void straight(GameTestHelper helper, BlockPos from, BlockPos to) {
        // Only X varies; the Y and Z of from are used for every cable, and those of to are
        // ignored. If to.getX() is below from.getX(), the list stays empty and nothing is placed.
        List<BlockPos> path = new ArrayList<>();
        for (int x = from.getX(); x <= to.getX(); x++) {
            path.add(new BlockPos(x, from.getY(), from.getZ()));
        }
        // The run heads toward positive X, so the first cable plugs WEST and the last plugs EAST.
        run(helper, path, Direction.WEST, Direction.EAST);
    }

    /**
     * Takes a position relative to the test structure and fails the test if that block entity is
     * not a WiredMachineLinkBlockEntity.
     */
    private static WiredMachineLinkBlockEntity link(GameTestHelper helper, BlockPos pos) {
        return helper.getBlockEntity(pos, WiredMachineLinkBlockEntity.class);
    }

    /**
     * The crusher sits at X 0 and the link at X 4, which leaves X 1 to 3 for exactly three cables.
     * linksAMachine checks that link distance of 3.
     */
    private static final BlockPos CRUSHER = new BlockPos(0, 1, 0);
    private static final BlockPos LINK = new BlockPos(4, 1, 0);

    /** An Arc Crusher, a link three cables down its left face. */
    private static ArcCrusherBlockEntity crusherSetup(GameTestHelper helper) {
        // Both machines go in before any cable, so every cable in the run has a machine at each
        // end when it appears.
        helper.setBlock(CRUSHER, ModBlocks.ARC_CRUSHER.get());
        helper.setBlock(LINK, ModBlocks.WIRED_MACHINE_LINK.get());
        ArcCrusherBlockEntity crusher = helper.getBlockEntity(CRUSHER, ArcCrusherBlockEntity.class);
        // The test relies on a north-facing crusher. With that facing, its LEFT side is the east
        // face where the cable arrives, which linksAMachine checks through Direction.EAST.
        helper.assertTrue(crusher.getFacing() == Direction.NORTH, "The crusher faces "
                + crusher.getFacing());
        // LEFT is set to OUTPUT before linking, so unlinkRestoresFace can tell whether the face
        // returns to this mode once the link is cut.
        crusher.setSideMode(RelativeSide.LEFT, SideMode.OUTPUT);
        // Cables at X 1 to 3: the west plug goes into the crusher and the east plug into the link.
        straight(helper, new BlockPos(1, 1, 0), new BlockPos(3, 1, 0));
        return crusher;
    }

    // Registry-side Iolite checks: the Iolite Ore drop, the crystal's tags, and its recipes.

    static void ioliteOre(GameTestHelper helper) {
        BlockState ore = ModBlocks.IOLITE_ORE.get().defaultBlockState();
        // Checks that Iolite Ore needs at least an iron pickaxe, in both directions: stone fails
        // and iron succeeds.
        helper.assertTrue(!new ItemStack(Items.STONE_PICKAXE).isCorrectToolForDrops(ore),
                "A stone pickaxe can mine Iolite Ore");
        helper.assertTrue(new ItemStack(Items.IRON_PICKAXE).isCorrectToolForDrops(ore),
                "An iron pickaxe can't mine Iolite Ore");

        // Without Silk Touch it drops a single Iolite Crystal.
        ServerLevel level = helper.getLevel();
        // Block.getDrops takes a world position, so the relative position is converted. The ore is
        // never placed there; only its state is used to roll the loot.
        BlockPos at = helper.absolutePos(new BlockPos(1, 1, 1));
        // Rolls the ore's drops with no block entity and no breaking entity, using a plain iron
        // pickaxe as the tool.
        List<ItemStack> drops = Block.getDrops(ore, level, at, null, null, new ItemStack(Items.IRON_PICKAXE));
        helper.assertTrue(drops.size() == 1 && drops.getFirst().is(ModItems.IOLITE_CRYSTAL.get())
                && drops.getFirst().getCount() == 1, "Iolite Ore dropped " + drops);

        // Silk Touch gives the ore back itself.
        ItemStack silk = new ItemStack(Items.IRON_PICKAXE);
        // getOrThrow fails the test at once if Silk Touch is missing from the enchantment
        // registry.
        silk.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SILK_TOUCH), 1);
        drops = Block.getDrops(ore, level, at, null, null, silk);
        helper.assertTrue(drops.size() == 1 && drops.getFirst().is(ModItems.IOLITE_ORE.get()),
                "Silk Touch dropped " + drops);

        // Fortune III should give more than one crystal at least once in forty rolls.
        ItemStack fortune = new ItemStack(Items.IRON_PICKAXE);
        // Fortune level 3 from the same registry lookup.
        fortune.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.FORTUNE), 3);
        // most keeps the largest total item count seen over 40 rolls. The check is random: it
        // passes as soon as any single roll adds up to 2 or more.
        int most = 0;
        for (int i = 0; i < 40; i++) {
            most = Math.max(most, Block.getDrops(ore, level, at, null, null, fortune).stream()
                    .mapToInt(ItemStack::getCount).sum());
        }
        helper.assertTrue(most > 1, "Fortune III never gave more than one crystal");

        // The common tags of each Iolite item.
        tag(helper, "gems/iolite", ModItems.IOLITE_CRYSTAL.get());
        // Each call builds a tag in the "c" namespace from the given path and asserts the item
        // belongs to it. Iolite Ore must also be in ores_in_ground/end_stone.
        tag(helper, "ores/iolite", ModItems.IOLITE_ORE.get());
        tag(helper, "dusts/iolite", ModItems.IOLITE_DUST.get());
        tag(helper, "storage_blocks/iolite", ModItems.IOLITE_BLOCK.get());
        tag(helper, "ores_in_ground/end_stone", ModItems.IOLITE_ORE.get());

        // Every Iolite and link recipe has loaded.
        for (String recipe : List.of("crafting/iolite_block", "crafting/iolite_crystal_from_iolite_block",
                "crushing/iolite_dust_from_iolite_ore", "crushing/iolite_dust_from_iolite_crystal",
                "iolite_crystal_from_smelting_dust", "crafting/link_conduit", "crafting/wired_machine_link")) {
            // Each name becomes an arcforge recipe key and must resolve in the level's recipe map;
            // a null result fails with that name.
            helper.assertTrue(level.recipeAccess().recipeMap().byKey(
                    ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("arcforge", recipe)))
                    != null, recipe + " didn't load");
        }
        helper.succeed();
    }

    /**
     * Membership is tested on a new one-item stack of the item, against #c:path.
     */
    private static void tag(GameTestHelper helper, String path, Item item) {
        TagKey<Item> tag = TagKey.create(Registries.ITEM,
                Identifier.fromNamespaceAndPath("c", path));
        helper.assertTrue(new ItemStack(item).is(tag), item + " is not in #c:" + path);
    }

    /** The Arc Crusher turns Iolite Ore into two Iolite Dust, and the Arc Crushing Array into four. */
    static void ioliteCrushing(GameTestHelper helper) {
        // The crusher's input slot is 0 and its output slot is 1, as read at the end of this test.
        BlockPos crusherPos = new BlockPos(0, 1, 0);
        helper.setBlock(crusherPos, ModBlocks.ARC_CRUSHER.get());
        ArcCrusherBlockEntity crusher = helper.getBlockEntity(crusherPos, ArcCrusherBlockEntity.class);
        // 20000 FE is loaded up front, before the sequence starts, so the crusher can start on the
        // ore straight away.
        CrushingGameTests.charge(crusher.getEnergy(), 20000);
        crusher.getItems().setStack(0, new ItemStack(ModItems.IOLITE_ORE.get()));

        // A 3x3x3 Arc Crushing Array beside it.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(3, 1, 0), new BlockPos(5, 3, 2))) {
            // betweenClosed reuses one mutable position object, so each position is made immutable
            // before it is handed to setBlock.
            helper.setBlock(pos.immutable(), ModBlocks.ARC_CRUSHING_ARRAY_CASING.get());
        }
        // (4,2,1) is the middle of the cube from (3,1,0) to (5,3,2), where the test expects the
        // array's block entity.
        BlockPos centre = new BlockPos(4, 2, 1);

        // The 3 idle ticks give the casings time to form the array, so the centre has an
        // ArcCrushingArrayBlockEntity before it is read.
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    ArcCrushingArrayBlockEntity array = helper.getBlockEntity(centre,
                            ArcCrushingArrayBlockEntity.class);
                    // The array gets 100000 FE and one ore in its first input slot, three ticks
                    // after the crusher got its own.
                    CrushingGameTests.charge(array.getEnergy(), 100000);
                    array.getItems().setStack(ArcCrushingArrayBlockEntity.inputSlot(0),
                            new ItemStack(ModItems.IOLITE_ORE.get()));
                })
                .thenIdle(20 * 10 + 5) // 10 seconds, and a few ticks more.
                .thenExecute(() -> {
                    // The crusher's output slot must hold exactly 2 Iolite Dust. The array's first
                    // output slot must hold exactly 4.
                    ItemStack single = crusher.getItems().getStack(1);
                    helper.assertTrue(single.is(ModItems.IOLITE_DUST.get()) && single.getCount() == 2,
                            "The Arc Crusher gave " + single);
                    ItemStack doubled = helper.getBlockEntity(centre, ArcCrushingArrayBlockEntity.class)
                            .getItems().getStack(ArcCrushingArrayBlockEntity.outputSlot(0));
                    helper.assertTrue(doubled.is(ModItems.IOLITE_DUST.get()) && doubled.getCount() == 4,
                            "The Arc Crushing Array gave " + doubled);
                })
                .thenSucceed();
    }

    /**
     * The Iolite Ore features place ore in End Stone, and never in stone.
     */
    static void ioliteGenerates(GameTestHelper helper) {
        // Builds a 7 by 7 by 7 block: columns with X 0 to 2 are End Stone and X 3 to 6 are stone.
        BlockPos min = new BlockPos(0, 1, 0);
        BlockPos max = new BlockPos(6, 7, 6);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            helper.setBlock(pos.immutable(), pos.getX() < 3 ? Blocks.END_STONE : Blocks.STONE);
        }

        // Place both features directly at the middle of the slab.
        ServerLevel level = helper.getLevel();
        // Both features are looked up by arcforge id; getOrThrow fails the test if either is not
        // registered.
        for (String name : List.of("ore_iolite", "ore_iolite_outer")) {
            Holder.Reference<Feature<?>> feature = level.registryAccess()
                    .lookupOrThrow(Registries.FEATURE)
                    .getOrThrow(ResourceKey.create(Registries.FEATURE, Identifier.fromNamespaceAndPath("arcforge", name)));
            // Any feature that is not a ModWorldgen.ConfigOre fails here, before it is placed.
            helper.assertTrue(feature.value() instanceof ModWorldgen.ConfigOre, name + " isn't a config ore feature");
            // Eight tries per feature at (3,4,3), which is at the End Stone and stone boundary, so
            // ore can reach both halves. The level's random source makes each try different.
            for (int attempt = 0; attempt < 8; attempt++) {
                feature.value().place(level, level.getChunkSource().getGenerator(),
                        level.getRandom(), helper.absolutePos(new BlockPos(3, 4, 3)));
            }
        }

        // The counts split found ore by the same X < 3 rule used to lay out the block.
        int inEndStone = 0;
        int inStone = 0;
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (helper.getBlockState(pos.immutable()).is(ModBlocks.IOLITE_ORE.get())) {
                if (pos.getX() < 3) {
                    inEndStone++;
                } else {
                    inStone++;
                }
            }
        }
        // At least one ore must land in End Stone, and none in stone.
        helper.assertTrue(inEndStone > 0, "No Iolite Ore placed in End Stone");
        helper.assertTrue(inStone == 0, inStone + " Iolite Ore placed in stone");
        helper.succeed();
    }

    /**
     * Cables in a line join end to end: a new cable joins only a run's free end, and a run's end
     * follows its neighbour being placed, removed, or replaced by a machine.
     */
    static void conduitJoins(GameTestHelper helper) {
        // A run of three.
        BlockState plain = ModBlocks.LINK_CONDUIT.get().defaultBlockState();
        // A run of three along X: each end has one CABLE joint facing inward, and the middle is
        // joined both ways.
        helper.setBlock(new BlockPos(1, 1, 1), plain.setValue(LinkConduitBlock.joint(Direction.EAST), Joint.CABLE));
        helper.setBlock(new BlockPos(2, 1, 1), plain
                .setValue(LinkConduitBlock.joint(Direction.WEST), Joint.CABLE)
                .setValue(LinkConduitBlock.joint(Direction.EAST), Joint.CABLE));
        helper.setBlock(new BlockPos(3, 1, 1), plain.setValue(LinkConduitBlock.joint(Direction.WEST), Joint.CABLE));

        // The middle has no loose face to hang a new cable from.
        BlockState branch = placed(helper, new BlockPos(2, 1, 2));
        // (2,1,2) lies south of the middle cable, whose east and west joints are both taken, so
        // the new cable's NORTH joint must stay NONE.
        helper.assertTrue(branch.getValue(LinkConduitBlock.joint(Direction.NORTH)) == Joint.NONE,
                "A new cable joined a run's middle: " + branch);

        // And the free end accepts one.
        BlockState extension = placed(helper, new BlockPos(4, 1, 1));
        // (4,1,1) lies just east of the run's free end, so the computed state must join WEST.
        helper.assertTrue(extension.getValue(LinkConduitBlock.joint(Direction.WEST)) == Joint.CABLE,
                "A new cable didn't join the free end: " + extension);
        // Now the computed state is actually placed. The run's end at (3,1,1) still has no EAST
        // joint until it reacts to its new neighbour.
        helper.setBlock(new BlockPos(4, 1, 1), extension);

        // The run's end follows whatever sits east of it.
        helper.startSequence()
                .thenIdle(1)
                .thenExecute(() -> {
                    // After one tick, the end should have joined toward the new cable.
                    BlockState end = helper.getBlockState(new BlockPos(3, 1, 1));
                    helper.assertTrue(end.getValue(LinkConduitBlock.joint(Direction.EAST)) == Joint.CABLE,
                            "The end didn't join back: " + end);
                    // Removing the cable clears the end's EAST joint by the next step.
                    helper.setBlock(new BlockPos(4, 1, 1), Blocks.AIR);
                })
                .thenIdle(1)
                .thenExecute(() -> {
                    BlockState end = helper.getBlockState(new BlockPos(3, 1, 1));
                    helper.assertTrue(end.getValue(LinkConduitBlock.joint(Direction.EAST)) == Joint.NONE,
                            "It still joins a removed cable: " + end);
                    // A machine where the cable was gets a plug.
                    helper.setBlock(new BlockPos(4, 1, 1), ModBlocks.ARC_CRUSHER.get());
                })
                .thenIdle(1)
                .thenExecute(() -> {
                    // A crusher in the cable's place should turn the joint into a PLUG rather than
                    // a CABLE.
                    BlockState end = helper.getBlockState(new BlockPos(3, 1, 1));
                    helper.assertTrue(end.getValue(LinkConduitBlock.joint(Direction.EAST)) == Joint.PLUG,
                            "It didn't plug into the machine: " + end);
                })
                .thenSucceed();
    }

    /**
     * The state a cable placed at {@code pos} would take, without placing the cable.
     *
     * <p>Runs the cable's own placement logic against a synthetic hit on a stone block below.
     */
    private static BlockState placed(GameTestHelper helper, BlockPos pos) {
        // Stone goes under pos so the hit lands on a real block; it stays there after the call.
        helper.setBlock(pos.below(), Blocks.STONE);
        BlockPos below = helper.absolutePos(pos.below());
        // The hit is on the top face of the block below, so the placement context resolves the
        // placed position to pos itself.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(below), Direction.UP, below, false);
        // No player is given; the context is built from the level, the main hand, a Link Conduit
        // stack and the hit.
        BlockPlaceContext context = new BlockPlaceContext(helper.getLevel(), null, InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.LINK_CONDUIT.get()), hit);
        // Returns the state the conduit would choose for that spot without placing anything, which
        // lets conduitJoins check joints before any block exists.
        return ModBlocks.LINK_CONDUIT.get().getStateForPlacement(context);
    }

    /**
     * A machine works through the link at its cable's far end.
     *
     * <p>The crusher's left face is held at Machine Link and can't be changed, directly or through the
     * machine control API, and items and FE put into the link's faces reach the crusher.
     */
    static void linksAMachine(GameTestHelper helper) {
        // After setup, the link at X 4 reaches the crusher at X 0 through cables at X 1 to 3.
        ArcCrusherBlockEntity crusher = crusherSetup(helper);

        // The 3 idle ticks give the link time to trace the run and claim the crusher.
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    WiredMachineLinkBlockEntity link = link(helper, LINK);
                    helper.assertTrue(link.isLinked(), "Not linked: " + link.getStatus());
                    helper.assertTrue(link.getDistance() == 3, "Distance " + link.getDistance());
                    helper.assertTrue(link.getMachineSide() == RelativeSide.LEFT, "The cable is on its "
                            + link.getMachineSide() + " face");
                    // The link's WEST face is the one that touches the cable at X 3.
                    helper.assertTrue(link.getCableFace() == Direction.WEST, "The cable comes in at "
                            + link.getCableFace());

                    // The crusher's cable face turns to Machine Link, offers no items, and keeps its mode.
                    helper.assertTrue(crusher.getSideMode(RelativeSide.LEFT) == SideMode.MACHINE_LINK,
                            "The crusher's face is " + crusher.getSideMode(RelativeSide.LEFT));
                    // The crusher's east face is its LEFT side, the cable face. It must not hand
                    // out an item handler while linked, even though it was set to OUTPUT.
                    helper.assertTrue(crusher.getItemHandler(Direction.EAST) == null,
                            "The cable's face still offers items");
                    // Tries to set the face directly; the next assertion expects the try to be
                    // ignored.
                    crusher.setSideMode(RelativeSide.LEFT, SideMode.INPUT);
                    helper.assertTrue(crusher.getSideMode(RelativeSide.LEFT) == SideMode.MACHINE_LINK,
                            "The cable's face changed");

                    // The machine control API reads the face, and rejects changes to it.
                    MachineSettings settings = MachineControlGameTests.control(helper, CRUSHER).settings();
                    // The control API reports the mode as the string "machine_link", and
                    // setSideMode must return REJECTED without changing it.
                    helper.assertTrue(settings.sideMode(MachineSide.LEFT).equals("machine_link"),
                            "The API reads " + settings.sideMode(MachineSide.LEFT));
                    helper.assertTrue(settings.setSideMode(MachineSide.LEFT, "input") == SettingResult.REJECTED,
                            "The API changed the cable's face");
                    helper.assertTrue(crusher.getSideMode(RelativeSide.LEFT) == SideMode.MACHINE_LINK,
                            "The cable's face changed through the API");

                    // The run lights up.
                    helper.assertTrue(helper.getBlockState(new BlockPos(2, 1, 0))
                            .getValue(LinkConduitBlock.LIT), "The run isn't lit");

                    // The link's own faces can be set, all but its cable face.
                    link.setFace(Direction.UP, SideMode.INPUT);
                    // UP becomes the link's item input and DOWN its energy face; both are used in
                    // the next step. Setting WEST, the cable face, must leave it as MACHINE_LINK.
                    link.setFace(Direction.DOWN, SideMode.ENERGY);
                    link.setFace(Direction.WEST, SideMode.INPUT);
                    helper.assertTrue(link.getFaceMode(Direction.WEST) == SideMode.MACHINE_LINK,
                            "The link's cable face changed");
                })
                .thenIdle(1)
                .thenExecute(() -> {
                    ServerLevel level = helper.getLevel();
                    BlockPos at = helper.absolutePos(LINK);

                    // Capabilities are read one tick after the faces are set, at the link's world
                    // position.
                    ResourceHandler<ItemResource> items = level.getCapability(Capabilities.Item.BLOCK, at, Direction.UP);
                    helper.assertTrue(items != null, "The Input face offers no items");
                    // One ore is pushed into the link's UP face, and the crusher's input slot must
                    // then hold it.
                    CrushingGameTests.insert(items, ModItems.IOLITE_ORE.get(), 1);
                    helper.assertTrue(crusher.getItems().getStack(0).is(ModItems.IOLITE_ORE.get()),
                            "The ore didn't reach the crusher: " + crusher.getItems().getStack(0));

                    EnergyHandler energy = level.getCapability(Capabilities.Energy.BLOCK, at, Direction.DOWN);
                    helper.assertTrue(energy != null, "The Energy face offers no FE");
                    // The crusher's stored energy is read before charging through the link's DOWN
                    // face, so any rise shows the FE got through.
                    int before = crusher.getEnergy().getAmountAsInt();
                    CrushingGameTests.charge(energy, 1000);
                    helper.assertTrue(crusher.getEnergy().getAmountAsInt() > before, "FE didn't reach the crusher");

                    // The cable face and an unset face expose nothing.
                    helper.assertTrue(level.getCapability(Capabilities.Item.BLOCK, at, Direction.WEST) == null,
                            "The cable's face offers items");
                    // NORTH was never set, so like the cable face it must expose no item handler.
                    helper.assertTrue(level.getCapability(Capabilities.Item.BLOCK, at, Direction.NORTH) == null,
                            "An unset face offers items");
                })
                .thenSucceed();
    }

    /**
     * Breaking the cable restores the machine's face, and unlights the run and the link's screen.
     */
    static void unlinkRestoresFace(GameTestHelper helper) {
        // Same layout as linksAMachine, with the crusher's LEFT face left at OUTPUT before the
        // link takes it.
        ArcCrusherBlockEntity crusher = crusherSetup(helper);

        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    helper.assertTrue(link(helper, LINK).isLinked(), "Not linked");
                    // Removing the middle cable splits the run into two single cables, neither of
                    // which reaches both machines.
                    helper.setBlock(new BlockPos(2, 1, 0), Blocks.AIR);
                })
                .thenIdle(3)
                .thenExecute(() -> {
                    WiredMachineLinkBlockEntity link = link(helper, LINK);
                    // After 3 more ticks, the link must be unlinked with status BROKEN.
                    helper.assertTrue(!link.isLinked()
                            && link.getStatus() == WiredMachineLinkBlockEntity.Status.BROKEN,
                            "Status " + link.getStatus());
                    // Put back to the mode it had before the link.
                    helper.assertTrue(crusher.getSideMode(RelativeSide.LEFT) == SideMode.OUTPUT,
                            "The face came back as " + crusher.getSideMode(RelativeSide.LEFT));
                    // Back at OUTPUT, the east face offers an item handler again.
                    helper.assertTrue(crusher.getItemHandler(Direction.EAST) != null,
                            "The face doesn't offer its output again");
                    // (3,1,0) is the cable left touching the link; both it and the link's screen
                    // must be unlit.
                    helper.assertTrue(!helper.getBlockState(new BlockPos(3, 1, 0)).getValue(LinkConduitBlock.LIT),
                            "The cut run is still lit");
                    helper.assertTrue(!helper.getBlockState(LINK).getValue(WiredMachineLinkBlock.LIT),
                            "The screen is still lit");
                })
                .thenSucceed();
    }

    /**
     * Two links and one machine: exactly one of the links takes it, and the other reports it taken.
     */
    static void oneLinkPerMachine(GameTestHelper helper) {
        // The first link is at X 4 east of the crusher, as in the other tests.
        crusherSetup(helper);

        // A second link and a second run to the same crusher.
        BlockPos second = new BlockPos(0, 1, 4);
        // The second link sits four blocks south of the crusher.
        helper.setBlock(second, ModBlocks.WIRED_MACHINE_LINK.get());
        // Plugged into the crusher at its north end and into the second link at its south end.
        run(helper, List.of(new BlockPos(0, 1, 1), new BlockPos(0, 1, 2), new BlockPos(0, 1, 3)),
                Direction.NORTH, Direction.SOUTH);

        // The 25 idle ticks give both links time to trace their runs and settle which one holds
        // the crusher.
        helper.startSequence()
                .thenIdle(25)
                .thenExecute(() -> {
                    WiredMachineLinkBlockEntity first = link(helper, LINK);
                    WiredMachineLinkBlockEntity other = link(helper, second);
                    // Using != on the two booleans asserts that exactly one link is linked.
                    helper.assertTrue(first.isLinked() != other.isLinked(),
                            "Both or neither linked: " + first.getStatus() + ", " + other.getStatus());
                    // Whichever link did not win must report TAKEN, not BROKEN or any other
                    // status.
                    WiredMachineLinkBlockEntity loser = first.isLinked() ? other : first;
                    helper.assertTrue(loser.getStatus() == WiredMachineLinkBlockEntity.Status.TAKEN,
                            "The second says " + loser.getStatus());
                })
                .thenSucceed();
    }

    /**
     * The same cable serving a multiblock: its "machine" is the array, and its faces are the array's
     * ports.
     */
    static void linksAMultiblock(GameTestHelper helper) {
        // Builds the Superheater Array cube from min; centre later finds its controller block
        // entity.
        BlockPos min = new BlockPos(0, 1, 0);
        MultiblockTestHelpers.buildCube(helper, min, ModBlocks.SUPERHEATER_ARRAY_CASING.get());
        // The link sits at X 6, which leaves X 3 to 5 for the cable.
        BlockPos linkPos = new BlockPos(6, 2, 1);
        helper.setBlock(linkPos, ModBlocks.WIRED_MACHINE_LINK.get());

        // The cable is laid 3 ticks after the cube, once the array has had time to form; its west
        // plug touches (2,2,1).
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> straight(helper, new BlockPos(3, 2, 1), new BlockPos(5, 2, 1)))
                .thenIdle(3)
                .thenExecute(() -> {
                    SuperheaterArrayBlockEntity array = MultiblockTestHelpers.centre(helper, min,
                            SuperheaterArrayBlockEntity.class);
                    // Linking only makes sense if the array formed; that is checked first.
                    helper.assertTrue(array.isFormed(), "The Superheater Array didn't form");

                    WiredMachineLinkBlockEntity link = link(helper, linkPos);
                    helper.assertTrue(link.isLinked(), "Not linked: " + link.getStatus());
                    // faceMode takes a world position. (2,2,1) is the casing the cable plugs into,
                    // and its EAST face is the one expected to show MACHINE_LINK.
                    BlockPos anchor = helper.absolutePos(new BlockPos(2, 2, 1));
                    helper.assertTrue(array.faceMode(anchor, Direction.EAST) == SideMode.MACHINE_LINK,
                            "The face is " + array.faceMode(anchor, Direction.EAST));
                    // The ports list for the array must include at least one MACHINE_LINK entry.
                    helper.assertTrue(MultiblockPorts
                            .shown(helper.getLevel(), array).stream()
                                    .anyMatch(port -> port.mode() == SideMode.MACHINE_LINK),
                            "The Ports tab doesn't show the link");

                    // The Ports tab behaves like every other face: it shows the link, and won't change it.
                    MultiblockPorts.set(helper.getLevel(), array,
                            anchor, SideMode.HEAT, Direction.EAST);
                    // Setting the linked port to HEAT through MultiblockPorts must leave it at
                    // MACHINE_LINK.
                    helper.assertTrue(array.faceMode(anchor, Direction.EAST) == SideMode.MACHINE_LINK,
                            "The link's port could be changed");

                    // The link's UP face becomes a heat face, checked one tick later.
                    link.setFace(Direction.UP, SideMode.HEAT);
                })
                .thenIdle(1)
                .thenExecute(() -> {
                    SuperheaterArrayBlockEntity array = MultiblockTestHelpers.centre(helper, min,
                            SuperheaterArrayBlockEntity.class);
                    // The array is fetched again, and the link's UP face is queried for the mod's
                    // HEAT capability at its world position.
                    HeatHandler heat = helper.getLevel().getCapability(
                            ModCapabilities.HEAT,
                            helper.absolutePos(linkPos), Direction.UP);
                    helper.assertTrue(heat != null, "The Heat face offers no heat handler");
                    int before = array.getHeat().getStored();
                    // Offers 5000 heat. The array's stored heat must rise by exactly the amount
                    // accepted, and that amount must be above zero.
                    int taken = heat.receiveHeat(5000, false);
                    helper.assertTrue(taken > 0 && array.getHeat().getStored() == before + taken,
                            "Heat didn't reach the array: took " + taken);
                })
                .thenSucceed();
    }
}

/*
 * Game tests for heat transport: per-tier rates, heat pipes laid between heat cells, the pipe's
 * splitting by a configured maximum length, output-limit detection, and a firebox held back by a
 * slow receiver. Most world tests build a layout, fill a buffer, then use a timed sequence that
 * idles some ticks before asserting on stored heat, pipe readouts or block-state properties.
 * pipeBetweenCells builds the shared cell–pipe–cell line, and the pipe readouts are taken from the
 * block entity at the line's first block. The one test that lowers a global config value restores
 * it in a finally block so later tests see the configured value again.
 */
package net.torrorel.arcforge.gametest;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.block.logistics.HeatPipeBlock;
import net.torrorel.arcforge.blockentity.logistics.HeatPipeBlockEntity;
import net.torrorel.arcforge.blockentity.machine.FireboxBlockEntity;
import net.torrorel.arcforge.blockentity.storage.HeatCellBlockEntity;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.machine.output.OutputLimit;
import net.torrorel.arcforge.menu.machine.MachineMenu;
import net.torrorel.arcforge.registry.ModBlocks;

/**
 * GameTests for heat transport — conduits and heat pipes.
 */
public final class HeatTransportGameTests {
    /**
     * Only static test methods live here, so no instance is ever made.
     */
    private HeatTransportGameTests() {}

    /** The HU/t every tier's conduit, heat cell and capsule runs at. */
    static void thermalConduitRates(GameTestHelper helper) {
        // Indexed by tier ordinal, so the entries must follow the declaration order of ConduitTier
        // and there must be one per tier, or the lookup throws.
        int[] conduit = {50, 200, 800, 51200};
        // One table serves both heat cells and capsules; it matches the conduit table except for
        // the last tier (3200 against 51200).
        int[] cell = {50, 200, 800, 3200};
        for (ConduitTier tier : ConduitTier.values()) {
            helper.assertTrue(tier.heatPerTick() == conduit[tier.ordinal()],
                    tier + " conduit carries " + tier.heatPerTick() + " HU/t");
            helper.assertTrue(tier.heatCellRate() == cell[tier.ordinal()],
                    tier + " heat cell moves " + tier.heatCellRate() + " HU/t");
            helper.assertTrue(tier.thermalCapsuleRate() == cell[tier.ordinal()],
                    tier + " capsule moves " + tier.thermalCapsuleRate() + " HU/t");
        }
        helper.succeed();
    }

    /**
     * Only AXIS is set; every other property of the heat pipe keeps its default value.
     */
    private static BlockState pipe(Direction.Axis axis) {
        return ModBlocks.HEAT_PIPE.get().defaultBlockState().setValue(HeatPipeBlock.AXIS, axis);
    }

    /**
     * Lays a straight heat pipe of the passed length between two Arcforged
     * cells along the X axis — the near cell on its LEFT output face, the far
     * on its RIGHT input face — and fills the named cell.
     *
     * @return the far cell's position
     */
    private static BlockPos pipeBetweenCells(GameTestHelper helper, int length, boolean hotNear) {
        // The pipe fills x = 1 through length, so the far cell sits at length + 1; with length 10
        // it is at (11, 1, 0).
        BlockPos near = new BlockPos(0, 1, 0);
        BlockPos far = new BlockPos(length + 1, 1, 0);
        helper.setBlock(near, ModBlocks.heatCell(ConduitTier.ARCFORGED).get());
        helper.setBlock(far, ModBlocks.heatCell(ConduitTier.ARCFORGED).get());
        for (int x = 1; x <= length; x++) {
            helper.setBlock(new BlockPos(x, 1, 0), pipe(Direction.Axis.X));
        }
        HeatCellBlockEntity nearCell = helper.getBlockEntity(near, HeatCellBlockEntity.class);
        HeatCellBlockEntity farCell = helper.getBlockEntity(far, HeatCellBlockEntity.class);
        // Only these two faces get modes here; the other faces of both cells keep whatever modes
        // they were placed with.
        nearCell.setSideMode(RelativeSide.LEFT, SideMode.OUTPUT);
        farCell.setSideMode(RelativeSide.RIGHT, SideMode.INPUT);
        HeatCellBlockEntity hot = hotNear ? nearCell : farCell;
        // Adding the full capacity fills the chosen cell; the other cell is left as placed.
        hot.getHeat().add(hot.getHeat().getCapacity());
        return far;
    }

    /**
     * Heat crosses a 10-block pipe: the input cell gains roughly 0.95 of what
     * the output cell loses, and the pipe reads out what it is doing and
     * glows where the heat is.
     */
    static void heatPipeCarriesHeat(GameTestHelper helper) {
        // hotNear is true, so the cell at the origin is the filled one and the far cell receives.
        BlockPos far = pipeBetweenCells(helper, 10, true);
        HeatCellBlockEntity hot = helper.getBlockEntity(new BlockPos(0, 1, 0), HeatCellBlockEntity.class);
        HeatCellBlockEntity cold = helper.getBlockEntity(far, HeatCellBlockEntity.class);
        AtomicLong hotStart = new AtomicLong();
        AtomicLong coldStart = new AtomicLong();
        // The baseline is read after 3 ticks, so the measured window is the 18 ticks that follow
        // it.
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> {
                    hotStart.set(hot.getHeat().getStored());
                    coldStart.set(cold.getHeat().getStored());
                })
                .thenIdle(18)
                .thenExecute(() -> {
                    long drawn = hotStart.get() - hot.getHeat().getStored();
                    long delivered = cold.getHeat().getStored() - coldStart.get();
                    helper.assertTrue(delivered > 0,
                            "The cold cell got no heat through the pipe");
                    // This fixes the expected ratio for a 10-block pipe at 0.95, against which the
                    // measured share is then judged.
                    helper.assertTrue(Math.abs(HeatPipeBlockEntity.efficiency(10) - 0.95) < 1e-9,
                            "A 10-block pipe delivers " + HeatPipeBlockEntity.efficiency(10));
                    // Math.max keeps the division finite if nothing was drawn; e.g. drawn 1000 and
                    // delivered 945 gives 0.945, inside the 0.935 to 0.955 band.
                    double share = (double) delivered / Math.max(1, drawn);
                    helper.assertTrue(share > 0.935 && share < 0.955,
                            "Delivered " + delivered + " of " + drawn + " HU (" + share + ")");
                    // The readouts are taken from the pipe block beside the near cell at x = 1,
                    // which must report the length of the whole line.
                    HeatPipeBlockEntity controller = helper.getBlockEntity(
                            new BlockPos(1, 1, 0), HeatPipeBlockEntity.class);
                    helper.assertTrue(controller.getLength() == 10,
                            "Pipe is " + controller.getLength() + " blocks long");
                    helper.assertTrue(controller.getRate() > 0 && controller.getCarrying() > 1000,
                            "Pipe shows " + controller.getRate() + " HU/t at "
                                    + controller.getCarrying() + "°C");
                    // x = 5 is a middle block, so LIT must be set along the line, not just at its
                    // ends.
                    helper.assertTrue(helper.getBlockState(new BlockPos(5, 1, 0)).getValue(HeatPipeBlock.LIT),
                            "The pipe isn't lit");
                    // x = 10 is the last pipe block, next to the receiving cell, so the heat must
                    // have reached the far end.
                    helper.assertTrue(helper.getBlockEntity(new BlockPos(10, 1, 0),
                                    HeatPipeBlockEntity.class).getGlowCelsius() > 1000,
                            "The far end doesn't glow hot");
                })
                .thenSucceed();
    }

    /**
     * Heat moves only out of a cell's OUTPUT face into the pipe and into a
     * cell's INPUT face. The buffers on the wrong faces never move.
     */
    static void heatPipeOneWay(GameTestHelper helper) {
        // With hotNear false the far cell is filled, but it only has its INPUT face on the pipe
        // and the near cell only its OUTPUT face, so heat could move only against those modes.
        BlockPos far = pipeBetweenCells(helper, 4, false);
        HeatCellBlockEntity cold = helper.getBlockEntity(new BlockPos(0, 1, 0), HeatCellBlockEntity.class);
        HeatCellBlockEntity hot = helper.getBlockEntity(far, HeatCellBlockEntity.class);
        AtomicLong start = new AtomicLong();
        helper.startSequence()
                .thenIdle(3)
                .thenExecute(() -> start.set(hot.getHeat().getStored()))
                .thenIdle(20)
                .thenExecute(() -> {
                    // The empty near cell must stay at exactly zero.
                    helper.assertTrue(cold.getHeat().getStored() == 0,
                            "Heat moved into the near cell through its output face");
                    // The hot cell may lose under 1000 HU in the window rather than exactly none.
                    helper.assertTrue(start.get() - hot.getHeat().getStored() < 1000,
                            "Heat left the hot cell's input face");
                    HeatPipeBlockEntity controller = helper.getBlockEntity(
                            new BlockPos(1, 1, 0), HeatPipeBlockEntity.class);
                    // A zero rate shows that the pipe itself moved nothing.
                    helper.assertTrue(controller.getRate() == 0,
                            "Pipe shows " + controller.getRate() + " HU/t");
                })
                .thenSucceed();
    }

    /**
     * A cell's output against the side of a pipe doesn't feed it.
     */
    static void heatPipeSidesDontConnect(GameTestHelper helper) {
        // The pipe runs along Z at x = 1 with its end at the cold cell (1, 1, 3), so the hot cell
        // at x = 0 meets the side of block (1, 1, 0), not an end.
        BlockPos cellPos = new BlockPos(0, 1, 0);
        BlockPos coldPos = new BlockPos(1, 1, 3);
        helper.setBlock(cellPos, ModBlocks.heatCell(ConduitTier.ARCFORGED).get());
        for (int z = 0; z < 3; z++) {
            helper.setBlock(new BlockPos(1, 1, z), pipe(Direction.Axis.Z));
        }
        helper.setBlock(coldPos, ModBlocks.heatCell(ConduitTier.ARCFORGED).get());
        HeatCellBlockEntity hot = helper.getBlockEntity(cellPos, HeatCellBlockEntity.class);
        HeatCellBlockEntity cold = helper.getBlockEntity(coldPos, HeatCellBlockEntity.class);
        // Only the hot cell gets a mode; the cold cell keeps its placed face modes.
        hot.setSideMode(RelativeSide.LEFT, SideMode.OUTPUT);
        hot.getHeat().add(hot.getHeat().getCapacity());
        helper.startSequence()
                .thenIdle(20)
                .thenExecute(() -> helper.assertTrue(cold.getHeat().getStored() == 0,
                        "Heat went in through the pipe's side"))
                .thenSucceed();
    }

    /**
     * The configured max length caps one pipe: five blocks at a maximum of
     * three lay out as two pipes, and become one again once the cap is
     * restored.
     */
    static void heatPipeSplitsLongLines(GameTestHelper helper) {
        // Five X-axis blocks from x = 0 to 4 form the line that is split and rejoined.
        for (int x = 0; x < 5; x++) {
            helper.setBlock(new BlockPos(x, 1, 0), pipe(Direction.Axis.X));
        }
        helper.startSequence()
                .thenIdle(2)
                .thenExecute(() -> {
                    int before = ArcforgeConfig.HEAT_PIPE_MAX_LENGTH.getAsInt();
                    try {
                        // The lowered limit takes effect only once update relays the line from a
                        // block inside it.
                        ArcforgeConfig.HEAT_PIPE_MAX_LENGTH.set(3);
                        HeatPipeBlock.update(helper.getLevel(),
                                helper.absolutePos(new BlockPos(2, 1, 0)), Direction.Axis.X);
                        // With a cap of 3, blocks 0 to 2 form one pipe (NEG_END at 0, POS_END at
                        // 2) and blocks 3 to 4 another (NEG_END at 3, POS_END at 4).
                        boolean[] neg = {true, false, false, true, false};
                        boolean[] pos = {false, false, true, false, true};
                        for (int i = 0; i < 5; i++) {
                            BlockState state = helper.getBlockState(new BlockPos(i, 1, 0));
                            helper.assertTrue(state.getValue(HeatPipeBlock.NEG_END) == neg[i]
                                            && state.getValue(HeatPipeBlock.POS_END) == pos[i],
                                    "Block " + i + " ends: " + state.getValue(HeatPipeBlock.NEG_END)
                                            + "/" + state.getValue(HeatPipeBlock.POS_END));
                        }
                    } finally {
                        // Restore the configured length and relay the line.
                        ArcforgeConfig.HEAT_PIPE_MAX_LENGTH.set(before);
                        HeatPipeBlock.update(helper.getLevel(),
                                helper.absolutePos(new BlockPos(2, 1, 0)), Direction.Axis.X);
                    }
                    // Passing here needs the restored limit to be at least 5, so that only block 0
                    // has NEG_END and only block 4 has POS_END.
                    BlockState first = helper.getBlockState(new BlockPos(0, 1, 0));
                    BlockState last = helper.getBlockState(new BlockPos(4, 1, 0));
                    helper.assertTrue(first.getValue(HeatPipeBlock.NEG_END)
                                    && !first.getValue(HeatPipeBlock.POS_END)
                                    && last.getValue(HeatPipeBlock.POS_END)
                                    && !last.getValue(HeatPipeBlock.NEG_END),
                            "The 5-block line isn't one pipe again");
                })
                .thenSucceed();
    }

    /**
     * A device suffering a shortfall measures it, shows it, and clears it once
     * its output catches up — and devices with nothing connected, idle ones
     * or ones with a half-empty buffer never warn.
     */
    static void outputLimitDetects(GameTestHelper helper) {
        // Three limits are ticked side by side and differ only in the second argument, in the
        // supplier's answer, or in the drained counter they get.
        OutputLimit limit = new OutputLimit(OutputLimit.Unit.HU);
        OutputLimit unconnected = new OutputLimit(OutputLimit.Unit.HU);
        OutputLimit idle = new OutputLimit(OutputLimit.Unit.HU);
        int delay = ArcforgeConfig.OUTPUT_LIMIT_DELAY.getAsInt();
        long drained = 0;
        // Running delay + 60 ticks keeps the shortfall going past the configured delay before the
        // warning is checked.
        for (int tick = 0; tick < delay + 60; tick++) {
            // drained is a running total, so each tick adds 3200 HU of flow against an aim of
            // 50400.
            drained += 3200;
            limit.tick(helper.getLevel(), true, () -> true, 95, 100, drained, 50400);
            unconnected.tick(helper.getLevel(), true, () -> false, 95, 100, 0, 50400);
            idle.tick(helper.getLevel(), false, () -> true, 95, 100, drained, 50400);
        }
        OutputLimit.Shown shown = limit.shown();
        helper.assertTrue(shown != null, "Not limited after " + (delay + 60) + " ticks full and short");
        // The shown figures must sit within 5 HU of the 3200 flow and within 50 HU of the 50400
        // aim.
        helper.assertTrue(Math.abs(shown.given() - 3200) <= 5
                        && Math.abs(shown.could() - 50400) <= 50,
                "Shows " + shown.given() + " / " + shown.could());
        helper.assertTrue(!unconnected.isLimited(), "Limited with nothing connected");
        helper.assertTrue(!idle.isLimited(), "Limited while idle");

        // Caught up: the flow reaches the aim and the warning clears.
        for (int tick = 0; tick < 80; tick++) {
            // Adding 50400 each tick makes the flow equal the aim, so 80 such ticks must clear the
            // warning.
            drained += 50400;
            limit.tick(helper.getLevel(), true, () -> true, 95, 100, drained, 50400);
        }
        helper.assertTrue(!limit.isLimited(), "Still limited once output caught up");

        // A half-empty buffer isn't a shortfall.
        for (int tick = 0; tick < delay + 60; tick++) {
            // Here the buffer reads 50 of 100 and the flow is only 100 per tick, far below the
            // aim, yet this must not count as a shortfall.
            drained += 100;
            limit.tick(helper.getLevel(), true, () -> true, 50, 100, drained, 50400);
        }
        helper.assertTrue(!limit.isLimited(), "Limited with a half-empty buffer");
        helper.succeed();
    }

    private static MachineMenu menuOf(GameTestHelper helper, FireboxBlockEntity firebox) {
        // A mock player in the test level supplies the inventory and player that createMenu needs.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        // The cast throws if the firebox returns some other kind of menu; 1 is used as the
        // container id.
        return (MachineMenu) firebox.createMenu(1, player.getInventory(), player);
    }

    private static void addCoal(GameTestHelper helper, BlockPos pos) {
        // The item capability is looked up on the block's UP face at its absolute position; a null
        // handler fails the test before any insert.
        ResourceHandler<ItemResource> input = helper.getLevel().getCapability(
                Capabilities.Item.BLOCK, helper.absolutePos(pos), Direction.UP);
        helper.assertTrue(input != null, "Top face does not accept items");
        try (Transaction tx = Transaction.openRoot()) {
            // The 8 coal are kept only because the transaction is committed; closing it without
            // commit would undo the insert.
            input.insert(ItemResource.of(Items.COAL), 8, tx);
            tx.commit();
        }
    }

    /**
     * A firebox feeding a Wrought cell is limited and shows it, in its menu as
     * well; one with nothing connected isn't.
     */
    static void fireboxLimitedByConnections(GameTestHelper helper) {
        BlockPos fed = new BlockPos(0, 1, 0);
        // x = 3 leaves a gap, so the second firebox has no neighbour to send into.
        BlockPos alone = new BlockPos(3, 1, 0);
        helper.setBlock(fed, ModBlocks.FIREBOX.get());
        helper.setBlock(alone, ModBlocks.FIREBOX.get());
        // The cell south of the fed firebox takes heat only on its FRONT face, which is set to
        // INPUT on the next line.
        helper.setBlock(fed.south(), ModBlocks.heatCell(ConduitTier.WROUGHT).get());
        helper.getBlockEntity(fed.south(), HeatCellBlockEntity.class)
                .setSideMode(RelativeSide.FRONT, SideMode.INPUT);
        FireboxBlockEntity limited = helper.getBlockEntity(fed, FireboxBlockEntity.class);
        FireboxBlockEntity free = helper.getBlockEntity(alone, FireboxBlockEntity.class);
        // Fill both fireboxes so they can send from the first tick, and give
        // them fuel to burn.
        for (FireboxBlockEntity firebox : new FireboxBlockEntity[] {limited, free}) {
            firebox.getHeat().add(firebox.getHeat().getCapacity());
        }
        addCoal(helper, fed);
        addCoal(helper, alone);
        helper.startSequence()
                .thenIdle(ArcforgeConfig.OUTPUT_LIMIT_DELAY.getAsInt() + 80)
                .thenExecute(() -> {
                    OutputLimit.Shown shown = limited.getOutputLimit().shown();
                    helper.assertTrue(shown != null, "The fed firebox isn't limited");
                    // The firebox must show it gave at most 55 HU while it could have given at
                    // least 75.
                    helper.assertTrue(shown.unit() == OutputLimit.Unit.HU
                                    && shown.given() <= 55 && shown.could() >= 75,
                            "Shows " + shown.given() + " / " + shown.could() + " " + shown.unit());
                    helper.assertTrue(!free.getOutputLimit().isLimited(),
                            "The firebox with nothing connected is limited");
                    // The menu built for the fed firebox must carry the same warning, matched on
                    // its could value.
                    OutputLimit.Shown inMenu = menuOf(helper, limited).getOutputLimit();
                    helper.assertTrue(inMenu != null && inMenu.could() == shown.could(),
                            "The menu doesn't carry the warning");
                    ComponentContents contents = shown.line().getContents();
                    // The pattern binding lets one check test the type, the translation key and
                    // that the line takes three arguments.
                    helper.assertTrue(contents instanceof TranslatableContents line
                                    && line.getKey().equals("gui.arcforge.output_limited")
                                    && line.getArgs().length == 3,
                            "Line is " + shown.line());
                })
                .thenSucceed();
    }
}

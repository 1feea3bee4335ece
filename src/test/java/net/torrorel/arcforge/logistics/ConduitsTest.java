/*
 * Drives Arcforge conduits through one booted server and its overworld. The tests place and remove
 * blocks to watch networks merge and split, run the debug conduits command, tick an item run, sync
 * a conduit's contents to a client level, and fit, save, drop and draw facades. All tests share
 * that level, so each builds in its own corner from origin. The command test compares its counts
 * against a snapshot taken before it builds. Blocks go down through set, lookups go through
 * conduit and network, and translated messages are read back with key and args.
 */
package net.torrorel.arcforge.logistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.torrorel.arcforge.block.conduit.ConduitBlock;
import net.torrorel.arcforge.blockentity.conduit.ConduitBlockEntity;
import net.torrorel.arcforge.blockentity.machine.ArcCrusherBlockEntity;
import net.torrorel.arcforge.blockentity.storage.HeatCellBlockEntity;
import net.torrorel.arcforge.blockentity.storage.ItemReservoirBlockEntity;
import net.torrorel.arcforge.client.model.ConduitFacadeModel;
import net.torrorel.arcforge.conduit.ConduitFacades;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.conduit.item.ItemPacket;
import net.torrorel.arcforge.conduit.network.ConduitNetwork;
import net.torrorel.arcforge.conduit.network.ConduitNetworkManager;
import net.torrorel.arcforge.item.conduit.ConduitFacadeItem;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.network.ConduitContentsPayload;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModItems;
import org.junit.jupiter.api.Test;

/** Conduits placed in the level as the game would: their networks, the debug listing, contents sync and facades. */
class ConduitsTest {
    /**
     * Booted once when the class loads; every test then changes the same server and level, and
     * nothing here clears them between tests.
     */
    private static final MinecraftServer SERVER = StandInHost.boot(true);
    private static final ServerLevel LEVEL = SERVER.overworld();

    /** A corner of its own per test, far from the other tests. */
    private static BlockPos origin(int test) {
        // Corners sit 32 blocks apart on x: test 1 starts at 7032 and test 4 at 7128, leaving room
        // for the longest run here, the item conduits reaching 20 blocks east.
        return new BlockPos(7000 + 32 * test, 64, 7000);
    }

    private static Block conduit(ConduitType type, ConduitTier tier) {
        // Scans every registered conduit block for the one with this type and tier; orElseThrow
        // fails the test if no such pair is registered.
        return ModBlocks.CONDUITS.stream().map(holder -> (ConduitBlock) holder.get())
                .filter(block -> block.getConduitType() == type && block.getTier() == tier).findFirst().orElseThrow();
    }

    private static void set(BlockPos pos, Block block) {
        // UPDATE_ALL sends neighbour updates as a placement in play would, so neighbouring
        // conduits are told of the change.
        LEVEL.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    private static ConduitNetwork<?> network(BlockPos member) {
        // Picks the network whose member list holds this position; a position in no network
        // throws, which fails the test.
        return ConduitNetworkManager.get(LEVEL).getNetworks().stream()
                .filter(network -> network.getMembers().contains(member)).findFirst().orElseThrow();
    }

    private static Object[] args(Component message) {
        // Works only on translatable messages; any other contents type makes the cast throw.
        return ((TranslatableContents) message.getContents()).getArgs();
    }

    private static String key(Component message) {
        return ((TranslatableContents) message.getContents()).getKey();
    }

    @Test
    void networksJoinAndSplitAsConduitsComeAndGo() {
        BlockPos a = origin(0);
        Block energy = conduit(ConduitType.ENERGY, ConduitTier.WROUGHT);
        set(a, energy);
        set(a.east(2), energy);
        // Two apart with air between, the conduits are not neighbours, so each starts a network of
        // its own.
        assertTrue(network(a) != network(a.east(2)), "Conduits two apart share a network");

        // The gap filled: one network; another tier of the same type joins, another type doesn't.
        set(a.east(), energy);
        set(a.east(3), conduit(ConduitType.ENERGY, ConduitTier.ARCFORGED));
        set(a.above(), conduit(ConduitType.ITEM, ConduitTier.WROUGHT));
        // Members are compared as a set so their order doesn't matter; the Arcforged conduit at
        // east(3) joins because only the type must match, while the item conduit above stays
        // alone.
        assertEquals(Set.of(a, a.east(), a.east(2), a.east(3)), Set.copyOf(network(a).getMembers()));
        assertSame(network(a), network(a.east(3)));
        assertEquals(List.of(a.above()), network(a.above()).getMembers());
        // A's east side faces another energy conduit, so it is a plain pipe; its up side faces the
        // item conduit and gets no connection.
        assertEquals(ConnectionMode.PIPE, ConduitBlock.mode(LEVEL.getBlockState(a), Direction.EAST));
        assertEquals(ConnectionMode.NONE, ConduitBlock.mode(LEVEL.getBlockState(a), Direction.UP));

        // Plain storage with the type's handler is a sink of the network.
        set(a.north(), ModBlocks.CREATIVE_ENERGY_CELL.get());
        // The creative cell on a's north side is connected as INPUT rather than as a pipe, and the
        // network then reports one sink.
        assertEquals(ConnectionMode.INPUT, ConduitBlock.mode(LEVEL.getBlockState(a), Direction.NORTH));
        assertEquals(1, network(a).getSinkCount());

        // Taking the middle out splits the run again.
        set(a.east(), Blocks.AIR);
        // With east(1) gone, a is left alone and the two conduits further east keep one network
        // between them.
        assertEquals(List.of(a), network(a).getMembers());
        assertEquals(Set.of(a.east(2), a.east(3)), Set.copyOf(network(a.east(2)).getMembers()));
        assertEquals(ConnectionMode.NONE, ConduitBlock.mode(LEVEL.getBlockState(a), Direction.EAST));
        // The manager must also drop the removed position entirely, not leave it in a stale
        // network.
        assertTrue(ConduitNetworkManager.get(LEVEL).getNetworks().stream()
                .noneMatch(network -> network.getMembers().contains(a.east())), "A removed conduit is still listed");

        // A level left behind, as when another world is opened, is not kept alive by its networks.
        ServerLevel other = new ServerLevel(SERVER, Level.OVERWORLD);
        other.setBlock(a, energy.defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(1, ConduitNetworkManager.get(other).getNetworks().size());
        WeakReference<ServerLevel> left = new WeakReference<>(other);
        other = null;
        // System.gc is only a request, so it is retried up to 20 times, stopping as soon as the
        // reference clears.
        for (int i = 0; i < 20 && left.get() != null; i++) System.gc();
        // Only the weak reference and the cleared local pointed at the level, so a strong hold
        // inside the manager is what would keep it here.
        assertNull(left.get(), "The conduit networks keep an unloaded level");
    }

    private static CommandSourceStack run(String command) {
        // The source prints to standard output, stands at the world origin in the shared level and
        // has admin permission, enough for the debug command.
        CommandSourceStack source = new CommandSourceStack(CommandSource.printing(System.out), Vec3.ZERO, LEVEL,
                Commands.LEVEL_ADMINS, "Test", Component.literal("Test"), SERVER, null);
        // The command's integer result must equal the number of networks in the level, read just
        // before running it; the source is returned so its feedback can be read.
        assertEquals(ConduitNetworkManager.get(LEVEL).getNetworks().size(),
                SERVER.getCommands().performPrefixedCommand(source, command), "The command's result");
        return source;
    }

    @Test
    void debugConduitsListsTheBusiestNetworksFirst() {
        BlockPos hot = origin(1);
        // Earlier tests may already have left networks in the shared level, so this snapshot is
        // the baseline for the counts below.
        Object[] before = args(run("arcforge debug conduits").feedback().getFirst());

        // An Arcforged heat cell giving heat through wrought and tempered thermal conduits into another cell.
        set(hot, ModBlocks.heatCell(ConduitTier.ARCFORGED).get());
        set(hot.east(4), ModBlocks.heatCell(ConduitTier.ARCFORGED).get());
        HeatCellBlockEntity source = (HeatCellBlockEntity) LEVEL.getBlockEntity(hot);
        HeatCellBlockEntity sink = (HeatCellBlockEntity) LEVEL.getBlockEntity(hot.east(4));
        // The source's left and the sink's right face the three conduits between them, east and
        // west for a north-facing cell.
        source.setSideMode(RelativeSide.LEFT, SideMode.OUTPUT);
        sink.setSideMode(RelativeSide.RIGHT, SideMode.INPUT);
        // Half the source's capacity is loaded so it has heat to give through the run during the
        // ticks below.
        source.getHeat().add(source.getHeat().getCapacity() / 2);
        set(hot.east(), conduit(ConduitType.THERMAL, ConduitTier.WROUGHT));
        set(hot.east(2), conduit(ConduitType.THERMAL, ConduitTier.TEMPERED));
        set(hot.east(3), conduit(ConduitType.THERMAL, ConduitTier.WROUGHT));
        // Eleven lone item conduits, so the listing overflows.
        for (int i = 0; i < 11; i++) set(hot.south(2).east(2 * i), conduit(ConduitType.ITEM, ConduitTier.WROUGHT));

        int ticks = 45;
        for (int i = 0; i < ticks; i++) SERVER.tickServer(() -> true);
        // The weakest conduit sets the rate.
        assertEquals(ticks * ConduitTier.WROUGHT.heatPerTick(), sink.getHeat().getStored());

        List<Component> lines = run("arcforge debug conduits").feedback();
        Object[] summary = args(lines.getFirst());
        int networks = (int) summary[0];
        // New networks: the thermal run plus eleven item conduits, 12; new conduits: three thermal
        // plus eleven item, 14. The fifth argument is the dimension's id.
        assertEquals((int) before[0] + 12, networks);
        assertEquals((int) before[1] + 14, (int) summary[1]);
        assertEquals(LEVEL.dimension().identifier().toString(), summary[4]);
        assertEquals(List.of("command.arcforge.debug.conduits.network"), lines.subList(1, 11).stream()
                .map(ConduitsTest::key).distinct().toList());
        // The last line reports how many networks were left out, the total minus the ten shown, so
        // the output is summary, ten entries and this line, 12 in all.
        assertEquals("command.arcforge.debug.conduits.more", key(lines.get(11)));
        assertEquals(networks - 10, args(lines.get(11))[0]);
        assertEquals(12, lines.size());

        // One insert call a tick: 20 a second, shown per tick; the busiest comes first.
        Object[] busiest = args(lines.get(1));
        assertEquals("conduit.arcforge.thermal", key((Component) busiest[0]));
        // The position shown is the run's first conduit, east(1), written as x y z in aqua, and
        // clicking it suggests a teleport command to that spot.
        Component where = (Component) busiest[1];
        String at = hot.east().getX() + " " + hot.east().getY() + " " + hot.east().getZ();
        assertEquals(at, where.getString());
        assertEquals(Style.EMPTY.withColor(ChatFormatting.AQUA).withClickEvent(new ClickEvent.SuggestCommand("/tp @s " + at)),
                where.getStyle());
        // 3 is the thermal run's conduit count, and "1.0" is the one insert call each tick written
        // as a per-tick rate.
        assertEquals(List.of(3, 1, 1, "1.0"), List.of(busiest[2], busiest[3], busiest[4], busiest[5]));
    }

    @Test
    void itemNetworkMovesItsTiersBatchEveryTenTicks() {
        BlockPos machine = origin(4);
        // A north-facing crusher: its right (west) face gives out of the output slot.
        LEVEL.setBlock(machine, ModBlocks.ARC_CRUSHER.get().defaultBlockState(), Block.UPDATE_ALL);
        ArcCrusherBlockEntity crusher = (ArcCrusherBlockEntity) LEVEL.getBlockEntity(machine);
        // The crusher's right face gives out of slot 1, loaded with 40 cobblestone; the reservoir
        // two blocks west is reached through one tempered item conduit.
        crusher.setSideMode(RelativeSide.RIGHT, SideMode.OUTPUT);
        crusher.getItems().setStack(1, new ItemStack(Items.COBBLESTONE, 40));
        set(machine.west(2), ModBlocks.ITEM_RESERVOIR.get());
        set(machine.west(1), conduit(ConduitType.ITEM, ConduitTier.TEMPERED));
        // The crusher counts as the network's one source and the reservoir as its one sink.
        assertEquals(List.of(1, 1), List.of(network(machine.west(1)).getSourceCount(), network(machine.west(1)).getSinkCount()));

        for (int i = 0; i < 10; i++) SERVER.tickServer(() -> true);
        ItemReservoirBlockEntity reservoir = (ItemReservoirBlockEntity) LEVEL.getBlockEntity(machine.west(2));
        // Ten ticks carry exactly one batch of 16 out of the 40, leaving 24.
        assertEquals(16, reservoir.items().getStack(0).getCount());
        assertEquals(24, crusher.getItems().getStack(1).getCount());
    }

    @Test
    void contentsPayloadReachesTheClientsConduit() {
        BlockPos pos = origin(2);
        set(pos, conduit(ConduitType.ITEM, ConduitTier.TEMPERED));
        ConduitBlockEntity server = (ConduitBlockEntity) LEVEL.getBlockEntity(pos);
        // applyContents sets every synced field at once: 250 of water, lava as the flowing fluid,
        // one diamond packet going west to east a quarter of the way with a route target nine
        // blocks east, five stored cobblestone and an item speed of 0.3.
        server.applyContents(new FluidStack(Fluids.WATER, 250), Fluids.LAVA,
                List.of(new ItemPacket(new ItemStack(Items.DIAMOND, 3), Direction.WEST, Direction.EAST, 0.25F,
                        pos.east(9), Direction.UP)), List.of(new ItemStack(Items.COBBLESTONE, 5)), 0.3F);

        // A client level is built from the server's registries, and the conduit's state is set in
        // it so a client-side conduit block entity exists for the payload to land on.
        ClientLevel clientLevel = new ClientLevel(SERVER.registryAccess());
        clientLevel.setBlock(pos, LEVEL.getBlockState(pos), Block.UPDATE_ALL);
        LocalPlayer player = new LocalPlayer(clientLevel);
        // The payload is built from the server's block entity and delivered to this player's side.
        NetworkRegistry.deliver(ConduitContentsPayload.of(server), false, player);
        ConduitBlockEntity client = (ConduitBlockEntity) clientLevel.getBlockEntity(pos);

        assertEquals(Fluids.WATER, client.getFluid().getFluid());
        assertEquals(250, client.getFluid().getAmount());
        assertEquals(Fluids.LAVA, client.getFlowing());
        assertEquals(0.3F, client.getItemSpeed());
        ItemPacket packet = client.getPackets().iterator().next();
        assertTrue(packet.stack.is(Items.DIAMOND) && packet.stack.getCount() == 3, "Packet holds " + packet.stack);
        assertEquals(List.of(Direction.WEST, Direction.EAST, 0.25F), List.of(packet.from, packet.to, packet.progress));
        // The route target stays on the server; the client's packet carries only stack, sides and
        // progress.
        assertNull(packet.target, "The server's route reached the client");
        assertEquals(5, client.getStoredItems().iterator().next().getCount());
        // Emptied on the server, emptied on the client; a payload for a position without a conduit is dropped.
        server.applyContents(FluidStack.EMPTY, Fluids.EMPTY, List.of(), List.of(), 0.3F);
        NetworkRegistry.deliver(ConduitContentsPayload.of(server), false, player);
        assertTrue(client.getFluid().isEmpty() && client.getPackets().isEmpty() && client.getStoredItems().isEmpty(),
                "The client kept old contents");
        assertEquals(Fluids.EMPTY, client.getFlowing());
        set(pos.east(), conduit(ConduitType.ITEM, ConduitTier.TEMPERED));
        // This conduit exists only on the server, so the client has no block entity at east(1) to
        // update, and delivering must not make one.
        NetworkRegistry.deliver(ConduitContentsPayload.of((ConduitBlockEntity) LEVEL.getBlockEntity(pos.east())), false,
                player);
        assertNull(clientLevel.getBlockEntity(pos.east()), "The payload made a conduit on the client");
    }

    @Test
    void facadeCoversASideSavesAndDropsWithItsConduit() {
        BlockPos pos = origin(3);
        set(pos, conduit(ConduitType.FLUID, ConduitTier.WROUGHT));
        ConduitBlockEntity conduit = (ConduitBlockEntity) LEVEL.getBlockEntity(pos);
        // A server player so the facade items are used the way a click would use them.
        ServerPlayer player = new ServerPlayer(SERVER, LEVEL, "facade-tester");
        ItemStack stone = ConduitFacadeItem.of(ModItems.CONDUIT_FACADE.get(), Blocks.STONE.defaultBlockState());
        ItemStack blank = new ItemStack(ModItems.CONDUIT_FACADE.get(), 2);

        // The stone facade covers the top, and its one-item stack is used up.
        assertEquals(InteractionResult.SUCCESS, use(player, stone, pos, Direction.UP));
        assertTrue(stone.isEmpty(), "The facade wasn't used up");
        // A blank facade takes the north side; a second try on that side passes and leaves one of
        // the two items.
        assertEquals(InteractionResult.SUCCESS, use(player, blank, pos, Direction.NORTH));
        assertEquals(InteractionResult.PASS, use(player, blank, pos, Direction.NORTH), "A faced side took another");
        assertEquals(1, blank.getCount());

        // Saves the conduit's custom data and loads it into a fresh block entity at the same
        // position.
        ConduitBlockEntity loaded = new ConduitBlockEntity(pos, LEVEL.getBlockState(pos));
        loaded.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, SERVER.registryAccess(),
                conduit.saveCustomOnly(SERVER.registryAccess())));
        assertEquals(Blocks.STONE.defaultBlockState(), loaded.getFacades().target(Direction.UP));
        // The blank facade comes back present but with no target block.
        assertTrue(loaded.getFacades().has(Direction.NORTH) && loaded.getFacades().target(Direction.NORTH) == null,
                "The blank facade didn't load");
        assertEquals(conduit.getFacades(), loaded.getFacades());

        set(pos, Blocks.AIR);
        // Drops are counted as item entities per item, not by stack size: two facade entities and
        // one stone entity in the box around the old conduit.
        List<ItemEntity> drops = LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        assertEquals(Map.of(ModItems.CONDUIT_FACADE.get(), 2L, Items.STONE, 1L), drops.stream()
                .collect(Collectors.groupingBy(drop -> drop.getItem().getItem(), Collectors.counting())));
        // Discarded so the item entities don't linger in the shared level.
        drops.forEach(ItemEntity::discard);

        // Drawn, a furnace facade takes the particle texture of the furnace's baked model: no texture
        // is named block/furnace.
        BlockState state = conduit(ConduitType.FLUID, ConduitTier.WROUGHT).defaultBlockState();
        ClientLevel client = new ClientLevel(SERVER.registryAccess());
        client.setBlock(pos, state, Block.UPDATE_ALL);
        ((ConduitBlockEntity) client.getBlockEntity(pos)).setFacade(Direction.UP,
                new ConduitFacades.Facade(Blocks.FURNACE.defaultBlockState()));
        // Every standalone model key the facade model registers gets a part with no quads, so the
        // baking result holds an entry for each without real models.
        ModelEvent.RegisterStandalone standalone = new ModelEvent.RegisterStandalone();
        ConduitFacadeModel.registerStandalone(standalone);
        ModelBakery.BakingResult baked = new ModelBakery.BakingResult();
        standalone.getModels().keySet().forEach(key -> baked.standaloneModels()
                .put((StandaloneModelKey<BlockStateModelPart>) key, side -> List.of()));
        // The furnace's baked model gets furnace_front as its particle texture and the conduit's
        // gets block/conduit; neither draws anything.
        Material front = new Material(TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/furnace_front"));
        baked.blockStateModels().put(Blocks.FURNACE.defaultBlockState(), particleOnly(front));
        baked.blockStateModels().put(state, particleOnly(new Material(TextureAtlas.LOCATION_BLOCKS,
                Identifier.fromNamespaceAndPath("arcforge", "block/conduit"))));
        // wrap replaces the conduit state's baked model in the result with one that draws the
        // facades, taking each facade block's texture from that block's baked model.
        ConduitFacadeModel.wrap(new ModelEvent.ModifyBakingResult(baked));
        List<BlockStateModelPart> parts = new ArrayList<>();
        baked.blockStateModels().get(state).collectParts(client, pos, state, RandomSource.create(0), parts);
        // The last part's top quad uses the furnace front's sprite, which only the furnace's baked
        // model named.
        assertEquals(front.sprite(), parts.getLast().getQuads(Direction.UP).getFirst().sprite());
    }

    /** A baked model that draws nothing and has the given particle texture. */
    private static BlockStateModel particleOnly(Material particle) {
        // collectParts adds nothing, so any part collected through a wrapping model comes from the
        // wrapper itself.
        return new BlockStateModel() {
            @Override
            public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random,
                    List<BlockStateModelPart> parts) {
            }

            @Override
            public Material particleMaterial(BlockAndTintGetter level, BlockPos pos, BlockState state) {
                return particle;
            }
        };
    }

    private static InteractionResult use(ServerPlayer player, ItemStack stack, BlockPos pos, Direction side) {
        // Calls the item's useOn directly with a main-hand hit at the centre of pos on the given
        // side, so the stack passed in is the one spent.
        return stack.getItem().useOn(new UseOnContext(LEVEL, player, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(Vec3.atCenterOf(pos), side, pos, false)));
    }
}

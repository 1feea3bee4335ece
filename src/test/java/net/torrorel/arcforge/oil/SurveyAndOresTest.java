/*
 * Drives the Seismic Survey Tool, the Survey Record item and the galena ore feature on a shared
 * server level, the way a player's actions would. The first test plants a test oil deposit and
 * surveys it, checking the chat report, paper use, record output and cooldown, then repeats on
 * barren ground with the cooldown set to zero and again with a full inventory. The second builds a
 * record by hand, checks its tooltip, pins it onto a filled map with a right-click in the
 * inventory menu, and reads the pin back through the tooltip event. The third switches the galena
 * toggle off and on and checks that placement follows it.
 */
package net.torrorel.arcforge.oil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.item.tool.SeismicSurveyToolItem;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.worldgen.ModWorldgen;
import org.junit.jupiter.api.Test;

/** The Seismic Survey Tool and Survey Record in a player's hands, the map tooltip hook, and the ore toggles. */
class SurveyAndOresTest {
    /**
     * Booted once when the class loads; all three tests share this server and its overworld, and
     * each works at its own far-off coordinates.
     */
    private static final MinecraftServer SERVER = StandInHost.boot(false);
    private static final ServerLevel level = SERVER.overworld();

    /**
     * Places the player centred over the block and one block above it; the player is never added
     * to the level.
     */
    private static ServerPlayer player(BlockPos at, String name) {
        ServerPlayer player = new ServerPlayer(SERVER, level, name);
        player.snapTo(at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5);
        return player;
    }

    /**
     * The tool goes into the main hand before useOn is called, and the hit lands on the block's
     * top face at its centre, as a right-click on the ground would.
     */
    private static InteractionResult survey(ServerPlayer player, ItemStack tool, BlockPos pos) {
        player.setItemSlot(EquipmentSlot.MAINHAND, tool);
        return tool.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, tool,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    /**
     * Asserts the colour of the newest system message, using its text as the failure message, and
     * returns its translation contents so keys and arguments can be checked; the cast fails if
     * that message is not translatable.
     */
    private static TranslatableContents last(ServerPlayer player, ChatFormatting colour) {
        Component message = player.getSystemMessages().getLast();
        assertEquals(TextColor.fromLegacyFormat(colour), message.getStyle().getColor(), message.getString());
        return (TranslatableContents) message.getContents();
    }

    /**
     * Collects every survey record stack across all of the inventory's container slots, in slot
     * order.
     */
    private static List<ItemStack> records(ServerPlayer player) {
        List<ItemStack> found = new ArrayList<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(ModItems.SURVEY_RECORD.get())) found.add(player.getInventory().getItem(i));
        }
        return found;
    }

    /**
     * Reduces tooltip lines to their translation keys, or to plain text for lines that are not
     * translatable, so order and content can be compared as strings.
     */
    private static List<String> keys(List<Component> lines) {
        return lines.stream().map(l -> l.getContents() instanceof TranslatableContents t ? t.getKey() : l.getString()).toList();
    }

    @Test
    void surveyToolReportsFilesOnPaperAndCoolsDown() {
        BlockPos pos = new BlockPos(14000, 60, 14000);
        // The deposit is removed in the outer finally so that a failed assertion cannot leave it
        // in place for later surveys.
        OilDeposits.putTestDeposit(level, pos, DepositKind.FIELD, 18_400_000L, -20);
        try {
            ServerPlayer player = player(pos, "surveyor");
            // A single sheet of paper in slot 5, which the survey is expected to use up to write
            // one record.
            player.getInventory().setItem(5, new ItemStack(Items.PAPER));
            ItemStack tool = new ItemStack(ModItems.SEISMIC_SURVEY_TOOL.get());
            assertEquals(InteractionResult.SUCCESS, survey(player, tool, pos));
            TranslatableContents found = last(player, ChatFormatting.GOLD);
            assertEquals("message.arcforge.survey.found", found.getKey());
            // The found message's second argument is the deposit size as formatted text, and the
            // test expects "18,000" for this deposit.
            assertEquals("18,000", found.getArgs()[1]);
            assertEquals(0, player.getInventory().countItem(Items.PAPER));
            // There must be exactly one record, and it must equal what
            // SeismicSurveyToolItem.survey reads at the same position.
            assertEquals(List.of(SeismicSurveyToolItem.survey(level, pos)),
                    records(player).stream().map(r -> r.get(ModDataComponents.SURVEY_RECORD.get())).toList());
            assertTrue(player.getCooldowns().isOnCooldown(tool), "No cooldown after a survey");

            // Barren ground, no paper and no cooldown configured: a grey report only.
            ServerPlayer barren = player(pos, "barren-surveyor");
            // The configured cooldown is saved here and put back in finally, because the config is
            // shared with the other tests.
            int cooldown = ArcforgeConfig.SURVEY_COOLDOWN.getAsInt();
            ArcforgeConfig.SURVEY_COOLDOWN.set(0);
            try {
                ItemStack other = new ItemStack(ModItems.SEISMIC_SURVEY_TOOL.get());
                // The test relies on there being no deposit 400 blocks away along x and z from the
                // planted one.
                survey(barren, other, pos.offset(400, 0, 400));
                assertEquals("message.arcforge.survey.none", last(barren, ChatFormatting.GRAY).getKey());
                assertFalse(barren.getCooldowns().isOnCooldown(other), "A zero cooldown still cooled the tool");
                assertTrue(records(barren).isEmpty(), "A record without paper");
            } finally {
                ArcforgeConfig.SURVEY_COOLDOWN.set(cooldown);
            }

            // A full inventory drops the record at the player.
            ServerPlayer full = player(pos, "full-surveyor");
            // Slots 0 to 35 are filled with full stone stacks and slot 3 is then swapped for two
            // paper, so one sheet is left over and there is no room for the record.
            for (int i = 0; i < 36; i++) full.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
            full.getInventory().setItem(3, new ItemStack(Items.PAPER, 2));
            survey(full, new ItemStack(ModItems.SEISMIC_SURVEY_TOOL.get()), pos);
            assertEquals(1, full.getInventory().countItem(Items.PAPER));
            // The search box is the block grown by 4 in every direction, which is enough to catch
            // an item dropped at a player standing on it.
            assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(4)).stream()
                    .anyMatch(e -> e.getItem().is(ModItems.SURVEY_RECORD.get())), "The record wasn't dropped");
        } finally {
            OilDeposits.clearTestDeposit(level, pos);
        }
    }

    @Test
    void surveyRecordPinsOnAMapAndListsItInTooltips() {
        StandInHost.boot(true);
        // A reading with a GIANT deposit and 42,000 left at x 14100, z -14100, used for both the
        // tooltip check and the map pin.
        SurveyRecord record = new SurveyRecord("minecraft:overworld", 14100, -14100, Optional.of(DepositKind.GIANT),
                42_000, -31, true, true);
        ItemStack recordStack = new ItemStack(ModItems.SURVEY_RECORD.get());
        recordStack.set(ModDataComponents.SURVEY_RECORD.get(), record);
        List<Component> lines = new ArrayList<>();
        recordStack.getItem().appendHoverText(recordStack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
        // The tooltip must list the place, deposit kind, amount left, sour and map lines in this
        // exact order, and the amount line's first argument is the formatted number.
        assertEquals(List.of("tooltip.arcforge.survey_record.place", "oil.arcforge.deposit.giant",
                "tooltip.arcforge.survey_record.left", "message.arcforge.survey.sour", "tooltip.arcforge.survey_record.map"), keys(lines));
        assertEquals("42,000", ((TranslatableContents) lines.get(2).getContents()).getArgs()[0]);

        // A right-click of the carried record onto a filled map in the inventory pins it, once.
        ServerPlayer player = player(new BlockPos(14100, 60, -14100), "cartographer");
        ItemStack map = new ItemStack(Items.FILLED_MAP);
        map.set(DataComponents.MAP_ID, new MapId(7));
        player.getInventory().setItem(9, map);
        var menu = player.inventoryMenu;
        // Guards the clicks below, which must land on the slot holding the map, so the test fails
        // early if the menu's slot numbering differs.
        assertTrue(menu.getSlot(0).getItem() == map, "Slot 0 isn't the first main inventory slot");
        menu.setCarried(recordStack);
        // Button 1 with PICKUP is a right-click. It is sent twice to show that a second click on
        // the same map neither adds the record again nor swaps the stacks.
        menu.clicked(0, 1, ContainerInput.PICKUP, player);
        menu.clicked(0, 1, ContainerInput.PICKUP, player);
        assertTrue(menu.getCarried() == recordStack && menu.getSlot(0).getItem() == map, "The click moved the stacks");
        assertEquals(List.of(record), map.get(ModDataComponents.OIL_MARKERS.get()));
        // The decoration is keyed by the record's x and z coordinates.
        assertTrue(map.get(DataComponents.MAP_DECORATIONS).decorations().containsKey("arcforge_oil_14100_-14100"));

        // An empty reading isn't pinned: the click stacks as usual.
        ItemStack empty = new ItemStack(ModItems.SURVEY_RECORD.get());
        // A reading with no deposit kind and nothing left, which pinning is expected to ignore.
        empty.set(ModDataComponents.SURVEY_RECORD.get(), new SurveyRecord("minecraft:overworld", 1, 1,
                Optional.empty(), 0, 0, false, false));
        menu.setCarried(empty);
        menu.clicked(0, 1, ContainerInput.PICKUP, player);
        // A normal right-click with a different stack swaps the two, so the map ending up carried
        // shows the click was not consumed; the marker count staying at 1 shows nothing was added.
        assertTrue(menu.getCarried() == map, "An empty reading was pinned");
        assertEquals(1, map.get(ModDataComponents.OIL_MARKERS.get()).size());

        // The client's tooltip event lists the pins of a map with an id, and of no other.
        List<Component> mapLines = new ArrayList<>();
        // Posting the event directly runs the registered tooltip listener; the second argument of
        // its single line is the pin's x coordinate, 14100.
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(map, mapLines));
        assertEquals(List.of("tooltip.arcforge.oil_marker"), keys(mapLines));
        assertEquals(14100, ((TranslatableContents) mapLines.getFirst().getContents()).getArgs()[1]);
        // The copy keeps its markers but loses the map id, so an empty tooltip shows that the
        // listener needs the id.
        ItemStack unnamed = map.copy();
        unnamed.remove(DataComponents.MAP_ID);
        List<Component> none = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(unnamed, none));
        assertTrue(none.isEmpty(), "A map without an id listed " + none);
    }

    @Test
    void oreToggleStopsItsFeature() {
        BlockPos origin = new BlockPos(14200, 40, 14200);
        // Fills a 5×5×5 cube of stone around origin so that any ore placed would show as a changed
        // block; UPDATE_CLIENTS sends the change without neighbour updates.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-2, -2, -2), origin.offset(2, 2, 2))) {
            level.setBlock(pos.immutable(), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        var toggle = ArcforgeConfig.ORES.get("galena");
        toggle.set(false);
        try {
            // Eight attempts with the level's random source, since placement is random and a
            // single refusal would not prove the toggle works.
            for (int i = 0; i < 8; i++) {
                assertFalse(ModWorldgen.ORE_GALENA.get().place(level, level.getChunkSource().getGenerator(), level.getRandom(), origin));
            }
            // The OreEnabled predicate is tested directly, and even with null input it must report
            // the toggle as off.
            assertFalse(new ModWorldgen.OreEnabled("galena").test(null));
        } finally {
            // Restored in finally so galena is switched back on even if an attempt above fails.
            toggle.set(true);
        }
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-2, -2, -2), origin.offset(2, 2, 2))) {
            assertTrue(level.getBlockState(pos).is(Blocks.STONE), "Ore placed while switched off at " + pos);
        }
        boolean placed = false;
        // Up to eight tries, stopping at the first success, because a single random placement may
        // place nothing.
        for (int i = 0; i < 8 && !placed; i++) {
            placed = ModWorldgen.ORE_GALENA.get().place(level, level.getChunkSource().getGenerator(), level.getRandom(), origin);
        }
        assertTrue(placed, "Switched back on, the ore still places nothing");
    }
}

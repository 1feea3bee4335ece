/*
 * Runs a booted server's level and players through radiation scenarios and checks what comes out:
 * dose and warnings beside ore, instrument readings, shielding, fallout contamination, where
 * releases settle, and corium. Each test builds its blocks at its own spot through the NuclearSite
 * helpers, advances the server with tick or calls a block's random tick directly, then reads state
 * back through RadiationDose, RadiationField, Fallout and Contamination. Config values a test
 * changes are restored in finally blocks, and players are discarded after every test.
 */
package net.torrorel.arcforge.nuclear;

import static net.torrorel.arcforge.nuclear.NuclearSite.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.nuclear.safety.Containment;
import net.torrorel.arcforge.nuclear.safety.Containments;
import net.torrorel.arcforge.nuclear.safety.Contamination;
import net.torrorel.arcforge.nuclear.safety.Fallout;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModDamageTypes;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.registry.ModMobEffects;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A player's dose, instruments and contamination near radioactive blocks and fallout, over server ticks. */
class ExposureTest {
    /**
     * Discards every player the test created and ticks once, so none of them stays in the shared
     * level for the next test.
     */
    @AfterEach
    void leave() {
        NuclearSite.leave();
    }

    /** A stone floor of (2r+1)² at {@code floor}'s height. */
    private static void floor(BlockPos floor, int r) {
        // betweenClosed includes both corners, so r = 3 lays 7 × 7 = 49 stones centred on floor.
        for (BlockPos pos : BlockPos.betweenClosed(floor.offset(-r, 0, -r), floor.offset(r, 0, r))) {
            set(pos, Blocks.STONE.defaultBlockState());
        }
    }

    /** A floor with a raw uraninite block standing on its middle; returns the block's position. */
    private static BlockPos ore(BlockPos floor) {
        floor(floor, 3);
        set(floor.above(), ModBlocks.RAW_URANINITE_BLOCK.get().defaultBlockState());
        // Clears RadiationField's state for the level after the ore is set and before the test
        // reads any rate.
        RadiationField.forget(LEVEL);
        return floor.above();
    }

    /**
     * The cast throws ClassCastException when the line isn't built from a translation key, which
     * fails the test rather than comparing the wrong thing.
     */
    private static TranslatableContents text(Component line) {
        return (TranslatableContents) line.getContents();
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, so a test expecting a message fails when
     * none arrived.
     */
    private static Component last(List<Component> lines) {
        return lines.get(lines.size() - 1);
    }

    @Test
    void standingBesideOreAccumulatesDoseWarnsOnceAndDeathClearsIt() {
        // The ore stands on the floor's middle, so each player below has its feet beside the ore
        // at the ore's own height.
        BlockPos ore = ore(spot(5));
        ServerPlayer exposed = player("dose-exposed", ore.east());
        ServerPlayer creative = player("dose-creative", ore.west(1));
        // Standing just as close as the others, this player is expected to take no dose at all.
        creative.setGameMode(GameType.CREATIVE);
        // Two players a hair below the first threshold, one carrying a dosimeter.
        double nearly = ArcforgeConfig.RADIATION_POISONING_1.getAsDouble() - 0.001;
        ServerPlayer warned = player("dose-warned", ore.north());
        // Slot 8 is a hotbar slot other than the selected slot 0, so the dosimeter is only
        // carried, not held.
        warned.getInventory().setItem(8, new ItemStack(ModItems.DOSIMETER.get()));
        // The record is built as (dose, rate): the dose sits just under the threshold and the rate
        // starts at zero.
        warned.setData(RadiationDose.EXPOSURE, new RadiationDose.Exposure(nearly, 0f));
        ServerPlayer unwarned = player("dose-unwarned", ore.south());
        unwarned.setData(RadiationDose.EXPOSURE, new RadiationDose.Exposure(nearly, 0f));

        int interval = ArcforgeConfig.RADIATION_CHECK_INTERVAL.getAsInt();
        // One check interval is run, so the dose assertions below expect exactly one interval's
        // worth of exposure.
        tick(interval);
        RadiationDose.Exposure exposure = RadiationDose.exposure(exposed);
        // Converts the interval into game hours, e.g. 20 ticks at 1200 ticks per hour is 1/60
        // hour.
        double hours = interval / (double) ArcforgeConfig.RADIATION_TICKS_PER_HOUR.getAsInt();
        assertTrue(exposure.rate() > 0.0f, "No rate beside raw uraninite");
        // The tolerance is 0.1 % of the rate, since the exposure holds a float while doseRate
        // recomputes the rate.
        assertEquals(exposure.rate(), RadiationField.doseRate(LEVEL, exposed), exposure.rate() * 1e-3);
        // The dose starts at zero and recovery is taken off in the same step: a rate of 2.0 with
        // recovery 0.5 over 0.02 h gives 0.03.
        assertEquals((exposure.rate() - ArcforgeConfig.RADIATION_RECOVERY.getAsDouble()) * hours, exposure.dose(), 1e-6);
        assertEquals(0.0, RadiationDose.exposure(creative).dose(), "A creative player took a dose");

        // Crossing the threshold warns only the dosimeter's carrier, in gold, and sickens both.
        assertEquals(1, warned.getSystemMessages().size());
        Component warning = warned.getSystemMessages().get(0);
        assertEquals("message.arcforge.dosimeter.warning.1", text(warning).getKey());
        // The first argument is the threshold level reached, passed as a long, here 1.
        assertEquals(1L, text(warning).getArgs()[0]);
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GOLD), warning.getStyle().getColor());
        assertTrue(unwarned.getSystemMessages().isEmpty(), "A player without a dosimeter was warned");
        for (ServerPlayer player : List.of(warned, unwarned)) {
            // getEffect returns null when the effect is absent, so a player without poisoning
            // fails here; amplifier 0 is the effect's first level.
            assertEquals(0, player.getEffect(ModMobEffects.RADIATION_POISONING).getAmplifier());
        }
        // A second interval keeps both players over the same threshold, and the warned player must
        // not get a second message for it.
        tick(interval);
        assertEquals(1, warned.getSystemMessages().size(), "The same level was warned twice");

        // 1000 damage of the radiation type kills the player, and the death has to reset the
        // exposure to NONE.
        warned.hurtServer(LEVEL, ModDamageTypes.source(LEVEL, ModDamageTypes.RADIATION), 1000f);
        assertEquals(RadiationDose.Exposure.NONE, RadiationDose.exposure(warned), "Death didn't clear the dose");
    }

    @Test
    void geigerCounterAndDosimeterShowReadingsOnTheActionBar() {
        BlockPos ore = ore(spot(6));
        ServerPlayer player = player("instrument-reader", ore.east(2));
        player.getInventory().setSelectedSlot(0);
        player.getInventory().setItem(0, new ItemStack(ModItems.GEIGER_COUNTER.get()));
        player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.DOSIMETER.get()));
        // Thirty ticks at one line per 10 ticks gives the three lines checked next.
        tick(30);
        // One line every 10 ticks, though both instruments are in hand: the counter reads the rate and the dose.
        List<Component> bar = player.getOverlayMessages();
        assertEquals(3, bar.size(), "Readings " + bar);
        assertEquals("message.arcforge.geiger_counter.with_dose", text(last(bar)).getKey());
        // The rate reading is nested as the first argument of the combined line.
        Component rate = (Component) text(last(bar)).getArgs()[0];
        assertEquals("message.arcforge.geiger_counter.reading", text(rate).getKey());
        float measured = RadiationDose.exposure(player).rate();
        // The bounds only fit a rate two blocks from one raw uraninite block.
        assertTrue(measured > 0.1f && measured < 1.0f, "Two blocks from the ore: " + measured);
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.YELLOW), rate.getStyle().getColor());

        // The dosimeter alone in hand shows the dose; a counter in the pack shows nothing.
        player.getInventory().setItem(0, new ItemStack(ModItems.DOSIMETER.get()));
        // Slot 5 isn't the selected slot, so this counter is only in the pack.
        player.getInventory().setItem(5, new ItemStack(ModItems.GEIGER_COUNTER.get()));
        player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        // Ten more ticks add exactly one line, making four in all.
        tick(10);
        assertEquals(4, bar.size(), "Readings " + bar);
        assertEquals("message.arcforge.dosimeter.reading", text(last(bar)).getKey());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GREEN), last(bar).getStyle().getColor());
    }

    @Test
    void aPlainStoneBlockDimsTheOreWithoutStoppingIt() {
        BlockPos ore = ore(spot(12));
        Vec3 at = Vec3.atCenterOf(ore.east(2));
        // Both readings are taken at the centre of the block two east, so the stone placed one
        // east lies between it and the ore.
        double open = RadiationField.doseRateAt(LEVEL, at, null);
        set(ore.east(), Blocks.STONE.defaultBlockState());
        double shielded = RadiationField.doseRateAt(LEVEL, at, null);
        // The reading must fall yet stay above zero, so one stone block only attenuates.
        assertTrue(shielded > 0.0 && shielded < open, "Through stone " + shielded + ", in the open " + open);
    }

    @Test
    void groundFalloutContaminatesSuitHandAndSkinWithoutMakingMore() {
        BlockPos floor = spot(7);
        floor(floor, 1);
        ServerPlayer player = player("fallout-walker", floor.above());
        // One hazmat piece and something plain worn on the chest: only the suit piece catches its share.
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAZMAT_HELMET.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_INGOT));
        player.getInventory().setSelectedSlot(0);
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND));
        // FALLOUT_BLOCKS is off only for the add and restored in finally even if the add throws.
        boolean blocks = ArcforgeConfig.FALLOUT_BLOCKS.get();
        try {
            ArcforgeConfig.FALLOUT_BLOCKS.set(false);
            Fallout.add(LEVEL, ChunkPos.containing(floor), 10.0);
        } finally {
            ArcforgeConfig.FALLOUT_BLOCKS.set(blocks);
        }
        // Contamination expected from one check interval, converting ticks to seconds at 20 per
        // second: ambient 10, pickup 0.01 and a 20-tick interval give 0.1.
        double picked = Fallout.ambient(LEVEL, player.position()) * ArcforgeConfig.CONTAMINATION_PICKUP.getAsDouble()
                * ArcforgeConfig.RADIATION_CHECK_INTERVAL.getAsInt() / 20.0;
        tick(ArcforgeConfig.RADIATION_CHECK_INTERVAL.getAsInt());

        // Worked split for picked = 1.0: suit 0.225, hand 0.19375, skin the remaining 0.58125.
        double suit = picked * 0.9 / 4.0;
        double hand = (picked - suit) * 0.25;
        assertEquals(suit, Contamination.of(player.getItemBySlot(EquipmentSlot.HEAD)), picked * 1e-4);
        assertEquals(0.0, Contamination.of(player.getItemBySlot(EquipmentSlot.CHEST)), "A plain chest item caught the suit's share");
        assertEquals(hand, Contamination.of(player.getMainHandItem()), picked * 1e-4);
        // The three shares add back to exactly picked, so pickup only divides what was collected
        // and adds no extra.
        assertEquals(picked - suit - hand, Contamination.skin(player), picked * 1e-4);
    }

    @Test
    void releasesSettleAroundTheSiteOrStayInASealedContainment() {
        // spot(8) starts on a chunk boundary, so the centre sits 8 blocks into its chunk and the
        // 17 × 17 floor spreads into all four side chunks.
        BlockPos centre = spot(8).offset(8, 0, 8);
        floor(centre, 8);
        set(centre.offset(3, 6, 3), Blocks.STONE.defaultBlockState());
        ChunkPos chunk = ChunkPos.containing(centre);
        // The centre chunk and its four side chunks; the conservation check below expects these
        // five to hold the whole release at radius 1.
        List<ChunkPos> around = List.of(chunk, new ChunkPos(chunk.x() + 1, chunk.z()), new ChunkPos(chunk.x() - 1, chunk.z()),
                new ChunkPos(chunk.x(), chunk.z() + 1), new ChunkPos(chunk.x(), chunk.z() - 1));
        int radius = ArcforgeConfig.FALLOUT_RADIUS.get();
        try {
            ArcforgeConfig.FALLOUT_RADIUS.set(1);
            Fallout.release(LEVEL, Vec3.atCenterOf(centre.above()), 7.0);
            double[] totals = around.stream().mapToDouble(pos -> Fallout.ground(LEVEL, pos).total()).toArray();
            assertEquals(7.0, java.util.Arrays.stream(totals).sum(), 1e-4, "The release isn't conserved");
            // Index 0 is the centre chunk, which has to receive more than each side chunk.
            for (int i = 1; i < totals.length; i++) assertTrue(totals[0] > totals[i], "A side chunk outweighs the centre");
            Fallout.Ground ground = Fallout.ground(LEVEL, chunk);
            // The long-lived part of the centre chunk's fallout must be exactly the configured
            // share of its total.
            assertEquals(ArcforgeConfig.FALLOUT_LONG_SHARE.getAsDouble(), ground.longLived() / ground.total(), 1e-5);
            int dust = 0;
            for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-8, 1, -8), centre.offset(7, 1, 7))) {
                if (LEVEL.getBlockState(pos).is(ModBlocks.FALLOUT.get())) dust++;
            }
            assertTrue(dust > 0, "No dust settled on the floor");
            // Out in the open the full ground rate, under a roof a tenth.
            assertEquals(totals[0], Fallout.ambient(LEVEL, Vec3.atCenterOf(centre.offset(-5, 1, -5))), 1e-6);
            assertEquals(totals[0] * 0.1, Fallout.ambient(LEVEL, Vec3.atCenterOf(centre.offset(3, 1, 3))), 1e-6);

            // A seep lands on its own chunk only; with fallout off nothing lands and nothing is measured.
            Fallout.seep(LEVEL, centre.east(16), 1.0);
            assertEquals(totals[1] + 1.0, Fallout.ground(LEVEL, around.get(1)).total(), 1e-4);
            // Disabled, a release must leave ambient at zero and the centre chunk's total
            // unchanged.
            ArcforgeConfig.FALLOUT_ENABLED.set(false);
            Fallout.release(LEVEL, Vec3.atCenterOf(centre.above()), 7.0);
            assertEquals(0.0, Fallout.ambient(LEVEL, Vec3.atCenterOf(centre.above())));
            ArcforgeConfig.FALLOUT_ENABLED.set(true);
            assertEquals(totals[0], Fallout.ground(LEVEL, chunk).total(), 1e-4, "A disabled release settled");
        } finally {
            ArcforgeConfig.FALLOUT_RADIUS.set(radius);
            ArcforgeConfig.FALLOUT_ENABLED.set(true);
        }

        // Inside a sealed containment the release goes into its air, scaled to the air volume, not onto the ground.
        BlockPos min = spot(9);
        // Built at its own spot, away from the fallout laid above.
        containment(min);
        Containment sealed = scan(min);
        // Registered so the release below finds it; removed in finally so later tests don't see
        // it.
        Containments.put(LEVEL, sealed);
        try {
            double ground = Fallout.ground(LEVEL, ChunkPos.containing(min)).total();
            Fallout.release(LEVEL, Vec3.atCenterOf(min.offset(2, 2, 2)), 13.0);
            // The air volume counts as at least 64: with 64 or less the full 13.0 enters the air,
            // with 128 it would be 6.5.
            assertEquals(13.0 * 64 / Math.max(64, sealed.airVolume()), sealed.activity, 1e-9);
            assertEquals(ground, Fallout.ground(LEVEL, ChunkPos.containing(min)).total(), "A contained release reached the ground");
        } finally {
            Containments.remove(LEVEL, sealed.owner);
        }
    }

    @Test
    void coriumSinksThroughStoneSeepsFalloutAndSolidifiesWhenCooled() {
        // A column of corium on stone on obsidian, so one sink is possible before the obsidian
        // stops it.
        BlockPos top = spot(11);
        set(top.below(2), Blocks.OBSIDIAN.defaultBlockState());
        set(top.below(), Blocks.STONE.defaultBlockState());
        set(top, ModBlocks.CORIUM.get().defaultBlockState());
        ChunkPos chunk = ChunkPos.containing(top);
        double seep = ArcforgeConfig.CORIUM_SEEP.getAsDouble();
        double cooling = ArcforgeConfig.CORIUM_COOLING.get();
        try {
            // Never cooling, it melts the stone and moves down a block, then stops on obsidian.
            ArcforgeConfig.CORIUM_COOLING.set(0.0);
            // The random tick is called directly instead of waiting for the level to pick this
            // block.
            LEVEL.getBlockState(top).randomTick(LEVEL, top, LEVEL.getRandom());
            assertTrue(LEVEL.getBlockState(top).isAir() && LEVEL.getBlockState(top.below()).is(ModBlocks.CORIUM.get()), "It didn't sink");
            LEVEL.getBlockState(top.below()).randomTick(LEVEL, top.below(), LEVEL.getRandom());
            assertTrue(LEVEL.getBlockState(top.below(2)).is(Blocks.OBSIDIAN), "It melted obsidian");
            // Each of the two random ticks seeps once, including the one that stopped on obsidian,
            // so the chunk holds twice the seep amount.
            assertEquals(2 * seep, Fallout.ground(LEVEL, chunk).total(), 1e-5);
            // Always cooling, four rolls turn it solid.
            ArcforgeConfig.CORIUM_COOLING.set(1.0);
            // With cooling at 1.0, four ticks are expected to solidify it.
            for (int i = 0; i < 4; i++) LEVEL.getBlockState(top.below()).randomTick(LEVEL, top.below(), LEVEL.getRandom());
            assertTrue(LEVEL.getBlockState(top.below()).is(ModBlocks.SOLIDIFIED_CORIUM.get()), "It didn't solidify");
        } finally {
            ArcforgeConfig.CORIUM_COOLING.set(cooling);
        }
    }
}

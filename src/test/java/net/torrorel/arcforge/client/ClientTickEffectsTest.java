/*
 * Runs Minecraft.tick over a level and local player that each test builds for itself, and checks
 * what the client tick hooks produce: dust motes and ash over fallout, and Geiger click sounds.
 * The ticks helper installs the level, the player and the pause flag. Its finally block then
 * restores a null level, a null player and an unpaused game, so later tests find the client as it
 * was.
 */
package net.torrorel.arcforge.client;

import static net.torrorel.arcforge.client.ClientRig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.torrorel.arcforge.nuclear.RadiationDose;
import net.torrorel.arcforge.nuclear.safety.Fallout;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.registry.ModSounds;
import org.junit.jupiter.api.Test;

/** What the client's tick hooks make near the player: fallout motes and ash, Geiger clicks. */
class ClientTickEffectsTest {
    /**
     * Every mote must equal one of these three dust options.
     */
    private static final Set<DustParticleOptions> MOTES = Set.of(new DustParticleOptions(0x7CFF4A, 0.60F),
            new DustParticleOptions(0x5FE03A, 0.90F), new DustParticleOptions(0xA8FF7A, 0.45F));

    /** Ticks the client with a player of its own in a level of its own, then leaves it as it was. */
    private static void ticks(ClientLevel level, LocalPlayer player, int ticks, boolean paused) {
        MC.level = level;
        MC.player = player;
        MC.setPaused(paused);
        try {
            for (int i = 0; i < ticks; i++) MC.tick();
        } finally {
            MC.level = null;
            MC.player = null;
            MC.setPaused(false);
        }
    }

    @Test
    void falloutDriftsOnlyOverTheDepositedChunk() {
        ClientLevel level = new ClientLevel(LEVEL.registryAccess());
        LocalPlayer player = new LocalPlayer(level);
        // x 24, z 8 lies in chunk (1, 0), which has no fallout, between chunk (0, 0) with 40
        // deposited and chunk (2, 0) with 0.01.
        player.snapTo(24, 64, 8);
        level.getChunk(0, 0).setData(Fallout.GROUND, new Fallout.Ground(0F, 40F, 0L));
        level.getChunk(2, 0).setData(Fallout.GROUND, new Fallout.Ground(0F, 0.01F, 0L));
        // Paused ticks must leave no particles at all.
        ticks(level, player, 20, true);
        assertEquals(List.of(), level.particles(), "Motes while paused");

        ticks(level, player, 40, false);
        List<ClientLevel.Particle> motes = level.particles().stream().filter(p -> p.options() instanceof DustParticleOptions).toList();
        List<ClientLevel.Particle> ash = level.particles().stream().filter(p -> p.options() == ParticleTypes.ASH).toList();
        // Every particle must be a mote or ash; any other kind fails with the full list.
        assertEquals(level.particles().size(), motes.size() + ash.size(), "Other particles: " + level.particles());
        // 40 deposited is the six-mote cap every tick; ash falls on about a third of them.
        assertEquals(6 * 40, motes.size());
        assertTrue(!ash.isEmpty() && ash.size() < 40, ash.size() + " ash particles in 40 ticks");
        for (ClientLevel.Particle p : level.particles()) {
            // Chunk (0, 0) spans x and z 0 to 15, so this also shows the 0.01 in chunk (2, 0)
            // produced nothing.
            assertTrue(p.x() >= 0 && p.x() < 16 && p.z() >= 0 && p.z() < 16, "Particle outside the deposited chunk: " + p);
        }
        for (ClientLevel.Particle p : motes) {
            // Motes move up with a dy of exactly 0.01 in a band from 58 to 70, six blocks either
            // side of the player's y of 64.
            assertTrue(MOTES.contains((DustParticleOptions) p.options()) && p.dy() == 0.01 && p.y() >= 58 && p.y() < 70, "Stray mote " + p);
        }
        for (ClientLevel.Particle p : ash) {
            // Ash starts higher, from 70 to 78, with no vertical speed.
            assertTrue(p.y() >= 70 && p.y() < 78 && p.dy() == 0, "Stray ash " + p);
        }
    }

    @Test
    void geigerClicksClimbWithTheExposureRate() {
        ClientLevel level = new ClientLevel(LEVEL.registryAccess());
        LocalPlayer player = new LocalPlayer(level);
        // The sound manager's played list keeps growing across the test, so new clicks are counted
        // from the size taken before each run.
        List<SoundInstance> played = MC.getSoundManager().played();
        player.setData(RadiationDose.EXPOSURE, new RadiationDose.Exposure(0, 50F));
        int before = played.size();
        ticks(level, player, 100, false);
        // Exposure alone makes no sound: without a counter held, 100 ticks add nothing.
        assertEquals(before, played.size(), "Clicks without a counter in hand");

        player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.GEIGER_COUNTER.get()));
        ticks(level, player, 100, true);
        assertEquals(before, played.size(), "Clicks while paused");
        ticks(level, player, 100, false);
        // The clicks are copied so later ticks don't alter them; 100 ticks are 5 s, so the
        // three-a-tick cap allows at most 300.
        List<SoundInstance> hot = List.copyOf(played.subList(before, played.size()));
        // About 59 clicks a second, three a tick at most.
        assertTrue(hot.size() > 150 && hot.size() <= 300, hot.size() + " clicks in 5 s at 50 mSv/h");
        for (SoundInstance click : hot) {
            assertEquals(ModSounds.GEIGER_CLICK.get(), click.getSound());
            assertTrue(click.getVolume() == 0.35F && click.getPitch() >= 0.9F && click.getPitch() <= 1.1F, "Click " + click);
        }

        player.setData(RadiationDose.EXPOSURE, RadiationDose.Exposure.NONE);
        before = played.size();
        ticks(level, player, 100, false);
        // With no exposure a few background clicks are still allowed, fewer than 15 in 5 s.
        assertTrue(played.size() - before < 15, (played.size() - before) + " background clicks in 5 s");
    }
}

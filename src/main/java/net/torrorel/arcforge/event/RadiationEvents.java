/*
 * Server-side event handlers connect radiation to the game loop. Player ticks feed Contamination
 * and RadiationDose on the configured interval; mob ticks feed RadiationDose on a slower,
 * staggered cadence, and only when the mob setting is on. A player's death resets their dose and
 * skin contamination, logout tells RadiationDose to forget the player, and chunk and level unloads
 * tell RadiationField to drop what it holds for that chunk or level. The tick handlers return
 * early unless both the entity and its level are server-side.
 */
package net.torrorel.arcforge.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.nuclear.RadiationDose;
import net.torrorel.arcforge.nuclear.RadiationField;
import net.torrorel.arcforge.nuclear.safety.Contamination;

/**
 * Wires the radiation system into the server loop. A player is exposed every configured
 * check interval, a mob every several times that.
 */
@EventBusSubscriber(modid = "arcforge")
public final class RadiationEvents {
    /** Mobs are checked on a far slower cadence than players. */
    private static final int MOB_SLOWDOWN = 8;

    private RadiationEvents() {}

    @SubscribeEvent
    static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        int interval = ArcforgeConfig.RADIATION_CHECK_INTERVAL.getAsInt();
        // With an interval of 20, a player is checked at tickCount 0, 20, 40 and so on.
        if (player.tickCount % interval != 0) return;

        // Contamination takes elapsed seconds and RadiationDose takes ticks; at 20 ticks per
        // second, an interval of 40 becomes 2.0.
        Contamination.tick(level, player, interval / 20.0);
        RadiationDose.tick(level, player, interval);
    }

    @SubscribeEvent
    static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(mob.level() instanceof ServerLevel level)) return;
        if (!ArcforgeConfig.RADIATION_AFFECTS_MOBS.getAsBoolean()) return;

        // An interval of 20 gives mobs one check every 160 ticks.
        int interval = ArcforgeConfig.RADIATION_CHECK_INTERVAL.getAsInt() * MOB_SLOWDOWN;
        // Adding the entity id staggers mobs, so they do not all check on the same tick; ids 3 and
        // 4 fire one tick apart.
        if ((mob.tickCount + mob.getId()) % interval != 0) return;

        RadiationDose.tick(level, mob, interval);
    }

    @SubscribeEvent
    static void onDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof Player player) || entity.level().isClientSide()) return;
        // A fresh body starts clean: the dose resets and no contamination sticks.
        RadiationDose.reset(player);
        Contamination.setSkin(player, 0.0);
    }

    @SubscribeEvent
    static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        RadiationDose.forget(event.getEntity());
    }

    @SubscribeEvent
    static void onChunkUnload(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Only the unloaded chunk's position is forgotten; the rest of the level stays.
            RadiationField.forget(level, event.getChunk().getPos());
        }
    }

    @SubscribeEvent
    static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) RadiationField.forget(level);
    }
}

package net.torrorel.arcforge.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.torrorel.arcforge.item.tool.GeigerCounterItem;
import net.torrorel.arcforge.nuclear.RadiationDose;
import net.torrorel.arcforge.registry.ModSounds;

/**
 * Client half of the Geiger counter: while one is held, clicks fire as a Poisson process whose rate
 * climbs with the player's exposure rate along a saturating curve,
 * {@code clicks/s = background + max·r/(r + half)}. The clicks play locally to the holder only.
 */
@EventBusSubscriber(modid = "arcforge", value = Dist.CLIENT)
public final class GeigerClient {
    // background clicks per second
    private static final double BACKGROUND = 0.3;
    // clicks per second added at full saturation
    private static final double MAX_RATE = 60.0;
    // exposure rate at which the curve reaches half of MAX_RATE
    private static final double HALF = 1.0;
    // cap on clicks played in a single tick
    private static final int MOST_PER_TICK = 3;

    private GeigerClient() {}

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Nothing plays unless a counter is held, so background clicks stop too.
        if (player == null || minecraft.isPaused() || !GeigerCounterItem.isHeld(player)) return;

        double rate = player.getData(RadiationDose.EXPOSURE).rate();
        // Worked numbers: rate 0 gives 0.3 clicks/s, rate 1.0 gives 30.3, and large rates approach
        // 60.3.
        double perSecond = BACKGROUND + MAX_RATE * rate / (rate + HALF);
        // 20 ticks per second, so 30.3 clicks/s expects about 1.5 clicks per tick.
        double expected = perSecond / 20.0; // expected clicks this tick
        RandomSource random = player.getRandom();
        // Poisson event count by multiplying uniforms (Knuth), capped per tick
        int clicks = 0;
        double limit = Math.exp(-expected);
        // Counts how many running products of uniforms stay above e^-expected, which is
        // Poisson-distributed. The cap limits output to 60 clicks/s however high the rate.
        for (double product = random.nextDouble(); product > limit && clicks < MOST_PER_TICK; clicks++) {
            product *= random.nextDouble();
        }
        for (int i = 0; i < clicks; i++) {
            // Played on the client side only, so other players hear nothing.
            player.level().playLocalSound(
                    player.getX(),
                    player.getY() + 1.0,
                    player.getZ(),
                    ModSounds.GEIGER_CLICK.get(),
                    SoundSource.PLAYERS,
                    0.35f,
                    0.9f + random.nextFloat() * 0.2f,
                    false);
        }
    }
}

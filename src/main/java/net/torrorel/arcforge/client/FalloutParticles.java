package net.torrorel.arcforge.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.nuclear.safety.Fallout;

/**
 * Client-side atmosphere: chunks around the player that carry a fallout deposit spawn a drift of
 * coloured dust motes, and chunks with a deep enough deposit add sparse falling ash.
 */
@EventBusSubscriber(modid = "arcforge", value = Dist.CLIENT)
public final class FalloutParticles {
    // chunk radius scanned around the player
    private static final int RADIUS = 2;
    // deposit per mote; below this a chunk only spawns motes some of the time
    private static final double MOTE_STEP = 4.0;
    // deposit at which falling ash starts to appear
    private static final double ASH_LEVEL = 20.0;
    // per-chunk mote budget per tick
    private static final int MOST = 6;

    private static final DustParticleOptions[] MOTES = {
        new DustParticleOptions(0x7CFF4A, 0.60f),
        new DustParticleOptions(0x5FE03A, 0.90f),
        new DustParticleOptions(0xA8FF7A, 0.45f)
    };

    private FalloutParticles() {}

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        if (player == null || level == null || minecraft.isPaused()) return;
        if (!ArcforgeConfig.FALLOUT_PARTICLES.getAsBoolean()) return;
        long now = level.getGameTime();

        // Arithmetic shift is floor division by 16, so negative block coordinates land in the
        // right chunk, e.g. x = -1 gives chunk -1, not 0.
        int pcx = player.blockPosition().getX() >> 4;
        int pcz = player.blockPosition().getZ() >> 4;
        RandomSource random = level.getRandom();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // Scans a 5×5 square of chunks centred on the player's chunk.
        for (int cx = pcx - RADIUS; cx <= pcx + RADIUS; cx++) {
            for (int cz = pcz - RADIUS; cz <= pcz + RADIUS; cz++) {
                // Chunks not loaded on the client come back null and are skipped rather than
                // loaded.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null || !chunk.hasData(Fallout.GROUND)) continue;
                Fallout.Ground ground = chunk.getData(Fallout.GROUND);
                double total = ground.at(now).total();
                // Negligible deposits produce nothing at all.
                if (total < 0.05) continue;

                // light deposits spawn a single mote with probability proportional to the deposit
                int motes = (int) Math.min(MOST, Math.max(1.0, total / MOTE_STEP));
                // Worked numbers: total 2.0 gives one mote on half the ticks; total 10 gives 2
                // motes; total 40 or more is capped at 6.
                if (total < MOTE_STEP && random.nextDouble() > total / MOTE_STEP) continue;
                for (int i = 0; i < motes; i++) {
                    int x = (cx << 4) + random.nextInt(16);
                    int z = (cz << 4) + random.nextInt(16);
                    int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);

                    // scatter the mote over a band around the player, never below the surface
                    double y = Math.max(surface, player.getY() - 6.0) + random.nextDouble() * 12.0;
                    // only spawn in open air
                    at.set(x, (int) Math.floor(y), z);
                    // Skips positions inside solid collision shapes, so a mote is dropped rather
                    // than moved.
                    if (!level.getBlockState(at).getCollisionShape(level, at).isEmpty()) continue;
                    DustParticleOptions mote = MOTES[random.nextInt(MOTES.length)];
                    level.addParticle(
                            mote, x + random.nextDouble(), y, z + random.nextDouble(), 0.0, 0.01, 0.0);
                }

                // deep deposit adds sparse falling ash above the player
                if (total >= ASH_LEVEL && random.nextInt(3) == 0) {
                    int x = (cx << 4) + random.nextInt(16);
                    int z = (cz << 4) + random.nextInt(16);
                    level.addParticle(
                            ParticleTypes.ASH,
                            x + random.nextDouble(),
                            player.getY() + 6.0 + random.nextDouble() * 8.0,
                            z + random.nextDouble(),
                            0.0,
                            0.0,
                            0.0);
                }
            }
        }
    }
}

// Stand-in for Minecraft's ServerLevel: the server's level, with chunk source, saved data and the tick loop.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.minecraft.world.level.storage.TagValueInput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * The server-side level: owns the chunk source and the saved data, and runs the tick loop (game time, scheduled
 * ticks, random ticks, block-entity tickers, entities, with {@link LevelTickEvent} around it).
 */
public class ServerLevel extends Level implements WorldGenLevel {
    /** The world seed (fixed: every stand-in world is the same). */
    private static final long SEED = 20_260_101L;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final LongOpenHashSet forcedChunks = new LongOpenHashSet();

    /** Creates the level {@code dimension} of {@code server}; its registries are the server's. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.random = RandomSource.create(SEED);
        this.chunkSource = new ServerChunkCache(this, new ChunkGenerator());
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public long getSeed() {
        return SEED;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** The server's recipes. */
    public RecipeManager recipeAccess() {
        return server.getRecipeManager();
    }

    /** Hands the block entity's update packet to the in-process client's copy of it, where the client holds one. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        ClientLevel client = Minecraft.getInstance().level;
        BlockEntity entity = client == null ? null : getBlockEntity(pos);
        if (entity != null && client.getBlockEntity(pos) instanceof BlockEntity copy && copy.getType() == entity.getType()
                && entity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
            copy.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, client.registryAccess(), packet.getTag()));
        }
    }

    @Override
    public List<ServerPlayer> players() {
        return serverPlayers();
    }

    /** The biome at quart coordinates (block coordinates shifted by 2): the level's one biome. */
    public Holder<Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) {
        return getBiome(null);
    }

    /** Forces a chunk to stay loaded (loading it now); returns whether the forced state changed. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = ChunkPos.pack(chunkX, chunkZ);
        if (forced) {
            getChunk(chunkX, chunkZ);
            return forcedChunks.add(key);
        }
        // Unforced chunks stay loaded: in the stand-in level a chunk, once touched, stays.
        return forcedChunks.remove(key);
    }

    /** Particles for clients: none here, so nothing is sent; returns the number of players reached (0). */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return 0;
    }

    /**
     * One game tick, in a fixed order: {@link LevelTickEvent.Pre}; game time +1; due scheduled block ticks; random
     * ticks; block-entity tickers; entities (each posts its own tick events); {@link LevelTickEvent.Post}.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, this));
        advanceTime();
        runScheduledTicks();
        runRandomTicks();
        runBlockEntityTickers();
        tickEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, this));
    }
}

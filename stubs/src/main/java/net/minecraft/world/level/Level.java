// Stand-in for Minecraft's Level: a world holding block states and block entities in chunks, with ticks.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import org.jspecify.annotations.Nullable;

/**
 * A world: block states and block entities in lazily created chunks (a chunk exists, and counts as loaded, once
 * anything touched it), scheduled block ticks, random ticks, block-entity tickers and a plain entity list.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    // Update flags of setBlock.
    private static final int NEIGHBORS = 1;
    private static final int CLIENTS = 2;
    private static final int KNOWN_SHAPE = 16;
    private static final int SUPPRESS_DROPS = 32;
    private static final int MOVED_BY_PISTON = 64;
    /** How deep chained shape updates may go. */
    private static final int MAX_UPDATE_DEPTH = 512;
    /** Positions tried for a random tick per chunk section and game tick. */
    private static final int RANDOM_TICKS_PER_SECTION = 3;

    /** What an explosion does to blocks. */
    public enum ExplosionInteraction {
        NONE,
        BLOCK
    }

    private final ResourceKey<Level> dimension;
    private final @Nullable RegistryAccess registryAccess;
    private final boolean clientSide;
    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private final Map<BlockPos, TickingBlockEntity> tickers = new LinkedHashMap<>();
    private final PriorityQueue<ScheduledTick> scheduledTicks = new PriorityQueue<>();
    private final Set<ScheduledTick.Key> scheduledKeys = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private @Nullable Holder<Biome> biome;
    private @Nullable DamageSources damageSources;
    protected RandomSource random = RandomSource.create();
    private long gameTime;
    private long tickOrder;

    protected Level(ResourceKey<Level> dimension, @Nullable RegistryAccess registryAccess, boolean clientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public @Nullable MinecraftServer getServer() {
        return null;
    }

    /** Damage sources over this level's damage-type registry. */
    public DamageSources damageSources() {
        if (damageSources == null) {
            damageSources = new DamageSources(registryAccess);
        }
        return damageSources;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    @Override
    public int getHeight() {
        return 384;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    // Chunks

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.pack(chunkX, chunkZ));
    }

    /** Whether the position is in the build height and its chunk exists. */
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY()) && hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Whether blocks at the position tick, that is whether its chunk exists. */
    public boolean shouldTickBlocksAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The chunk, created (and announced with {@link ChunkEvent.Load}) when it does not exist yet. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.pack(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this));
        }
        return chunk;
    }

    /** The chunk if it exists, else null; never creates one. */
    public @Nullable LevelChunk getChunkIfLoaded(int chunkX, int chunkZ) {
        return chunks.get(ChunkPos.pack(chunkX, chunkZ));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The positions of every chunk that exists. */
    public List<ChunkPos> loadedChunks() {
        List<ChunkPos> positions = new ArrayList<>();
        for (LevelChunk chunk : chunks.values()) {
            positions.add(chunk.getPos());
        }
        return positions;
    }

    /**
     * Forgets a chunk: posts {@link ChunkEvent.Unload}, marks its block entities removed and drops its blocks,
     * pending block ticks and non-player entities. The next touch makes a fresh, empty chunk.
     */
    public void unloadChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.pack(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk, this));
        for (BlockEntity blockEntity : new ArrayList<>(chunk.getBlockEntities().values())) {
            tickers.remove(blockEntity.getBlockPos());
            blockEntity.onChunkUnloaded();
            blockEntity.setRemoved();
        }
        chunk.getBlockEntities().clear();
        scheduledTicks.removeIf(tick -> {
            BlockPos pos = tick.key().pos();
            boolean inside = pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ;
            if (inside) {
                scheduledKeys.remove(tick.key());
            }
            return inside;
        });
        for (Entity entity : new ArrayList<>(entities)) {
            BlockPos pos = entity.blockPosition();
            if (!(entity instanceof Player) && pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ) {
                removeEntity(entity);
            }
        }
        chunks.remove(key);
    }

    // Blocks

    private static BlockState air() {
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) {
            return air();
        }
        LevelChunk chunk = getChunkIfLoaded(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? air() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) {
            return null;
        }
        LevelChunk chunk = getChunkIfLoaded(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) {
            return null;
        }
        BlockEntity blockEntity = chunk.getBlockEntities().get(pos);
        return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
    }

    /**
     * Sets a block. Flags: 1 tells the neighbours ({@code neighborChanged}) and lets the old block affect them
     * ({@code affectNeighborsAfterRemoval}); 2 sends the change to clients; 16 skips the neighbours' shape
     * updates; 32 makes blocks broken by those shape updates drop nothing; 64 marks a piston move.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, MAX_UPDATE_DEPTH);
    }

    private boolean setBlock(BlockPos pos, BlockState state, int flags, int depth) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) {
            return false;
        }
        boolean moved = (flags & MOVED_BY_PISTON) != 0;
        boolean blockChanged = old.getBlock() != state.getBlock();
        BlockEntity oldEntity = chunk.getBlockEntities().get(pos);

        // The old block entity gets its side effects while the old state is still in place.
        if (blockChanged && oldEntity != null && !clientSide) {
            oldEntity.preRemoveSideEffects(pos, old);
            // Side effects may have changed the block already; this set then works on what is there now.
            BlockState current = chunk.getBlockState(pos);
            if (current != old) {
                old = current;
                if (old == state) {
                    return false;
                }
                blockChanged = old.getBlock() != state.getBlock();
                oldEntity = chunk.getBlockEntities().get(pos);
            }
        }
        chunk.setBlockStateRaw(pos, state);
        if (blockChanged && oldEntity != null) {
            removeBlockEntity(pos);
        }
        if (!clientSide && (flags & NEIGHBORS) != 0 && this instanceof ServerLevel server) {
            old.affectNeighborsAfterRemoval(server, pos, moved);
        }
        if (chunk.getBlockState(pos).getBlock() != state.getBlock()) {
            // The removal hooks replaced the block again; that set did its own updates.
            return true;
        }
        if (state.hasBlockEntity() && state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity kept = chunk.getBlockEntities().get(pos);
            if (kept != null && !kept.isRemoved() && !blockChanged) {
                kept.setBlockState(state);
                updateTicker(kept);
            } else {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            }
        }
        if (!clientSide) {
            state.onPlace(this, pos, old, moved);
        }
        afterBlockChanged(pos, old, chunk.getBlockState(pos), flags, depth);
        return true;
    }

    /** The updates after a block changed: clients, neighbours and neighbour shapes, as the flags ask. */
    private void afterBlockChanged(BlockPos pos, BlockState old, BlockState now, int flags, int depth) {
        if ((flags & CLIENTS) != 0) {
            sendBlockUpdated(pos, old, now, flags);
        }
        if ((flags & NEIGHBORS) != 0) {
            updateNeighborsAt(pos, now.getBlock());
        }
        if ((flags & KNOWN_SHAPE) == 0 && depth > 0) {
            int neighbourFlags = flags & ~NEIGHBORS;
            for (Direction direction : Direction.values()) {
                BlockPos neighbourPos = pos.relative(direction);
                BlockState neighbour = getBlockState(neighbourPos);
                if (neighbour.isAir()) {
                    continue;
                }
                BlockState updated = neighbour.updateShape(this, this, neighbourPos, direction.getOpposite(), pos,
                        getBlockState(pos), random);
                updateOrDestroy(neighbour, updated, neighbourPos, neighbourFlags, depth - 1);
            }
        }
    }

    /** Replaces a state changed by a shape update; a change to air breaks the block (with drops unless flag 32). */
    private void updateOrDestroy(BlockState old, BlockState updated, BlockPos pos, int flags, int depth) {
        if (updated == old) {
            return;
        }
        if (updated.isAir() && !clientSide) {
            destroyBlock(pos, (flags & SUPPRESS_DROPS) == 0, null, (flags & SUPPRESS_DROPS) | NEIGHBORS | CLIENTS,
                    depth);
        } else {
            setBlock(pos, updated, flags & ~SUPPRESS_DROPS, depth);
        }
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Breaks the block: its drops (loot plus what the block entity spills) land as item entities. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        return destroyBlock(pos, dropBlock, breaker, NEIGHBORS | CLIENTS, MAX_UPDATE_DEPTH);
    }

    private boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker, int flags, int depth) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        FluidState fluid = getFluidState(pos);
        if (dropBlock && this instanceof ServerLevel server) {
            BlockEntity blockEntity = getBlockEntity(pos);
            for (ItemStack drop : Block.getDrops(state, server, pos, blockEntity, breaker, ItemStack.EMPTY)) {
                Block.popResource(server, pos, drop);
            }
        }
        return setBlock(pos, fluid.createLegacyBlock(), flags, depth);
    }

    /** Puts a block entity at its position (replacing any there), gives it this level and starts its ticker. */
    private void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockEntity previous = chunk.getBlockEntities().get(pos);
        if (previous != null && previous != blockEntity) {
            tickers.remove(pos);
            previous.setRemoved();
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        chunk.getBlockEntities().put(pos, blockEntity);
        updateTicker(blockEntity);
        blockEntity.onLoad();
    }

    /** Takes the block entity at the position out of the level and marks it removed. */
    private void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkIfLoaded(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) {
            return;
        }
        BlockEntity removed = chunk.getBlockEntities().remove(pos);
        tickers.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** (Re)builds the ticker of a block entity from its block's {@code getTicker}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void updateTicker(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        BlockState state = blockEntity.getBlockState();
        BlockEntityTicker ticker = null;
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            ticker = entityBlock.getTicker(this, state, (BlockEntityType) blockEntity.getType());
        }
        if (ticker == null) {
            tickers.remove(pos);
        } else {
            tickers.put(pos, new TickingBlockEntity(blockEntity, (BlockEntityTicker<BlockEntity>) ticker));
        }
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        ScheduledTick.Key key = new ScheduledTick.Key(pos.immutable(), block);
        if (scheduledKeys.add(key)) {
            scheduledTicks.add(new ScheduledTick(key, gameTime + Math.max(delay, 0), tickOrder++));
        }
    }

    /** Client sync of a block change: only the server level sends one (see {@code ServerLevel}). */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Tells the six neighbours that the block at {@code pos} changed. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        if (clientSide) {
            return;
        }
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            BlockState state = getBlockState(neighbour);
            if (!state.isAir()) {
                state.handleNeighborChanged(this, neighbour, block, false);
            }
        }
    }

    /**
     * Tells comparators next to {@code pos} that the output signal there changed. Only comparators listen and the
     * stand-in host has none, so nothing is notified (block entities call this on every {@code setChanged}).
     */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        return getBestNeighborSignal(pos) > 0;
    }

    /** The strongest signal the six neighbours give into {@code pos}. */
    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            BlockPos from = pos.relative(direction);
            best = Math.max(best, getBlockState(from).getSignal(this, from, direction));
        }
        return best;
    }

    /** The first free y above the column's top block that counts for {@code type} (the minimum y if none). */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = getChunkIfLoaded(x >> 4, z >> 4);
        if (chunk == null) {
            return getMinY();
        }
        LevelChunkSection[] sections = chunk.getSections();
        for (int index = sections.length - 1; index >= 0; index--) {
            LevelChunkSection section = sections[index];
            if (section.hasOnlyAir()) {
                continue;
            }
            for (int y = 15; y >= 0; y--) {
                if (type.isOpaque().test(section.getBlockState(x & 15, y, z & 15))) {
                    return getMinY() + (index << 4) + y + 1;
                }
            }
        }
        return getMinY();
    }

    /** The level's one biome ({@link RegistryAccess#PLAINS} when the registries have it). */
    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        if (biome == null) {
            biome = registryAccess == null ? null : registryAccess.lookup(Registries.BIOME)
                    .flatMap(biomes -> biomes.get(RegistryAccess.PLAINS)).orElse(null);
            if (biome == null) {
                biome = Holder.direct(new Biome());
            }
        }
        return biome;
    }

    // Capabilities

    /** Looks the capability up through its providers; null when none gives it on that side. */
    public <T, C> @Nullable T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /** Capability lookups are not cached, so there is nothing to drop. */
    public void invalidateCapabilities(BlockPos pos) {
    }

    // Entities

    /** Adds an entity (a player also joins {@link #players()}); false if it is already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) {
            return false;
        }
        if (entity.level() != this) {
            entity.setLevel(this);
        }
        entities.add(entity);
        if (entity instanceof Player player) {
            players.add(player);
        }
        return true;
    }

    private void removeEntity(Entity entity) {
        entities.remove(entity);
        if (entity instanceof Player player) {
            players.remove(player);
        }
    }

    public <T extends Entity> List<T> getEntities(EntityType<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity.getType() == type && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                T typed = type.tryCast(entity);
                if (typed != null && filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public List<? extends Player> players() {
        return List.copyOf(players);
    }

    /** The players, typed for server callers. */
    protected List<ServerPlayer> serverPlayers() {
        List<ServerPlayer> found = new ArrayList<>();
        for (Player player : players) {
            if (player instanceof ServerPlayer serverPlayer) {
                found.add(serverPlayer);
            }
        }
        return found;
    }

    // Ticking

    protected void advanceTime() {
        gameTime++;
    }

    /** Runs the block ticks that are due, in the order they were scheduled. */
    protected void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        while (!scheduledTicks.isEmpty() && scheduledTicks.peek().time() <= gameTime) {
            ScheduledTick tick = scheduledTicks.poll();
            scheduledKeys.remove(tick.key());
            due.add(tick);
        }
        if (!(this instanceof ServerLevel server)) {
            return;
        }
        for (ScheduledTick tick : due) {
            BlockPos pos = tick.key().pos();
            BlockState state = getBlockState(pos);
            if (state.getBlock() == tick.key().block()) {
                state.tick(server, pos, random);
            }
        }
    }

    /** Gives a few random positions of each section of each chunk a random tick. */
    protected void runRandomTicks() {
        if (!(this instanceof ServerLevel server)) {
            return;
        }
        for (LevelChunk chunk : new ArrayList<>(chunks.values())) {
            LevelChunkSection[] sections = chunk.getSections();
            int baseX = chunk.getPos().x() << 4;
            int baseZ = chunk.getPos().z() << 4;
            for (int index = 0; index < sections.length; index++) {
                LevelChunkSection section = sections[index];
                if (!section.isRandomlyTicking()) {
                    continue;
                }
                int baseY = getMinY() + (index << 4);
                for (int i = 0; i < RANDOM_TICKS_PER_SECTION; i++) {
                    int x = random.nextInt(16);
                    int y = random.nextInt(16);
                    int z = random.nextInt(16);
                    BlockState state = section.getBlockState(x, y, z);
                    if (state.isRandomlyTicking()) {
                        state.randomTick(server, new BlockPos(baseX + x, baseY + y, baseZ + z), random);
                    }
                }
            }
        }
    }

    /** Runs every block entity's ticker once. */
    protected void runBlockEntityTickers() {
        for (TickingBlockEntity ticking : new ArrayList<>(tickers.values())) {
            BlockEntity blockEntity = ticking.blockEntity();
            BlockPos pos = blockEntity.getBlockPos();
            if (blockEntity.isRemoved() || tickers.get(pos) != ticking) {
                continue;
            }
            ticking.ticker().tick(this, pos, blockEntity.getBlockState(), blockEntity);
        }
    }

    /** Ticks every entity (each posts its own tick events) and drops the removed ones. */
    protected void tickEntities() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isRemoved()) {
                removeEntity(entity);
            }
        }
    }

    // Sounds, particles, explosions: there is no client, so these do nothing.

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy,
            double dz) {
    }

    /** An explosion: plain in the stand-in host (no test covers it), so it breaks nothing. */
    public void explode(@Nullable Entity source, double x, double y, double z, float radius,
            ExplosionInteraction interaction) {
    }

    /** A block entity with the ticker its block gave it. */
    private record TickingBlockEntity(BlockEntity blockEntity, BlockEntityTicker<BlockEntity> ticker) {
    }

    /** A pending block tick, ordered by due time then by scheduling order. */
    private record ScheduledTick(Key key, long time, long order) implements Comparable<ScheduledTick> {
        record Key(BlockPos pos, Block block) {
        }

        @Override
        public int compareTo(ScheduledTick other) {
            int byTime = Long.compare(time, other.time);
            return byTime != 0 ? byTime : Long.compare(order, other.order);
        }
    }
}

package net.torrorel.arcforge.oil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModFluids;

import org.jspecify.annotations.Nullable;

/**
 * Turns deposits into caverns. {@link OilCavern} computes the shape; this class carves it chunk by chunk during
 * worldgen (air and oil inside, stone or deepslate in the shell) and records each carved chunk's oil level in
 * {@link OilDeposits}.
 *
 * <p>Loaded cavern chunks are reconciled on a schedule: oil sources that went missing are charged to the deposit,
 * and the visible oil level follows the deposit's remaining amount.
 */
@EventBusSubscriber(modid = "arcforge")
public final class OilCaverns {
    /** Blocks a cavern may replace besides air, fluids and blocks without a full collision shape. */
    public static final TagKey<Block> REPLACEABLE = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("arcforge", "oil_cavern_replaceable"));

    /** How often loaded cavern chunks are queued for a reconcile (ticks). */
    private static final int LEVEL_CHECK_INTERVAL = 20;
    /** Block-update flags for carving: notify clients, suppress neighbour reactions. */
    private static final int FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
    /** Reconcile work per server tick — sweeps are spread so a cluster of loaded caverns never lands on one tick. */
    private static final int BUDGET = 4;

    /** Computed caverns per dimension, keyed by deposit. */
    private static final Map<String, Map<Long, OilCavern>> CAVERNS = new ConcurrentHashMap<>();
    /** Cached deposit lookups per dimension, keyed by region. */
    private static final Map<String, Map<Long, Optional<OilDeposits.Deposit>>> REGIONS = new ConcurrentHashMap<>();
    /** Loaded carved-cavern chunks per level, packed chunk key — the reconcile roster. */
    private static final Map<ServerLevel, Set<Long>> LOADED = new ConcurrentHashMap<>();
    /** Chunks queued for a reconcile per level, packed chunk key → whether a full check is due. */
    private static final Map<ServerLevel, Map<Long, Boolean>> PENDING = new ConcurrentHashMap<>();
    /** Test hook: caverns served in place of the computed ones, keyed by deposit — reconcile then operates on real
     *  carved stone exactly as it does on a generated cavern. In production this stays empty. */
    private static final Map<Long, OilCavern> TEST_CAVERNS = new ConcurrentHashMap<>();

    /** The overworld's {@link OilDeposits}, set when the overworld loads; without it {@link #place} places
     *  nothing. */
    private static volatile @Nullable OilDeposits active;

    private OilCaverns() {
    }

    /** @return the deposit's cavern, or {@code null} if none is owed (disabled, legacy, or no size). Cached per
     *  dimension. */
    public static @Nullable OilCavern cavern(OilDeposits.Deposit deposit, long seed) {
        // A test cavern wins before the config and legacy checks, so tests can reconcile carved
        // stone even with caverns disabled.
        OilCavern test = TEST_CAVERNS.get(deposit.key());
        if (test != null) {
            return test;
        }
        OilDeposits d = active;
        // With no active deposits the legacy check is skipped, so a legacy deposit can still get a
        // cavern here.
        if (!ArcforgeConfig.OIL_CAVERNS.getAsBoolean() || deposit.radius() <= 0
                || d != null && d.isLegacy(deposit)) {
            return null;
        }
        Map<Long, OilCavern> caverns = CAVERNS.computeIfAbsent(deposit.dimension(), key -> new ConcurrentHashMap<>());
        OilCavern cavern = caverns.get(deposit.key());
        if (cavern == null) {
            cavern = OilCavern.of(deposit, seed);
            // The cap is enforced by dropping every cached cavern at once; later requests rebuild
            // them through OilCavern.of.
            if (caverns.size() > 512) {
                caverns.clear();
            }
            caverns.put(deposit.key(), cavern);
        }
        return cavern;
    }

    /** The deposit's cavern, if the chunk at this position was generated with caverns. */
    public static @Nullable OilCavern cavernAt(ServerLevel level, OilDeposits.Deposit deposit, BlockPos pos) {
        // Chunks generated before caverns existed never get one, even inside a deposit that now
        // has a cavern.
        return OilDeposits.generatedWithCaverns(level, pos) ? cavern(deposit, level.getSeed()) : null;
    }

    // -------------------------------------------------------------------------------------------------------------
    // Placement
    // -------------------------------------------------------------------------------------------------------------

    private static Fluid oil(OilDeposits.Deposit deposit) {
        return deposit.sour() ? ModFluids.SOUR_CRUDE_OIL.get() : ModFluids.CRUDE_OIL.get();
    }

    private static BlockState oilBlock(OilDeposits.Deposit deposit) {
        return (deposit.sour() ? ModBlocks.SOUR_CRUDE_OIL.get() : ModBlocks.CRUDE_OIL.get()).defaultBlockState();
    }

    /** Stone from y 8 up, deepslate below 0, a hashed mix of both in between. */
    private static BlockState rock(int x, int y, int z) {
        if (y >= 8) {
            return Blocks.STONE.defaultBlockState();
        }
        if (y < 0) {
            return Blocks.DEEPSLATE.defaultBlockState();
        }
        long h = x * 3129871L ^ z * 116129781L ^ y;
        h = h * h * 42317861L + h * 11L;
        // Between y 0 and 7 the hashed value 0..7 is compared with 8 - y. At y 0 the bound is 8,
        // so it is always deepslate. At y 7 the bound is 1, so deepslate only shows when the value
        // is 0, about one block in eight.
        return ((h >> 16) & 7) < 8 - y ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.STONE.defaultBlockState();
    }

    /** Whether the cavern may overwrite this block; block entities and bedrock are never touched. */
    private static boolean replaceable(LevelAccessor level, BlockPos pos, BlockState state) {
        // Checked first so that neither the REPLACEABLE tag nor a partial collision shape can let
        // the cavern overwrite these.
        if (state.hasBlockEntity() || state.is(Blocks.BEDROCK)) {
            return false;
        }
        return state.isAir() || !state.getFluidState().isEmpty() || state.is(REPLACEABLE)
                || !state.isCollisionShapeFullBlock(level, pos);
    }

    /**
     * Carves this chunk's part of its deposit's cavern during worldgen: oil below the deposit's current level, air
     * above it, rock in the shell. The placed level is recorded for the chunk so it can be reconciled later.
     *
     * @return whether the cavern touches this chunk and was carved
     */
    public static boolean place(WorldGenLevel level, BlockPos origin) {
        OilDeposits d = active;
        if (d == null || !ArcforgeConfig.OIL_CAVERNS.getAsBoolean()) {
            return false;
        }
        ServerLevel server = level.getLevel();
        String dimension = server.dimension().identifier().toString();
        if (!ArcforgeConfig.OIL_DIMENSIONS.get().contains(dimension)) {
            return false;
        }
        // The shift is a floor division, so negative coordinates land in the correct chunk: x -1
        // gives chunk -1.
        int chunkX = origin.getX() >> 4;
        int chunkZ = origin.getZ() >> 4;
        OilDeposits.Deposit deposit = depositNear(server, chunkX, chunkZ);
        OilCavern cavern = deposit == null ? null : cavern(deposit, server.getSeed());
        boolean claimed = deposit != null && deposit.covers(chunkX, chunkZ);
        if (cavern == null || !cavern.touches(chunkX, chunkZ)) {
            // Covered by a deposit but no cavern carved here: mark the chunk so it is never reconciled.
            if (claimed && !d.isLegacy(deposit)) {
                // Long.MIN_VALUE is the sentinel for no cavern here. onChunkLoad and reconcile
                // skip chunks that carry it.
                d.setCavernChunk(dimension, chunkX, chunkZ, OilDeposits.NO_CAVERN);
            }
            return false;
        }
        int level0 = cavern.levelFor(d.remaining(deposit));
        BlockState oil = oilBlock(deposit);

        int missing = 0;
        int[] b = cavern.bounds();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = chunkX * 16; x < chunkX * 16 + 16; x++) {
            for (int z = chunkZ * 16; z < chunkZ * 16 + 16; z++) {
                // Bounds are read as {minX, minY, minZ, maxX, maxY, maxZ}. Columns outside them
                // cannot hold cavern or shell cells.
                if (x < b[0] || x > b[3] || z < b[2] || z > b[5]) {
                    continue;
                }
                for (int y = b[1]; y <= b[4]; y++) {
                    boolean inside = cavern.inside(x, y, z);
                    if (!inside && !cavern.inShell(x, y, z)) {
                        continue;
                    }
                    pos.set(x, y, z);
                    BlockState current = level.getBlockState(pos);
                    if (!replaceable(level, pos, current)) {
                        if (inside && y < level0) {
                            missing++; // an oil cell that stays unreplaced
                        }
                        continue;
                    }
                    // Inside cells below the level get oil and inside cells at or above it get
                    // air. Shell cells become rock.
                    BlockState placed = inside ? y < level0 ? oil : Blocks.AIR.defaultBlockState()
                            : rock(x, y, z);
                    level.setBlock(pos, placed, FLAGS);
                }
            }
        }
        // Record the placed level; the missing count (-1) is filled in by the first reconcile.
        d.setCavernChunk(dimension, chunkX, chunkZ, OilDeposits.pack(level0, OilDeposits.UNCOUNTED));
        // The deposit's centre chunk may also get a surface seep.
        if (deposit.centreChunkX() == chunkX && deposit.centreChunkZ() == chunkZ) {
            seep(level, deposit, server.getSeed(), oil);
        }
        return true;
    }

    // -------------------------------------------------------------------------------------------------------------
    // Deposit lookup
    // -------------------------------------------------------------------------------------------------------------

    /**
     * The deposit for this chunk: a test deposit if one is set, else the deposit of the chunk's region, cached per
     * dimension.
     */
    private static OilDeposits.@Nullable Deposit depositNear(ServerLevel level, int chunkX, int chunkZ) {
        OilDeposits.Deposit direct = OilDeposits.testDeposit(level, chunkX, chunkZ);
        if (direct != null) {
            return direct;
        }
        int size = ArcforgeConfig.OIL_REGION_SIZE.getAsInt();
        // floorDiv keeps negative chunks in the correct region. With size 8, chunk -1 is in region
        // -1, not 0.
        int regionX = Math.floorDiv(chunkX, size);
        int regionZ = Math.floorDiv(chunkZ, size);
        Map<Long, Optional<OilDeposits.Deposit>> regions = REGIONS.computeIfAbsent(
                level.dimension().identifier().toString(), key -> new ConcurrentHashMap<>());
        // chunkKey packs region coordinates here, not chunk coordinates.
        long key = OilDeposits.chunkKey(regionX, regionZ);
        Optional<OilDeposits.Deposit> deposit = regions.get(key);
        // A null from get means the region was never looked up. Optional.empty() caches a region
        // known to have no deposit.
        if (deposit == null) {
            deposit = Optional.ofNullable(OilDeposits.inRegion(level, regionX, regionZ));
            // Once over 4096 entries the whole cache is dropped rather than evicting single
            // entries.
            if (regions.size() > 4096) {
                regions.clear();
            }
            regions.put(key, deposit);
        }
        return deposit.orElse(null);
    }

    /** A small oil pool with a coarse-dirt rim at the surface above seep and pocket deposits in deserts and
     *  badlands. A per-deposit roll against the configured chance decides whether one appears. */
    private static void seep(WorldGenLevel level, OilDeposits.Deposit deposit, long seed, BlockState oil) {
        if (deposit.kind() != DepositKind.SEEP && deposit.kind() != DepositKind.POCKET) {
            return;
        }
        long h = (seed ^ deposit.key() * -3335678366873096957L) ^ 0x7365657073L;
        h = (h ^ (h >>> 31)) * -7723592293110705685L;
        // The top 53 bits of the hash scaled by 2^-53 give a uniform value in [0, 1). A chance of
        // 0 never passes and a chance of 1 always does.
        if (((h >>> 11) * 0x1p-53) >= ArcforgeConfig.OIL_SEEP_CHANCE.getAsDouble()) {
            return;
        }
        int cx = deposit.centreChunkX() * 16 + 8;
        int cz = deposit.centreChunkZ() * 16 + 8;
        // The heightmap gives the first free y, so subtracting 1 yields the top surface block.
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, cx, cz) - 1;
        BlockPos centre = new BlockPos(cx, top, cz);
        Holder<Biome> biome = level.getBiome(centre);
        if (!biome.is(Tags.Biomes.IS_DESERT) && !biome.is(BiomeTags.IS_BADLANDS)) {
            return;
        }
        // A pool only replaces a solid, fluid-free surface block.
        if (!level.getBlockState(centre).isSolid() || !level.getBlockState(centre).getFluidState().isEmpty()) {
            return;
        }
        // A small irregular ellipse.
        double rx = 1.6 + ((h >>> 3) & 7) * 0.15;
        // Each radius is 1.6 plus 0..7 steps of 0.15, so it falls between 1.6 and 2.65. The two
        // radii use different hash bits.
        double rz = 1.6 + ((h >>> 7) & 7) * 0.15;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // d is the ellipse-normalised distance: d ≤ 1 is pool and 1 < d ≤ 2.2 is rim. The ±3
        // square clips the rim of wider ellipses.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                double d = dx * dx / (rx * rx) + dz * dz / (rz * rz);
                int x = cx + dx;
                int z = cz + dz;
                int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
                // Skip columns whose surface is more than a block off the centre's.
                if (Math.abs(y - top) > 1) {
                    continue;
                }
                pos.set(x, top, z);
                if (d <= 1.0) {
                    // two blocks deep near the centre, one at the edge
                    int depth = d < 0.35 ? 2 : 1;
                    for (int k = 0; k < depth; k++) {
                        level.setBlock(pos.set(x, top - k, z), oil, Block.UPDATE_CLIENTS);
                        // This is the cell just below the oil placed in this pass. On two-deep
                        // cells, dirt put under the first layer is overwritten by the second
                        // layer's oil.
                        BlockPos floor = pos.below();
                        if (!level.getBlockState(floor).isSolid()) {
                            level.setBlock(floor, Blocks.COARSE_DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                    }
                    // clear the block above the pool
                    level.setBlock(pos.set(x, top + 1, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                } else if (d <= 2.2) {
                    BlockState s = level.getBlockState(pos);
                    // The rim replaces non-solid blocks, sand, and a fixed quarter of the other
                    // columns chosen by the (x*31 + z*17) pattern.
                    if (!s.isSolid() || s.is(BlockTags.SAND) || ((x * 31 + z * 17) & 3) == 0) {
                        level.setBlock(pos, Blocks.COARSE_DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    // Live reconciliation
    // -------------------------------------------------------------------------------------------------------------

    @SubscribeEvent
    static void onLevelLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        OilDeposits d = OilDeposits.get(level.getServer());
        // Only the overworld's load switches the active deposits. Both caches are cleared because
        // they were built against the previous deposits and seed.
        if (level.dimension() == Level.OVERWORLD) {
            active = d;
            CAVERNS.clear();
            REGIONS.clear();
        }
        // Legacy scanning runs only in dimensions configured for oil.
        if (ArcforgeConfig.OIL_DIMENSIONS.get().contains(level.dimension().identifier().toString())) {
            d.scanLegacy(level);
        }
    }

    @SubscribeEvent
    static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Per-level state is dropped so neither map keeps an unloaded ServerLevel.
            LOADED.remove(level);
            PENDING.remove(level);
            if (level.dimension() == Level.OVERWORLD) {
                active = null;
            }
        }
    }

    @SubscribeEvent
    static void onChunkLoad(ChunkEvent.Load event) {
        // Only full LevelChunks are tracked; chunks still in generation are ignored.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        ChunkPos pos = chunk.getPos();
        // The worldgen hook: a newly generated chunk gets its part of the cavern before it is tracked.
        if (event.isNewChunk()) {
            place(level, new BlockPos(pos.x() * 16, 0, pos.z() * 16));
        }
        Long entry = OilDeposits.get(level.getServer())
                .cavernChunk(level.dimension().identifier().toString(), pos.x(), pos.z());
        // A null entry means the chunk was never carved. Long.MIN_VALUE means it is covered but
        // was deliberately left without a cavern.
        if (entry == null || entry == OilDeposits.NO_CAVERN) {
            return; // no carved cavern here, nothing to reconcile
        }
        // LOADED and PENDING both key by ChunkPos.pack, so both maps use the same packing.
        long key = ChunkPos.pack(pos.x(), pos.z());
        LOADED.computeIfAbsent(level, l -> ConcurrentHashMap.newKeySet()).add(key);
        // Queue a first, light reconcile.
        pending(level).putIfAbsent(key, false);
    }

    @SubscribeEvent
    static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ChunkPos pos = event.getChunk().getPos();
        long key = ChunkPos.pack(pos.x(), pos.z());
        Set<Long> loaded = LOADED.get(level);
        if (loaded != null) {
            loaded.remove(key);
        }
        Map<Long, Boolean> pending = PENDING.get(level);
        if (pending != null) {
            pending.remove(key);
        }
    }

    /** Reconciles queued chunks, at most {@link #BUDGET} per level per tick, skipping chunks that are not
     *  loaded or not ticking. */
    @SubscribeEvent
    static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Set<Long> loaded = LOADED.get(level);
        if (loaded == null || loaded.isEmpty()) {
            return;
        }
        Map<Long, Boolean> pending = pending(level);
        long time = level.getGameTime();
        int interval = ArcforgeConfig.OIL_CAVERN_CHECK_INTERVAL.getAsInt();
        List<long[]> work = new ArrayList<>(BUDGET);
        // Iterating a Collections.synchronizedMap requires holding its own lock. Chunk events
        // mutate the same map.
        synchronized (pending) {
            // Every LEVEL_CHECK_INTERVAL ticks each loaded chunk is queued; once per configured interval,
            // staggered by chunk key, the check is a full one.
            if (time % LEVEL_CHECK_INTERVAL == 0) {
                for (long key : loaded) {
                    // Sweeps run every 20 ticks, and each chunk's full check falls in a 20-tick
                    // window of the interval, offset by its key. With an interval of 600 that is
                    // one sweep in 30. An interval of 20 or less makes every sweep full. An
                    // interval of 0 would make floorMod throw.
                    boolean full = Math.floorMod(time + key * 7, interval) < LEVEL_CHECK_INTERVAL;
                    // logicalOr keeps an already queued full check from being downgraded by a
                    // light one.
                    pending.merge(key, full, Boolean::logicalOr);
                }
            }
            // The LinkedHashMap yields entries in insertion order, so the oldest queued chunks are
            // taken first. The rest wait for later ticks.
            for (var it = pending.entrySet().iterator(); work.size() < BUDGET && it.hasNext(); ) {
                var entry = it.next();
                work.add(new long[]{entry.getKey(), entry.getValue() ? 1 : 0});
                it.remove();
            }
        }
        // World access happens after the lock is released.
        for (long[] chunk : work) {
            ChunkPos pos = ChunkPos.unpack(chunk[0]);
            // A chunk may have unloaded or stopped ticking since it was queued. It is dropped here
            // and requeued by the next sweep if still loaded.
            if (level.hasChunk(pos.x(), pos.z())
                    && level.shouldTickBlocksAt(new BlockPos(pos.x() * 16, level.getMinY(), pos.z() * 16))) {
                reconcile(level, pos.x(), pos.z(), chunk[1] != 0);
            }
        }
    }

    private static Map<Long, Boolean> pending(ServerLevel level) {
        return PENDING.computeIfAbsent(level, l -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /**
     * Reconciles one loaded cavern chunk with its deposit:
     * <ul>
     *   <li>On a full check, a level change or an unknown missing count, the oil sources below the stored level
     *       are counted; sources lost since the last count are taken from the deposit (1000 mB each).</li>
     *   <li>When the target level differs from the stored one, or on a full check, oil is restored below the
     *       target and removed above it, and the new level and missing count are stored.</li>
     * </ul>
     */
    public static void reconcile(ServerLevel level, int chunkX, int chunkZ, boolean full) {
        OilDeposits d = OilDeposits.get(level.getServer());
        String dimension = level.dimension().identifier().toString();
        Long entry = d.cavernChunk(dimension, chunkX, chunkZ);
        if (entry == null || entry == OilDeposits.NO_CAVERN) {
            return;
        }
        OilDeposits.Deposit deposit = depositNear(level, chunkX, chunkZ);
        OilCavern cavern = deposit == null ? null : cavern(deposit, level.getSeed());
        if (cavern == null || !cavern.touches(chunkX, chunkZ)) {
            return;
        }
        int stored = OilDeposits.level(entry);
        int missing = OilDeposits.missing(entry);
        Fluid oil = oil(deposit);
        // A level change forces a recount against the old level before oil is moved.
        boolean resized = cavern.levelFor(d.remaining(deposit)) != stored;

        if (full || resized || missing < 0) {
            int[] counts = count(level, cavern, chunkX, chunkZ, stored, oil);
            // These are cells lacking a source now, minus those already lacking one at the last
            // count. Example: 120 cells, 100 sources and 15 stored missing give 5 lost, so 5000 mB
            // is charged. A negative result (sources added) charges nothing.
            int removed = counts[0] - counts[1] - missing;
            if (missing >= 0 && removed > 0) {
                d.take(deposit, removed * 1000L);
            }
            // The first reconcile after carving only records a baseline and charges nothing. Cells
            // left unreplaced at worldgen are never billed.
            if (missing < 0) {
                missing = counts[0] - counts[1];
                d.setCavernChunk(dimension, chunkX, chunkZ, OilDeposits.pack(stored, missing));
            }
        }

        // This is recomputed after the take, so the level reflects oil just charged.
        int target = cavern.levelFor(d.remaining(deposit));
        if (target == stored && !full) {
            return;
        }
        apply(level, cavern, chunkX, chunkZ, target, oilBlock(deposit), oil);
        // Store the new level and how many cells below it lack an oil source.
        int[] settled = count(level, cavern, chunkX, chunkZ, target, oil);
        d.setCavernChunk(dimension, chunkX, chunkZ, OilDeposits.pack(target, settled[0] - settled[1]));
    }

    /** Counts the cavern cells below {@code below} in this chunk and how many of them hold an oil source. */
    private static int[] count(ServerLevel level, OilCavern cavern, int chunkX, int chunkZ, int below, Fluid oil) {
        int volume = 0;
        int sources = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = chunkX * 16; x < chunkX * 16 + 16; x++) {
            for (int z = chunkZ * 16; z < chunkZ * 16 + 16; z++) {
                for (int y = cavern.minY; y < Math.min(below, cavern.maxY + 1); y++) {
                    if (!cavern.inside(x, y, z)) {
                        continue;
                    }
                    volume++;
                    FluidState fluid = level.getFluidState(pos.set(x, y, z));
                    if (fluid.isSource() && fluid.getType().isSame(oil)) {
                        sources++;
                    }
                }
            }
        }
        return new int[]{volume, sources};
    }

    private static void apply(ServerLevel level, OilCavern cavern, int chunkX, int chunkZ, int below,
                              BlockState oilBlock, Fluid oil) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = chunkX * 16; x < chunkX * 16 + 16; x++) {
            for (int z = chunkZ * 16; z < chunkZ * 16 + 16; z++) {
                for (int y = cavern.maxY; y >= cavern.minY; y--) {
                    if (!cavern.inside(x, y, z) || !cavern.holdsOil(y)) {
                        continue;
                    }
                    pos.set(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    FluidState fluid = state.getFluidState();
                    boolean ours = fluid.getType().isSame(oil);
                    if (y < below) {
                        // refill air and flowing oil below the level with oil sources
                        if (state.isAir() || ours && !fluid.isSource()) {
                            level.setBlock(pos, oilBlock, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                        }
                    } else if (ours) {
                        // oil above the level: clear it
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    // Test helpers
    // -------------------------------------------------------------------------------------------------------------

    /** Marks the chunk at this position as having no cavern to reconcile. */
    public static void markGenerated(ServerLevel level, BlockPos pos) {
        // The same Long.MIN_VALUE sentinel that place writes for covered chunks without a cavern.
        OilDeposits.get(level.getServer())
                .setCavernChunk(level.dimension().identifier().toString(), pos.getX() >> 4, pos.getZ() >> 4,
                        OilDeposits.NO_CAVERN);
    }

    /** Serves a cavern in place of the computed one, so reconcile operates on real carved stone. */
    public static void putTestCavern(OilDeposits.Deposit deposit, OilCavern cavern) {
        // cavern() checks this map before anything else, including the config switch.
        TEST_CAVERNS.put(deposit.key(), cavern);
    }

    /** Removes this deposit's test cavern and clears the cavern record of the chunk at this position. */
    public static void clearTestCavern(ServerLevel level, OilDeposits.Deposit deposit, BlockPos pos) {
        TEST_CAVERNS.remove(deposit.key());
        OilDeposits.get(level.getServer())
                .clearCavernChunk(level.dimension().identifier().toString(), pos.getX() >> 4, pos.getZ() >> 4);
    }
}

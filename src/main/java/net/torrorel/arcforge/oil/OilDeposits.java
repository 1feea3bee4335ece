package net.torrorel.arcforge.oil;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.LevelResource;
import net.torrorel.arcforge.Arcforge;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.registry.ModFluids;

import org.jspecify.annotations.Nullable;

/**
 * Which oil lies under which region of chunks.
 * <p>
 * A deposit is rolled when someone looks for it, from the region's hash and the
 * level seed: the same every time, without storing anything per region.
 * <p>
 * What is stored is the extraction of each deposit, what cavern generation
 * found in each chunk, and which chunks existed before caverns.
 */
public final class OilDeposits extends SavedData {
    /** Biomes where a deposit uses the rich chance and the rich kinds. */
    public static final TagKey<Biome> OIL_RICH = TagKey.create(Registries.BIOME,
        Identifier.fromNamespaceAndPath("arcforge", "oil_rich"));

    /** Salt of each region's seed. Any change here moves every deposit. */
    private static final long SALT = 0x6F696C5F64657073L;
    /** Where the biome is asked, for the rolls. */
    private static final int BIOME_Y = 64;

    /** Biomes where a deposit uses the sour-rich chance of being sour. */
    public static final TagKey<Biome> SOUR_RICH = TagKey.create(Registries.BIOME,
        Identifier.fromNamespaceAndPath("arcforge", "sour_rich"));

    /** Salt of the characteristics of a deposit: sweetness and the gas cap. */
    private static final long TRAIT_SALT = 0x737570686F726761L;

    /**
     * An oil deposit.
     * <p>
     * A deposit is one amount of oil on a centre chunk, covering a disc of chunks
     * around it.
     */
    public record Deposit(String dimension, int regionX, int regionZ, DepositKind kind, long amount, int centreChunkX,
        int centreChunkZ, int radius, int y, boolean sour, boolean gasCap) {
        public long key() {
            // regionX goes in the high word and regionZ in the low word. The mask stops a negative
            // regionZ from filling the high word.
            return ((long) regionX << 32) | (regionZ & 0xFFFFFFFFL);
        }

        /** Whether the given chunk lies in this deposit. */
        public boolean covers(int chunkX, int chunkZ) {
            int dx = chunkX - centreChunkX;
            int dz = chunkZ - centreChunkZ;
            // The disc test is dx² + dz² ≤ r² + r, which is slightly rounder than r². For radius 2
            // the limit is 6, so (2, 1) at 5 is inside and (2, 2) at 8 is outside. A radius of 0
            // covers only the centre chunk, and no chunk beyond dx = r on an axis is ever covered.
            return dx * dx + dz * dz <= radius * radius + radius;
        }
    }

    /**
     * One deposit's extraction, keeping its two kinds of fluid apart.
     * <p>
     * The gas field is optional and defaults to zero.
     */
    private record Entry(String dimension, int regionX, int regionZ, long extracted, long gas) {
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("dimension").forGetter(Entry::dimension),
            Codec.INT.fieldOf("x").forGetter(Entry::regionX),
            Codec.INT.fieldOf("z").forGetter(Entry::regionZ),
            Codec.LONG.fieldOf("extracted").forGetter(Entry::extracted),
            Codec.LONG.optionalFieldOf("gas", 0L).forGetter(Entry::gas)
        ).apply(i, Entry::new));
    }

    /** What generation found in one chunk: its cavern level and missing count. */
    private record ChunkEntry(String dimension, int chunkX, int chunkZ, int level, int missing) {
        static final Codec<ChunkEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("dimension").forGetter(ChunkEntry::dimension),
            Codec.INT.fieldOf("x").forGetter(ChunkEntry::chunkX),
            Codec.INT.fieldOf("z").forGetter(ChunkEntry::chunkZ),
            Codec.INT.fieldOf("level").forGetter(ChunkEntry::level),
            Codec.INT.optionalFieldOf("missing", 0).forGetter(ChunkEntry::missing)
        ).apply(i, ChunkEntry::new));
    }

    /** The chunks of one region file that existed before caverns, as sixteen 64-bit words. */
    private record LegacyRegion(String dimension, int regionX, int regionZ, List<Long> bits) {
        static final Codec<LegacyRegion> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("dimension").forGetter(LegacyRegion::dimension),
            Codec.INT.fieldOf("x").forGetter(LegacyRegion::regionX),
            Codec.INT.fieldOf("z").forGetter(LegacyRegion::regionZ),
            Codec.LONG.listOf().fieldOf("chunks").forGetter(LegacyRegion::bits)
        ).apply(i, LegacyRegion::new));
    }

    /**
     * Every field but the deposits is optional and defaults to empty, so saves lacking them still
     * load.
     */
    private record Stored(List<Entry> deposits, List<ChunkEntry> chunks, List<String> scanned, List<LegacyRegion> legacy) {
        static final Codec<Stored> CODEC = RecordCodecBuilder.create(i -> i.group(
            Entry.CODEC.listOf().fieldOf("deposits").forGetter(Stored::deposits),
            ChunkEntry.CODEC.listOf().optionalFieldOf("cavern_chunks", List.of()).forGetter(Stored::chunks),
            Codec.STRING.listOf().optionalFieldOf("scanned", List.of()).forGetter(Stored::scanned),
            LegacyRegion.CODEC.listOf().optionalFieldOf("legacy_chunks", List.of()).forGetter(Stored::legacy)
        ).apply(i, Stored::new));
    }

    /**
     * The record form is tried first, then a bare list. Saving always writes the record form, so
     * an older world takes the new shape after its first save.
     */
    private static final Codec<OilDeposits> CODEC = Codec.either(Stored.CODEC, Entry.CODEC.listOf())
        .xmap(
            // Older worlds stored a bare list of entries.
            either -> either.map(OilDeposits::new, list -> new OilDeposits(new Stored(list, List.of(), List.of(), List.of()))),
            deposits -> Either.left(new Stored(deposits.entries(), deposits.chunkEntries(), List.copyOf(deposits.scanned), deposits.legacyEntries()))
        );

    /**
     * This id names the stored data, so renaming it makes existing worlds load empty data.
     */
    public static final SavedDataType<OilDeposits> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("arcforge", "oil_deposits"),
        OilDeposits::new,
        CODEC
    );

    /** Deposits placed by command, which take precedence over the rolled ones. */
    private static final Map<String, Map<Long, Deposit>> TEST_DEPOSITS = new ConcurrentHashMap<>();

    /** How much of each deposit's oil has been pumped. */
    private final Map<String, Map<Long, Long>> extracted = new ConcurrentHashMap<>();
    /** What each deposit's dome has given in sour gas. */
    private final Map<String, Map<Long, Long>> gasExtracted = new ConcurrentHashMap<>();

    /**
     * What generation found in each chunk, written down when it generates: a
     * long made by {@link #pack}, or {@link #NO_CAVERN}.
     */
    private final Map<String, Map<Long, Long>> cavernChunks = new ConcurrentHashMap<>();
    /** Nothing found in the chunk. */
    public static final long NO_CAVERN = Long.MIN_VALUE;
    public static final int UNCOUNTED = -1;
    /** The dimensions already scanned for legacy region files (see {@link #scanLegacy}). */
    private final Set<String> scanned = ConcurrentHashMap.newKeySet();
    /** The chunks of each region whose file existed before caverns. */
    private final Map<String, Map<Long, long[]>> legacy = new ConcurrentHashMap<>();
    /** Memoized {@link #isLegacy} verdicts, per deposit key. */
    private final Map<String, Map<Long, Boolean>> legacyDeposits = new ConcurrentHashMap<>();

    public OilDeposits() {
    }

    private OilDeposits(Stored stored) {
        this(stored.deposits(), stored.chunks());
        scanned.addAll(stored.scanned);
        for (LegacyRegion region : stored.legacy) {
            long[] bits = new long[16];
            // Shorter word lists are padded with zeros and longer ones are cut at 16. Sixteen
            // 64-bit words hold the 32 × 32 = 1024 chunks of a region.
            for (int i = 0; i < Math.min(16, region.bits.size()); i++) {
                bits[i] = region.bits.get(i);
            }
            legacy.computeIfAbsent(region.dimension, d -> new ConcurrentHashMap<>()).put(chunkKey(region.regionX, region.regionZ), bits);
        }
    }

    private OilDeposits(List<Entry> entries, List<ChunkEntry> chunks) {
        for (Entry entry : entries) {
            // This key must match Deposit.key(), or loaded extraction would not be found by its
            // deposit.
            long key = ((long) entry.regionX << 32) | (entry.regionZ & 0xFFFFFFFFL);
            // Zero amounts are not kept, and a missing entry reads as 0.
            if (entry.extracted > 0) {
                extracted.computeIfAbsent(entry.dimension, d -> new ConcurrentHashMap<>()).put(key, entry.extracted);
            }
            if (entry.gas > 0) {
                gasExtracted.computeIfAbsent(entry.dimension, d -> new ConcurrentHashMap<>()).put(key, entry.gas);
            }
        }
        for (ChunkEntry chunk : chunks) {
            cavernChunks.computeIfAbsent(chunk.dimension, d -> new ConcurrentHashMap<>()).put(
                chunkKey(chunk.chunkX, chunk.chunkZ),
                chunk.level == Integer.MIN_VALUE ? NO_CAVERN : pack(chunk.level, chunk.missing)
            );
        }
    }

    private List<Entry> entries() {
        Map<String, Map<Long, long[]>> all = new java.util.LinkedHashMap<>();
        // Oil and gas for the same deposit are merged into one entry. A deposit present in only
        // one of the two maps gets 0 for the other.
        extracted.forEach((dimension, map) -> map.forEach((key, amount) -> all.computeIfAbsent(dimension, d -> new java.util.LinkedHashMap<>()).computeIfAbsent(key, k -> new long[2])[0] = amount));
        gasExtracted.forEach((dimension, map) -> map.forEach((key, amount) -> all.computeIfAbsent(dimension, d -> new java.util.LinkedHashMap<>()).computeIfAbsent(key, k -> new long[2])[1] = amount));
        List<Entry> entries = new ArrayList<>();
        // The long-to-int cast keeps the low 32 bits, which is regionZ.
        all.forEach((dimension, map) -> map.forEach((key, both) -> entries.add(new Entry(dimension, (int) (key >> 32), (int) (long) key, both[0], both[1]))));
        return entries;
    }

    private List<ChunkEntry> chunkEntries() {
        List<ChunkEntry> entries = new ArrayList<>();
        cavernChunks.forEach((dimension, map) -> map.forEach((key, packed) -> entries.add(new ChunkEntry(
            dimension,
            (int) (key >> 32), (int) (long) key,
            packed == NO_CAVERN ? Integer.MIN_VALUE : level(packed),
            packed == NO_CAVERN ? 0 : missing(packed)
        ))));
        return entries;
    }

    private List<LegacyRegion> legacyEntries() {
        List<LegacyRegion> entries = new ArrayList<>();
        legacy.forEach((dimension, map) -> map.forEach((key, bits) -> {
            List<Long> list = new ArrayList<>(16);
            for (long word : bits) {
                list.add(word);
            }
            entries.add(new LegacyRegion(dimension, (int) (key >> 32), (int) (long) key, list));
        }));
        return entries;
    }

    public static OilDeposits get(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    public static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    public static long pack(int level, int missing) {
        // The level goes in the high word and the missing count in the low word. For example,
        // pack(-3, 5) reads back as level -3 and missing 5.
        return ((long) level << 32) | (missing & 0xFFFFFFFFL);
    }

    public static int level(long packed) {
        // The arithmetic shift keeps the sign of a negative level.
        return (int) (packed >> 32);
    }

    public static int missing(long packed) {
        return (int) packed;
    }

    /** What generation found in a chunk, if it has been generated. */
    public @Nullable Long cavernChunk(String dimension, int chunkX, int chunkZ) {
        Map<Long, Long> chunks = cavernChunks.get(dimension);
        return chunks != null ? chunks.get(chunkKey(chunkX, chunkZ)) : null;
    }

    /** Written down when the chunk is generated. */
    public void setCavernChunk(String dimension, int chunkX, int chunkZ, long packed) {
        cavernChunks.computeIfAbsent(dimension, d -> new ConcurrentHashMap<>()).put(chunkKey(chunkX, chunkZ), packed);
        setDirty();
    }

    /** Forgets what generation found in the chunk. */
    public void clearCavernChunk(String dimension, int chunkX, int chunkZ) {
        Map<Long, Long> chunks = cavernChunks.get(dimension);
        // The data is marked dirty only when an entry was actually removed.
        if (chunks != null && chunks.remove(chunkKey(chunkX, chunkZ)) != null) {
            setDirty();
        }
    }

    /**
     * Writes down, once per dimension, which chunks already had data in a region
     * file, so that deposits reaching them stay as they were.
     * <p>
     * Only the header of each region file is read; chunks are then decided one
     * by one through {@link #isLegacyChunk}.
     */
    public void scanLegacy(ServerLevel level) {
        String dimension = level.dimension().identifier().toString();
        // A dimension is scanned once for the life of this saved data, because the scanned set is
        // saved with it. Region files that appear later are never counted.
        if (!scanned.add(dimension)) {
            return;
        }
        Map<Long, long[]> regions = new ConcurrentHashMap<>();
        for (Path folder : regionFolders(level)) {
            if (!Files.isDirectory(folder)) {
                continue;
            }
            try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, "r.*.*.mca")) {
                for (Path file : files) {
                    String[] parts = file.getFileName().toString().split("\\.");
                    if (parts.length != 4) {
                        continue;
                    }
                    long[] bits = chunksIn(file);
                    if (bits != null) {
                        // The same region may turn up in more than one folder layout.
                        regions.merge(chunkKey(Integer.parseInt(parts[1]), Integer.parseInt(parts[2])), bits,
                            (existing, incoming) -> {
                                for (int i = 0; i < 16; i++) {
                                    existing[i] |= incoming[i];
                                }
                                return existing;
                            });
                    }
                }
            } catch (IOException | RuntimeException e) {
                Arcforge.LOGGER.warn("Couldn't read the region files in {} for oil caverns: deposits there may get caverns against old chunks", folder, e);
            }
        }
        // Even when nothing is found, the dimension stays marked as scanned and is saved, so it is
        // not scanned again.
        if (!regions.isEmpty()) {
            legacy.put(dimension, regions);
            Arcforge.LOGGER.info("Oil caverns: {} region files of {} were there before caverns; deposits reaching them stay as they were", regions.size(), dimension);
        }
        // Verdicts made before this scan are stale.
        legacyDeposits.remove(dimension);
        setDirty();
    }

    /** The folder of region files of the dimension, whichever name got the world there. */
    private static List<Path> regionFolders(ServerLevel level) {
        Path root = level.getServer().getWorldPath(LevelResource.ROOT);
        Identifier id = level.dimension().identifier();
        List<Path> folders = new ArrayList<>();
        // The per-dimension folder is always tried, and the classic folder of the three vanilla
        // dimensions is tried as well.
        folders.add(root.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("region"));
        if (level.dimension() == Level.OVERWORLD) {
            folders.add(root.resolve("region"));
        } else if (level.dimension() == Level.NETHER) {
            folders.add(root.resolve("DIM-1").resolve("region"));
        } else if (level.dimension() == Level.END) {
            folders.add(root.resolve("DIM1").resolve("region"));
        }
        return folders;
    }

    /** The existing chunks of a region file, read from its header alone. */
    private static long @Nullable [] chunksIn(Path file) throws IOException {
        byte[] header = new byte[4096];
        try (InputStream in = Files.newInputStream(file)) {
            // A file shorter than the 4096-byte header is skipped, and so is a file with no
            // chunks.
            if (in.readNBytes(header, 0, header.length) < header.length) {
                return null;
            }
        }
        long[] bits = new long[16];
        boolean any = false;
        // A chunk exists when its header entry has both a sector offset and a sector count.
        for (int i = 0; i < 1024; i++) {
            // Each 4-byte header entry holds a 3-byte big-endian sector offset followed by a
            // 1-byte sector count.
            int offset = ((header[i * 4] & 0xFF) << 16) | ((header[i * 4 + 1] & 0xFF) << 8) | (header[i * 4 + 2] & 0xFF);
            if (offset != 0 && header[i * 4 + 3] != 0) {
                // The bit index is x + z * 32 inside the region, the same index isLegacyChunk
                // builds. For example, chunk (33, -1) is local (1, 31), which gives index 993,
                // word 15, bit 33.
                bits[i >> 6] |= 1L << (i & 63);
                any = true;
            }
        }
        return any ? bits : null;
    }

    /** Whether the chunk existed in a region file before caverns (see {@link #scanLegacy}). */
    public boolean isLegacyChunk(String dimension, int chunkX, int chunkZ) {
        Map<Long, long[]> regions = legacy.get(dimension);
        // The arithmetic shift floors negative chunks, so chunk -1 lies in region -1 at local
        // index 31.
        long[] bits = regions != null ? regions.get(chunkKey(chunkX >> 5, chunkZ >> 5)) : null;
        int index = (chunkX & 31) + (chunkZ & 31) * 32;
        return bits != null && ((bits[index >> 6] >>> (index & 63)) & 1) != 0;
    }

    /**
     * Whether any chunk within the deposit's radius plus one existed before
     * caverns.
     * <p>
     * The verdict is memoized per deposit.
     */
    public boolean isLegacy(Deposit deposit) {
        Map<Long, long[]> regions = legacy.get(deposit.dimension());
        // No verdict is memoized here, so a scan that runs later is still seen.
        if (regions == null || regions.isEmpty()) {
            return false;
        }
        return legacyDeposits.computeIfAbsent(deposit.dimension(), d -> new ConcurrentHashMap<>())
            .computeIfAbsent(deposit.key(), key -> {
                // The square checked reaches one chunk past the disc. For radius 3 that is 9 × 9 =
                // 81 chunks.
                int reach = deposit.radius + 1;
                for (int dx = -reach; dx <= reach; dx++) {
                    for (int dz = -reach; dz <= reach; dz++) {
                        if (isLegacyChunk(deposit.dimension, deposit.centreChunkX + dx, deposit.centreChunkZ + dz)) {
                            return true;
                        }
                    }
                }
                return false;
            });
    }

    /** Whether cavern generation has recorded this block's chunk. */
    public static boolean generatedWithCaverns(ServerLevel level, BlockPos pos) {
        // Any recorded value counts, NO_CAVERN included. Only chunks with no record at all, such
        // as those generated before caverns, answer false.
        return get(level.getServer()).cavernChunk(level.dimension().identifier().toString(),
            SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ())) != null;
    }

    /**
     * Which of the two oils lies here: sour where a sour deposit lies under a
     * chunk recorded by cavern generation, sweet everywhere else.
     */
    public static Fluid oilAt(ServerLevel level, OilDeposits.Deposit deposit, BlockPos pos) {
        // Chunks without a cavern record give sweet crude even inside a sour deposit.
        return deposit.sour() && generatedWithCaverns(level, pos)
            ? ModFluids.SOUR_CRUDE_OIL.get()
            : ModFluids.CRUDE_OIL.get();
    }

    /** The deposit of this chunk, test ones first; null when there is none. */
    public static @Nullable Deposit at(ServerLevel level, BlockPos pos) {
        Map<Long, Deposit> tests = TEST_DEPOSITS.get(level.dimension().identifier().toString());
        if (tests != null) {
            Deposit test = tests.get(ChunkPosKey.of(pos));
            if (test != null) {
                return test;
            }
        }
        Deposit deposit = inRegion(
            level,
            regionOf(SectionPos.blockToSectionCoord(pos.getX())),
            regionOf(SectionPos.blockToSectionCoord(pos.getZ()))
        );
        return deposit != null && deposit.covers(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()))
            ? deposit
            : null;
    }

    private static int regionOf(int chunk) {
        // floorDiv keeps negative chunks in negative regions. With a size of 32, chunk -1 is in
        // region -1, where plain division would give 0.
        return Math.floorDiv(chunk, ArcforgeConfig.OIL_REGION_SIZE.getAsInt());
    }

    /**
     * The deposit whose centre rolls in this region, or null.
     * <p>
     * The biome is asked at a fixed point in the middle of the region, so the
     * roll is deterministic for a region without loading anything.
     */
    public static @Nullable Deposit inRegion(ServerLevel level, int regionX, int regionZ) {
        String dimension = level.dimension().identifier().toString();
        if (!ArcforgeConfig.OIL_DIMENSIONS.get().contains(dimension)) {
            return null;
        }
        int size = ArcforgeConfig.OIL_REGION_SIZE.getAsInt();
        // For example, with a size of 32, region 1's middle block is (32 + 16) * 16 + 8 = 776.
        int middleX = (regionX * size + size / 2) * 16 + 8;
        int middleZ = (regionZ * size + size / 2) * 16 + 8;
        Holder<Biome> biome = level.getUncachedNoiseBiome(
            QuartPos.fromBlock(middleX), QuartPos.fromBlock(BIOME_Y), QuartPos.fromBlock(middleZ));
        return roll(level.getSeed(), dimension, regionX, regionZ, size,
            biome.is(OIL_RICH), biome.is(SOUR_RICH));
    }

    /** Deterministic roll of a region: the same result for the same seed, dimension and region. */
    public static @Nullable Deposit roll(long seed, String dimension, int regionX, int regionZ, int size, boolean rich) {
        return roll(seed, dimension, regionX, regionZ, size, rich, false);
    }

    public static @Nullable Deposit roll(long seed, String dimension, int regionX, int regionZ, int size, boolean rich, boolean sourRich) {
        // The seed, salt, dimension hash, region x and region z are folded in one at a time, each
        // mixed before the next. Because x and z use different multipliers, regions (a, b) and (b,
        // a) start from different states.
        long state = mix(seed ^ SALT ^ ((long) dimension.hashCode() * 0x9E3779B97F4A7C15L));
        state = mix(state ^ ((long) regionX * 0xC2B2AE3D27D4EB4FL));
        state = mix(state ^ ((long) regionZ * 0x165667B19E3779F9L));

        double chance = (rich ? ArcforgeConfig.OIL_RICH_CHANCE : ArcforgeConfig.OIL_CHANCE).getAsDouble();
        // Every draw below comes from this one state in a fixed order: chance, kind, share,
        // radius, centre x, centre z, y. Inserting, removing or reordering a draw changes every
        // later value for every region, and so moves existing deposits.
        if (unit(state = mix(state)) >= chance) {
            return null;
        }

        DepositKind kind = DepositKind.pick(unit(state = mix(state)), rich);
        double share = unit(state = mix(state));
        // The bucket count lies between the kind's min and max inclusive, and the amount is that
        // count in mB scaled by the multiplier, never below 1. For example, 100–300 buckets with a
        // share of 0.5 gives 200 buckets, which is 200000 mB at a multiplier of 1.
        long buckets = kind.minBuckets
            + Math.round(share * (kind.maxBuckets - kind.minBuckets));
        long amount = Math.max(1, Math.round(buckets * 1000L * ArcforgeConfig.OIL_AMOUNT_MULTIPLIER.getAsDouble()));

        // The radius is capped so that the deposit fits inside its region, and
        // the centre is placed where it does.
        int radius = Math.min(size / 2 - 1, kind.minRadius
            + (int) (unit(state = mix(state)) * (kind.maxRadius - kind.minRadius + 1)));
        radius = Math.max(1, radius);
        // The centre offset runs from r to size − r − 1. With a size of 32 and r = 5, that is
        // 5..26, so the disc spans offsets 0..31.
        int span = Math.max(1, size - 2 * radius);
        int centreX = regionX * size + radius + (int) (unit(state = mix(state)) * span);
        int centreZ = regionZ * size + radius + (int) (unit(state = mix(state)) * span);

        int minY = ArcforgeConfig.OIL_MIN_Y.getAsInt();
        int maxY = Math.max(minY, ArcforgeConfig.OIL_MAX_Y.getAsInt());
        // maxY is raised to minY when configured below it, so y then always equals minY.
        int y = minY + (int) (unit(mix(state)) * (maxY - minY + 1));

        // The traits come from a stream of their own, apart from the rolls above.
        long traits = mix(seed ^ TRAIT_SALT ^ ((long) dimension.hashCode() * 0x9E3779B97F4A7C15L));
        traits = mix(traits ^ ((long) regionX * 0xC2B2AE3D27D4EB4FL));
        traits = mix(traits ^ ((long) regionZ * 0x165667B19E3779F9L));
        boolean sour = unit(traits = mix(traits))
            < (sourRich ? ArcforgeConfig.OIL_SOUR_RICH_CHANCE : ArcforgeConfig.OIL_SOUR_CHANCE).getAsDouble();
        boolean gasCap = unit(mix(traits)) < ArcforgeConfig.OIL_GAS_CAP_CHANCE.getAsDouble();

        return new Deposit(dimension, regionX, regionZ, kind, amount, centreX, centreZ, radius, y, sour, gasCap);
    }

    /**
     * Places a test deposit on the chunk, for the testing commands.
     * <p>
     * It takes precedence over the rolled deposit for that chunk, and its
     * extraction is reset.
     */
    public static Deposit putTestDeposit(ServerLevel level, BlockPos pos, DepositKind kind, long amount, int y) {
        return putTestDeposit(level, pos, kind, amount, y, false, false);
    }

    public static Deposit putTestDeposit(ServerLevel level, BlockPos pos, DepositKind kind, long amount, int y, boolean sour, boolean gasCap) {
        String dimension = level.dimension().identifier().toString();
        int chunkX = SectionPos.blockToSectionCoord(pos.getX());
        int chunkZ = SectionPos.blockToSectionCoord(pos.getZ());
        // Region coordinates far from any rolled region keep its key apart from theirs.
        Deposit deposit = new Deposit(dimension, Integer.MIN_VALUE + chunkX, Integer.MIN_VALUE + chunkZ, kind, amount,
            chunkX, chunkZ, 0, y, sour, gasCap);
        TEST_DEPOSITS.computeIfAbsent(dimension, d -> new ConcurrentHashMap<>()).put(ChunkPosKey.of(pos), deposit);
        get(level.getServer()).setExtracted(deposit, 0);
        get(level.getServer()).setGasExtracted(deposit, 0);
        return deposit;
    }

    /** The test deposit placed on this chunk, if there is one. */
    public static @Nullable Deposit testDeposit(ServerLevel level, int chunkX, int chunkZ) {
        Map<Long, Deposit> tests = TEST_DEPOSITS.get(level.dimension().identifier().toString());
        return tests != null ? tests.get(((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL)) : null;
    }

    /** Removes the test deposit placed on the chunk. */
    public static void clearTestDeposit(ServerLevel level, BlockPos pos) {
        Map<Long, Deposit> tests = TEST_DEPOSITS.get(level.dimension().identifier().toString());
        if (tests != null) {
            tests.remove(ChunkPosKey.of(pos));
        }
    }

    private static final class ChunkPosKey {
        static long of(BlockPos pos) {
            return ((long) SectionPos.blockToSectionCoord(pos.getX()) << 32)
                | (SectionPos.blockToSectionCoord(pos.getZ()) & 0xFFFFFFFFL);
        }
    }

    private static long mix(long z) {
        // Each step is an xor-shift or a multiply by an odd constant, and both are invertible.
        // Distinct inputs therefore give distinct outputs.
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private static double unit(long value) {
        // This keeps the top 53 bits and scales them into [0, 1), so the result is never 1.0. A
        // chance of 1 always passes the `<` tests and a chance of 0 never does.
        return (value >>> 11) * 0x1.0p-53;
    }

    /** The oil taken out of the deposit so far. */
    public long extracted(Deposit deposit) {
        Map<Long, Long> dimension = extracted.get(deposit.dimension());
        return dimension != null ? dimension.getOrDefault(deposit.key(), 0L) : 0L;
    }

    /** The oil the deposit still has: its initial amount minus what has been extracted. */
    public long remaining(Deposit deposit) {
        // The amount depends on the multiplier at roll time, and setExtracted accepts any value,
        // so extraction can exceed the amount. The clamp keeps the result at 0 in that case.
        return Math.max(0, deposit.amount - extracted(deposit));
    }

    /**
     * Takes up to this much mB out of the deposit.
     *
     * @return the amount actually taken, which may be less if the deposit has dried up
     */
    public long take(Deposit deposit, long amount) {
        long taken = Math.min(amount, remaining(deposit));
        // Only positive takes are recorded or mark the data dirty.
        if (taken > 0) {
            extracted.computeIfAbsent(deposit.dimension(), d -> new ConcurrentHashMap<>()).merge(deposit.key(), taken, Long::sum);
            setDirty();
        }
        return taken;
    }

    /** Sets a deposit's extraction. */
    public void setExtracted(Deposit deposit, long amount) {
        extracted.computeIfAbsent(deposit.dimension(), d -> new ConcurrentHashMap<>()).put(deposit.key(), Math.max(0, amount));
        setDirty();
    }

    /** The sour gas trapped under a deposit's dome, in mB; zero when it has no gas cap. */
    public static long gasAmount(Deposit deposit, long seed) {
        if (!deposit.gasCap) {
            return 0;
        }
        // The dome cells come from the cavern when there is one; otherwise they
        // are estimated from the oil amount.
        OilCavern cavern = OilCaverns.cavern(deposit, seed);
        // For example, 90000 mB gives an estimate of 10 cells, and anything under 9000 mB gives 1
        // cell.
        int cells = cavern != null ? cavern.domeCells() : (int) Math.max(1, deposit.amount / 9_000);
        return Math.round((double) cells * ArcforgeConfig.OIL_GAS_PER_BLOCK.getAsInt() * ArcforgeConfig.OIL_AMOUNT_MULTIPLIER.getAsDouble());
    }

    /** The sour gas the deposit has given out so far. */
    public long gasExtracted(Deposit deposit) {
        Map<Long, Long> dimension = gasExtracted.get(deposit.dimension());
        return dimension != null ? dimension.getOrDefault(deposit.key(), 0L) : 0L;
    }

    public long gasRemaining(Deposit deposit, long seed) {
        return Math.max(0, gasAmount(deposit, seed) - gasExtracted(deposit));
    }

    /** Takes from the dome; the cap does not refill. */
    public long takeGas(Deposit deposit, long seed, long amount) {
        long taken = Math.min(amount, gasRemaining(deposit, seed));
        if (taken > 0) {
            gasExtracted.computeIfAbsent(deposit.dimension(), d -> new ConcurrentHashMap<>()).merge(deposit.key(), taken, Long::sum);
            setDirty();
        }
        return taken;
    }

    /** Sets a deposit's gas extraction. */
    public void setGasExtracted(Deposit deposit, long amount) {
        gasExtracted.computeIfAbsent(deposit.dimension(), d -> new ConcurrentHashMap<>()).put(deposit.key(), Math.max(0, amount));
        setDirty();
    }

    /**
     * An amount in mB as whole buckets, rounded to two significant digits from
     * a hundred buckets up.
     */
    public static long roughBuckets(long mB) {
        // The amount is rounded up to whole buckets, so 1 mB is 1 bucket and 12345 mB is 13
        // buckets.
        long buckets = (mB + 999) / 1000;
        if (buckets < 100) {
            return buckets;
        }
        long scale = 1;
        // The scale grows until fewer than 100 scaled units remain, which leaves two significant
        // digits. For example, 123456 mB is 124 buckets, which becomes 120, and 1050 buckets
        // becomes 1100.
        while (buckets / scale >= 100) {
            scale *= 10;
        }
        return Math.round(buckets / (double) scale) * scale;
    }
}

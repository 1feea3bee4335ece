package net.torrorel.arcforge.nuclear.safety;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.torrorel.arcforge.block.nuclear.FalloutBlock;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.nuclear.WasteLog;
import net.torrorel.arcforge.registry.ModBlocks;

/**
 * Radioactive fallout on the ground, stored per chunk as an attachment.
 *
 * <p>A deposit decays by two half-lives (a short-lived and a long-lived part) and, if enabled, drifts to neighbouring chunks with a daily wind.
 * The attachment stores the deposit anchored in game time (see {@link Ground}), and decay is folded in lazily whenever the value is read.
 *
 * <p>Releases inside a {@link Containment} go into its air instead of onto the ground.
 */
public final class Fallout {
    /* *************************************************************************************************************************************
     * The deposit
     * ************************************************************************************************************************************ */

    /** One chunk's ground, anchored in time so it can be aged without being touched. The anchor is part of the serialised value so ageing
     *  stays correct across saves.
     */
    public record Ground(float shortLived, float longLived, long time) {
        /**
         * The all-zero deposit is also the attachment default.
         */
        public static final Ground NONE = new Ground(0F, 0F, 0L);

        /**
         * Every field is optional and defaults to 0, so a missing key loads as zero.
         */
        public static final Codec<Ground> CODEC = RecordCodecBuilder.create(i -> i.group(Codec.FLOAT.optionalFieldOf("short", 0F).forGetter(Ground::shortLived), Codec.FLOAT
                        .optionalFieldOf("long", 0F)
                        .forGetter(Ground::longLived), Codec.LONG.optionalFieldOf("time", 0L).forGetter(Ground::time))
                .apply(i, Ground::new));

        public static final StreamCodec<ByteBuf, Ground> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.FLOAT,
                Ground::shortLived,
                ByteBufCodecs.FLOAT,
                Ground::longLived,
                ByteBufCodecs.VAR_LONG,
                Ground::time, Ground::new);

        public boolean isEmpty() {
            // Negative parts count as nothing, so the ground is empty unless one part is positive.
            return this.shortLived <= 0F && this.longLived <= 0F;
        }

        /** This deposit as it stands at {@code now}: the short-lived half-life and the long-lived half-life both folded in. Pure. */
        public Ground at(final long now) {
            // Nothing is aged when the deposit is empty or the clock has not passed the anchor;
            // the same instance comes back.
            if (this.isEmpty() || now <= this.time)
                return this;
            // A game day is 24000 ticks, so 36000 ticks since the anchor is 1.5 days.
            final double days = (now - this.time) / 24000.0;
            // Each part halves once per its configured half-life in days. 1.5 days against a
            // 0.5-day half-life leaves 1/8.
            final double s = this.shortLived * Math.pow(0.5, days / ArcforgeConfig.FALLOUT_SHORT_HALF_LIFE.getAsDouble());
            final double l = this.longLived * Math.pow(0.5, days / ArcforgeConfig.FALLOUT_LONG_HALF_LIFE.getAsDouble());
            // Below 0.001 in total the deposit snaps to NONE, so chunks stop carrying vanishing
            // amounts; otherwise the anchor moves to now.
            return s + l < 1.0E-3 ? NONE : new Ground((float) s, (float) l, now);
        }

        /** Total activity, short-lived plus long-lived. */
        public double total() {
            return this.shortLived + this.longLived;
        }

        /** {@code amount} more on top, after ageing what was already there to {@code now}; split by the configured long-lived share. */
        Ground plus(final double amount, final long now) {
            // Ageing first lets the old and the new activity share one anchor.
            final Ground was = this.at(now);
            final double l = ArcforgeConfig.FALLOUT_LONG_SHARE.getAsDouble();
            // Example: 10 added with a long-lived share of 0.2 gives +8 short-lived and +2
            // long-lived.
            return new Ground((float) (was.shortLived + amount * (1.0 - l)), (float) (was.longLived + amount * l), now);
        }

        /** The same ground aged to {@code now}, both parts multiplied by {@code factor}. */
        Ground scaled(final double factor, final long now) {
            final Ground was = this.at(now);
            // The spread pass uses this to remove what moved to neighbours.
            return new Ground((float) (was.shortLived * factor), (float) (was.longLived * factor), now);
        }
    }

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
            "arcforge");

    /** How dirty each chunk's ground is. Saved with the chunk only when non-empty, and synced to clients. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Ground>> GROUND = ATTACHMENT_TYPES.register("fallout",
            () -> AttachmentType.builder(() -> Ground.NONE)
                    .serialize(Ground.CODEC.fieldOf("fallout"), ground -> !ground.isEmpty())
                    .sync((holder, player) -> true, Ground.STREAM_CODEC)
                    .build());

    /** Below this total a chunk's ground is treated as clean and reset. */
    public static final double CLEAN = 0.05;

    /** Ticks between passes that age and spread the tracked chunks. */
    private static final int SPREAD_INTERVAL = 1200;
    /** Most dust blocks one deposit places in a single chunk. */
    private static final int MAX_DUST_PER_CHUNK = 96;
    /** Most layers one dust deposit adds to a single block. */
    private static final int MAX_LAYERS_PER_DEPOSIT = 3;

    /** Per level, the chunks whose ground may be non-empty, walked every interval so decay and spread are applied only where they matter. Weak so
     *  an unloaded level is forgotten.
     */
    private static final Map<Level, LongOpenHashSet> CONTAMINATED = new WeakHashMap<>();

    private Fallout() {
    }

    /**
     * Call once with the mod event bus. Attachment types register there, while the chunk, tick and
     * level listeners go on the game bus.
     */
    public static void register(final IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
        NeoForge.EVENT_BUS.addListener(Fallout::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(Fallout::onChunkUnload);
        NeoForge.EVENT_BUS.addListener(Fallout::onLevelTick);
        NeoForge.EVENT_BUS.addListener(Fallout::onLevelUnload);
    }

    /** Off means off everywhere: no ambient dose and no deposits. */
    public static boolean enabled() {
        return ArcforgeConfig.FALLOUT_ENABLED.getAsBoolean();
    }

    /** The aged ground of a chunk ({@link Ground#NONE} for chunks that are not loaded — this never forces a load). */
    public static Ground ground(final ServerLevel level, final ChunkPos pos) {
        // getChunkNow gives null for chunks not fully loaded, which is what keeps this from
        // loading anything.
        final LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x(), pos.z());
        return chunk != null ? chunk.getData(GROUND).at(level.getGameTime()) : Ground.NONE;
    }

    /** The ambient rate at {@code at} from the chunk's ground; a tenth of it when under cover. */
    public static double ambient(final ServerLevel level, final Vec3 at) {
        if (!enabled())
            return 0.0;
        // BlockPos.containing and >> 4 both floor, so x = -1 falls in chunk -1, not 0.
        final BlockPos pos = BlockPos.containing(at);
        final Ground ground = ground(level, new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4));
        if (ground.isEmpty())
            return 0.0;
        // The MOTION_BLOCKING height is one above the top blocking block. The -1 also counts a
        // spot inside that block as open: with the top at y 63 the height is 64, open from y 63.
        final boolean open = pos.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) - 1;
        return ground.total() * (open ? 1.0 : 0.1);
    }

    /** The downwind direction for {@code level} on its current game day: derived from the seed and the day, so it changes once a day and can be
     *  recomputed anywhere.
     */
    public static double wind(final ServerLevel level) {
        final long day = level.getGameTime() / 24000L;
        // The seed and the day fix the random stream, so every call on the same level and day
        // returns the same angle.
        final RandomSource random = RandomSource.create(level.getSeed() * 31L + day * 0x9E3779B97F4A7C15L);
        // Angle in [0, 2π). Cosine gives the x step and sine the z step.
        return random.nextDouble() * Math.PI * 2.0;
    }

    /* *************************************************************************************************************************************
     * Deposits
     * ************************************************************************************************************************************ */

    /** A release to the air: inside a containment it adds to that containment's air activity, out in the open it settles as fallout. */
    public static void release(final ServerLevel level, final Vec3 at, final double amount) {
        if (!enabled() || amount <= 0.0)
            return;
        final Containment containment = Containments.at(level, BlockPos.containing(at));
        if (containment != null)
            containment.activity += airDose(containment, amount);
        else
            settle(level, at, amount);
    }

    /** The air activity {@code amount} adds to a containment: {@code amount * 64 / volume}, with the volume taken as at least 64. */
    public static double airDose(final Containment containment, final double amount) {
        // The volume floor of 64 caps the dose at amount itself. 10 into 640 blocks gives 1.0, and
        // into 32 blocks still 10.
        return amount * 64.0 / Math.max(64, containment.airVolume());
    }

    /** Settle {@code amount} over the chunks within the fallout radius: heavy at the centre, thinning with distance, weighted toward downwind. */
    public static void settle(final ServerLevel level, final Vec3 at, final double amount) {
        final int radius = ArcforgeConfig.FALLOUT_RADIUS.getAsInt();
        final int cx = Mth.floor(at.x) >> 4;
        final int cz = Mth.floor(at.z) >> 4;
        final double wind = wind(level);
        final double wx = Math.cos(wind);
        final double wz = Math.sin(wind);

        final Map<ChunkPos, Double> weights = new HashMap<>();
        double sum = 0.0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                final double d2 = dx * dx + dz * dz;
                // Only chunks inside a circle of the radius take part. Radius 2 keeps (2,0) but
                // not (2,1).
                if (d2 > radius * radius + 0.5)
                    continue;
                final double d = Math.sqrt(d2);
                // Cosine between the offset and the wind, clamped so upwind chunks get 0. The
                // centre counts as fully downwind.
                final double downwind = d > 0 ? Math.max(0.0, (dx * wx + dz * wz) / d) : 1.0;
                // Gaussian falloff, times 1 to 3 for the wind. The max(1.0, ...) keeps the divisor
                // at least 1, so radius 0 does not divide by zero.
                final double weight = Math.exp(-d2 / Math.max(1.0, radius * radius * 0.5)) * (1.0 + 2.0 * downwind);
                weights.put(new ChunkPos(cx + dx, cz + dz), weight);
                sum += weight;
            }
        }
        // Dividing by the sum makes the chunk shares add up to exactly amount, whatever the radius
        // and wind. A negative radius visits no chunk and adds nothing.
        for (final Map.Entry<ChunkPos, Double> e : weights.entrySet())
            add(level, e.getKey(), amount * e.getValue() / sum);
    }

    /** Add {@code amount} to one chunk's ground, track it as contaminated, and, if enabled, let some of it settle as visible dust. */
    public static void add(final ServerLevel level, final ChunkPos pos, final double amount) {
        if (amount <= 0.0)
            return;
        // Unlike ground(), getChunk loads or generates the chunk, so the deposit always lands.
        final LevelChunk chunk = level.getChunk(pos.x(), pos.z());
        final long now = level.getGameTime();
        chunk.setData(GROUND, chunk.getData(GROUND).plus(amount, now));
        // Marked unsaved so the changed attachment is written with the chunk.
        chunk.markUnsaved();
        // Tracking lets the interval pass age and spread this chunk.
        CONTAMINATED.computeIfAbsent(level, l -> new LongOpenHashSet()).add(ChunkPos.pack(pos.x(), pos.z()));
        if (ArcforgeConfig.FALLOUT_BLOCKS.getAsBoolean())
            dust(level, pos, amount);
    }

    /** The visible deposit: about one dust block per 0.7 of {@code amount}, placed on random top blocks of {@code pos}'s chunk. */
    private static void dust(final ServerLevel level, final ChunkPos pos, final double amount) {
        final RandomSource random = level.getRandom();
        // One deposit per 0.7, with the fraction rolled as a chance. 1.75 gives 2.5, so 2 blocks,
        // or 3 half the time.
        final double deposits = amount / 0.7;
        final int count = Math.min(MAX_DUST_PER_CHUNK, (int) deposits + (random.nextDouble() < deposits % 1.0 ? 1 : 0));
        // Layers per block run from 1 up to round(amount / 8), kept within 1 to 3. 20 gives up to
        // 3; anything under 12 gives exactly 1.
        final int heaviest = (int) Math.max(1, Math.min(MAX_LAYERS_PER_DEPOSIT, Math.round(amount / 8.0)));
        for (int i = 0; i < count; i++) {
            final int x = (pos.x() << 4) + random.nextInt(16);
            final int z = (pos.z() << 4) + random.nextInt(16);
            // The NO_LEAVES height ignores leaves, so the spot is the first space above the
            // highest non-leaf blocker.
            final BlockPos top = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            settleDust(level, top, 1 + random.nextInt(heaviest));
        }
    }

    private static void settleDust(final ServerLevel level, BlockPos pos, final int layers) {
        // A column has one pile per block: build up the existing stack instead of planting a second dust block on top.
        final BlockState below = level.getBlockState(pos.below());
        if (below.is(ModBlocks.FALLOUT.get()) && below.getValue(FalloutBlock.LAYERS) < 8)
            pos = pos.below();

        final BlockState there = level.getBlockState(pos);
        if (there.is(ModBlocks.FALLOUT.get())) {
            final int existing = there.getValue(FalloutBlock.LAYERS);
            // A pile already at 8 layers is left as it is, and nothing is placed elsewhere. Layers
            // past 8 are dropped.
            if (existing < 8)
                level.setBlock(pos, there.setValue(FalloutBlock.LAYERS, Math.min(8, existing + layers)), Block.UPDATE_ALL);
            return;
        }
        final BlockState dust = ModBlocks.FALLOUT.get().defaultBlockState().setValue(FalloutBlock.LAYERS, Math.min(8, layers));
        // New dust goes only into air where the block can survive; otherwise this block's share is
        // skipped.
        if (there.isAir() && dust.canSurvive(level, pos))
            level.setBlock(pos, dust, Block.UPDATE_ALL);
    }

    /** Activity leaking out at {@code pos}: inside a containment it adds to that containment's air, outside it goes onto the chunk's ground
     *  (without placing dust).
     */
    public static void seep(final ServerLevel level, final BlockPos pos, final double amount) {
        if (!enabled() || amount <= 0.0)
            return;
        final Containment containment = Containments.at(level, pos);
        if (containment != null)
            containment.activity += airDose(containment, amount);
        else {
            // Like add(), but for one block's chunk and never placing dust; getChunk loads the
            // chunk if needed.
            final LevelChunk chunk = level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
            chunk.setData(GROUND, chunk.getData(GROUND).plus(amount, level.getGameTime()));
            chunk.markUnsaved();
            CONTAMINATED.computeIfAbsent(level, l -> new LongOpenHashSet()).add(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4));
        }
    }

    /* *************************************************************************************************************************************
     * Aging and drift
     * ************************************************************************************************************************************ */

    private static void onLevelTick(final LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level))
            return;
        // Set on every tick of every server level, before the interval gate.
        WasteLog.now = level.getGameTime();
        // Ageing and spread run every SPREAD_INTERVAL ticks, one minute at 20 ticks per second.
        if (level.getGameTime() % SPREAD_INTERVAL != 0)
            return;
        final LongOpenHashSet set = CONTAMINATED.get(level);
        if (set == null || set.isEmpty())
            return;
        final long now = level.getGameTime();
        final double wind = wind(level);
        final double wx = Math.cos(wind);
        final double wz = Math.sin(wind);
        final double rate = ArcforgeConfig.FALLOUT_SPREADS.getAsBoolean() ? ArcforgeConfig.FALLOUT_SPREAD_RATE.getAsDouble() : 0.0;

        final int[][] sides = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
        final double[] share = new double[4];
        double sum = 0.0;
        for (int i = 0; i < 4; i++) {
            // Sides in +x, -x, +z, -z order, weighted 1 to 3 by how far each points downwind. Wind
            // along +x gives 3,1,1,1, so half the spread goes east.
            share[i] = 1.0 + 2.0 * Math.max(0.0, sides[i][0] * wx + sides[i][1] * wz);
            sum += share[i];
        }

        // Iterates a copy because the loop removes chunks and adds neighbours. Neighbours added
        // here are first handled on the next pass.
        for (final long key : set.toLongArray()) {
            final ChunkPos at = ChunkPos.unpack(key);
            final int x = at.x();
            final int z = at.z();
            final LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
            // An unloaded chunk leaves the set. Its attachment stays, and onChunkLoad tracks it
            // again.
            if (chunk == null) {
                set.remove(key);
                continue;
            }
            final Ground ground = chunk.getData(GROUND).at(now);
            // Under CLEAN the ground is wiped, not just aged, and the chunk is no longer tracked.
            if (ground.total() < CLEAN) {
                chunk.setData(GROUND, Ground.NONE);
                chunk.markUnsaved();
                set.remove(key);
                continue;
            }
            if (rate <= 0.0) {
                // Storing the aged value moves the anchor to now.
                chunk.setData(GROUND, ground);
                continue;
            }
            // Example: a total of 10 at rate 0.05 sends 0.5 out, split by the side weights.
            final double spread = ground.total() * rate;
            double moved = 0.0;
            for (int i = 0; i < 4; i++) {
                final LevelChunk side = level.getChunkSource().getChunkNow(x + sides[i][0], z + sides[i][1]);
                if (side == null)
                    continue; // the plume does not pull chunks into memory just to spread onto them
                // The four fractions sum to 1. A side that is not loaded keeps its fraction in the
                // source chunk.
                final double part = spread * share[i] / sum;
                side.setData(GROUND, side.getData(GROUND).plus(part, now));
                side.markUnsaved();
                set.add(ChunkPos.pack(x + sides[i][0], z + sides[i][1]));
                moved += part;
                // Part of what crosses a border may also land as visible dust in the neighbour; the odds scale with the slice.
                if (ArcforgeConfig.FALLOUT_BLOCKS.getAsBoolean() && part >= CLEAN && level.getRandom().nextDouble() < Math.min(1.0, part))
                    dust(level, new ChunkPos(x + sides[i][0], z + sides[i][1]), Math.max(0.7, part));
            }
            // Only what reached a loaded neighbour is taken off, so the total is conserved. With
            // 0.5 moved out of 10, what stays is scaled by 0.95.
            chunk.setData(GROUND, ground.scaled(1.0 - moved / ground.total(), now));
            chunk.markUnsaved();
        }
    }

    /** Loaded chunk with ground → track it (the attachment came back with the chunk from the save). */
    private static void onChunkLoad(final ChunkEvent.Load event) {
        // hasData comes first, so a chunk without fallout is not given a default attachment by
        // getData.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk) || !chunk.hasData(GROUND)
                || chunk.getData(GROUND).isEmpty())
            return;
        CONTAMINATED.computeIfAbsent(level, l -> new LongOpenHashSet()).add(ChunkPos.pack(chunk.getPos().x(), chunk.getPos().z()));
    }

    /** The ground stays in the attachment; dropping the chunk from the set only stops ticking it until it is loaded again. */
    private static void onChunkUnload(final ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level))
            return;
        final LongOpenHashSet set = CONTAMINATED.get(level);
        if (set != null)
            set.remove(ChunkPos.pack(event.getChunk().getPos().x(), event.getChunk().getPos().z()));
    }

    private static void onLevelUnload(final LevelEvent.Unload event) {
        if (event.getLevel() instanceof Level level) {
            // The level's containments are dropped along with its tracked chunks.
            CONTAMINATED.remove(level);
            Containments.forget(level);
        }
    }
}

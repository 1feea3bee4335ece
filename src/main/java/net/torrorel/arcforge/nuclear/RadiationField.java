package net.torrorel.arcforge.nuclear;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.torrorel.arcforge.blockentity.storage.ItemReservoirBlockEntity;
import net.torrorel.arcforge.blockentity.storage.ReservoirBlockEntity;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.item.storage.LeadBoxItem;
import net.torrorel.arcforge.nuclear.safety.Containments;
import net.torrorel.arcforge.nuclear.safety.Contamination;
import net.torrorel.arcforge.nuclear.safety.Fallout;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.registry.ModDataMaps;
import net.torrorel.arcforge.registry.ModItems;

import org.jspecify.annotations.Nullable;

/**
 * Computes radiation dose rates from radioactive blocks, items, fluids, block entities and bodies.
 *
 * <ul>
 * <li>{@link #doseRateAt} is the dose rate at a point, from the loaded chunks around it, dropped
 * items, other players, fallout and containment air.</li>
 *
 * <li>{@link #doseRate} is the dose rate a body takes right now, including what it carries.</li>
 * </ul>
 *
 * <p>The sources found in each chunk are cached per level for {@code RADIATION_CACHE_TICKS}.
 */
public final class RadiationField {

    /** One thing that radiates: where it is, how much, and what owns it. **/
    public record Source(double x, double y, double z, double rate, @Nullable Object owner) {
    }

    /**
     * When a chunk was scanned, by game time, and the sources the scan found.
     */
    private record Cached(long time, List<Source> sources) {
    }

    /**
     * Weak keys let a level that is no longer referenced drop out; the inner map is keyed by
     * packed chunk position.
     */
    private static final Map<ServerLevel, Map<Long, Cached>> CACHE = new WeakHashMap<>();

    /**
     * Floor on squared distance, so a source at the point stays finite: a rate of 4 at distance 0
     * gives 4 / 0.25 = 16.
     */
    private static final double MIN_DISTANCE_SQR = 0.25;
    /** Below this fraction a ray counts as fully blocked and the walk stops. */
    private static final double OPAQUE = 1.0e-4;
    /** How deep nested containers are counted. */
    private static final int MAX_DEPTH = 3;

    private RadiationField() {
    }

    /** mSv/h from a block state's data map entry, or {@code 0}. */
    public static double rate(BlockState state) {
        var radioactivity = BuiltInRegistries.BLOCK.wrapAsHolder(state.getBlock())
            .getData(ModDataMaps.RADIOACTIVE_BLOCKS);
        return radioactivity == null ? 0 : radioactivity.doseRate();
    }

    /**
     * Used as the palette test in scan, so it must agree with rate(BlockState).
     */
    private static boolean isRadioactive(BlockState state) {
        return rate(state) > 0;
    }

    public static double rate(ItemStack stack) {
        return rate(stack, 0);
    }

    /**
     * Depth 0 is the stack itself; each container level adds one.
     */
    private static double rate(ItemStack stack, int depth) {
        // A lead box counts nothing, and its contents are never read.
        if (stack.isEmpty() || stack.getItem() instanceof LeadBoxItem) {
            return 0;
        }

        var radioactivity = BuiltInRegistries.ITEM.wrapAsHolder(stack.getItem())
            .getData(ModDataMaps.RADIOACTIVE_ITEMS);
        // Data map rates are per item: 0.5 mSv/h on a stack of 16 gives 8.
        double rate = radioactivity == null ? 0 : (double) radioactivity.doseRate() * stack.getCount();

        var rod = stack.get(ModDataComponents.FUEL_ROD.get());
        if (rod != null) {
            rate += rod.doseRate() * stack.getCount();
        }

        // Waste and contamination are per item as well.
        rate += (WasteLog.doseRate(stack) + Contamination.of(stack)) * stack.getCount();

        // At the cap the stack's own rate still counts; only what it holds is dropped.
        if (depth >= MAX_DEPTH) {
            return rate;
        }

        var items = stack.get(DataComponents.CONTAINER);
        if (items != null) {
            // A dry cask shields what it holds.
            double transmission = stack.is(ModItems.DRY_CASK.get()) ? ArcforgeConfig.DRY_CASK_TRANSMISSION.getAsDouble() : 1;
            for (ItemStack held : (Iterable<ItemStack>) items.nonEmptyItemCopyStream()::iterator) {
                rate += rate(held, depth + 1) * transmission;
            }
        }

        // A bundle counts everything in it, unshielded.
        var bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            for (ItemStack held : (Iterable<ItemStack>) bundle.itemCopies()::iterator) {
                rate += rate(held, depth + 1);
            }
        }

        var fluid = stack.get(ModDataComponents.FLUID_CONTENTS.get());
        if (fluid != null) {
            // Counted like any held fluid, scaled by its amount.
            rate += rate(fluid.copy());
        }

        return rate;
    }

    /**
     * mSv/h held in a piece of fluid.
     *
     * <p>The fluid's rate is per bucket and is scaled by the amount actually held.
     */
    public static double rate(FluidStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }

        // 2 mSv/h per bucket with 250 mB held gives 2 × 250 / 1000 = 0.5.
        double rate = rate(stack.getFluid());
        if (rate <= 0) {
            return 0;
        }

        // An assayed batch is scaled relative to the fluid's default assay.
        int assay = Enrichment.assay(stack);
        // A non-positive assay leaves the base rate as it is; an assay equal to the default gives
        // a factor of 1.
        if (assay > 0) {
            rate *= Enrichment.activityFactor(assay) / Enrichment.activityFactor(Enrichment.defaultAssay(stack.getFluid()));
        }

        // mSv/h per bucket over milli-buckets held.
        return rate * stack.getAmount() / 1_000.0;
    }

    /** mSv/h in {@code RADIOACTIVE_FLUIDS}, or {@code 0}. */
    public static double rate(Fluid fluid) {
        var radioactivity = BuiltInRegistries.FLUID.wrapAsHolder(fluid)
            .getData(ModDataMaps.RADIOACTIVE_FLUIDS);
        return radioactivity == null ? 0 : radioactivity.doseRate();
    }

    /**
     * mSv/h held on a body: a player's whole inventory and skin contamination, or any other
     * entity's equipment.
     */
    public static double carried(LivingEntity entity) {
        double rate = 0;
        // Players count every inventory slot; other entities only what sits in their equipment
        // slots.
        if (entity instanceof Player player) {
            var inventory = player.getInventory();
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                rate += rate(inventory.getItem(i));
            }

            // Skin contamination counts as carried.
            rate += Contamination.skin(player);
        } else {
            for (var slot : EquipmentSlot.values()) {
                rate += rate(entity.getItemBySlot(slot));
            }
        }

        return rate;
    }

    /** What fraction of gamma survives passing through one block, by its {@code RADIATION_SHIELDING}. */
    public static double transmission(BlockGetter level, BlockPos pos) {
        var state = level.getBlockState(pos);
        // Air passes everything without a data map lookup.
        if (state.isAir()) {
            return 1;
        }

        // The block's own entry wins over that of any fluid in it.
        var shielding = shielding(state.getBlock());
        if (shielding != null) {
            return shielding.transmission();
        }

        // A fluid-filled block without its own entry takes the entry of the fluid's block.
        if (!state.getFluidState().isEmpty()) {
            shielding = shielding(state.getFluidState()
                .createLegacyBlock()
                .getBlock());

            if (shielding != null) {
                return shielding.transmission();
            }
        }

        // Solid blocks without an entry take the configured default; everything else lets all of
        // it through.
        return state.isSolid() ? ArcforgeConfig.RADIATION_DEFAULT_SHIELDING.getAsDouble() : 1;
    }

    /** The {@code RADIATION_SHIELDING} a block carries, or {@code null}. */
    public static @Nullable RadiationShielding shielding(Block block) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(block)
            .getData(ModDataMaps.RADIATION_SHIELDING);
    }

    /** What fraction of gamma survives the whole of a line between two points, by the blocks between them. */
    public static double shielding(BlockGetter level, Vec3 source, Vec3 at) {
        // Grid walk from cell to cell along the line, multiplying the transmission of each block
        // it enters.
        int x = floor(source.x);
        int y = floor(source.y);
        int z = floor(source.z);

        int endX = floor(at.x);
        int endY = floor(at.y);
        int endZ = floor(at.z);

        double deltaX = at.x - source.x;
        double deltaY = at.y - source.y;
        double deltaZ = at.z - source.z;

        int stepX = (int) Math.signum(deltaX);
        int stepY = (int) Math.signum(deltaY);
        int stepZ = (int) Math.signum(deltaZ);

        // Fraction of the line's length needed to cross one whole block on that axis; an axis with
        // no motion never steps.
        double tDeltaX = stepX != 0 ? Math.abs(1 / deltaX) : Double.POSITIVE_INFINITY;
        double tDeltaY = stepY != 0 ? Math.abs(1 / deltaY) : Double.POSITIVE_INFINITY;
        double tDeltaZ = stepZ != 0 ? Math.abs(1 / deltaZ) : Double.POSITIVE_INFINITY;

        // Fraction of the line at which it first leaves the starting cell on that axis.
        double tMaxX = stepX != 0 ? ((stepX > 0 ? x + 1 - source.x : source.x - x) * tDeltaX) : Double.POSITIVE_INFINITY;
        double tMaxY = stepY != 0 ? ((stepY > 0 ? y + 1 - source.y : source.y - y) * tDeltaY) : Double.POSITIVE_INFINITY;
        double tMaxZ = stepZ != 0 ? ((stepZ > 0 ? z + 1 - source.z : source.z - z) * tDeltaZ) : Double.POSITIVE_INFINITY;

        double transmission = 1;
        var pos = new BlockPos.MutableBlockPos();

        // A line never crosses more blocks than its span; the bound guards against float drift.
        int limit = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z);
        for (int steps = 0; steps < limit; steps++) {
            // Each step moves one axis only, so a corner crossing takes several steps, which the
            // Manhattan limit allows for.
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }

            // Neither the start cell nor the end cell shields: the block a source sits in does not
            // dim it.
            if (x == endX && y == endY && z == endZ) {
                break;
            }

            transmission *= transmission(level, pos.set(x, y, z));
            // Once under OPAQUE the rest of the walk cannot matter, so 0 is returned.
            if (transmission < OPAQUE) {
                return 0;
            }
        }

        return transmission;
    }

    /**
     * A cast truncates toward zero; floor keeps -0.5 in cell -1.
     */
    private static int floor(double value) {
        return (int) Math.floor(value);
    }

    /** The dose rate this body receives right now, mSv/h. */
    public static double doseRate(ServerLevel level, LivingEntity entity) {
        // Measured at the middle of the body, not the feet.
        var at = entity.position()
            .add(0, entity.getBbHeight() * 0.5, 0);

        // The suit only shields radiation from outside; what is carried is counted at a fixed distance.
        double outside = doseRateAt(level, at, entity) * HazmatSuit.transmission(entity);
        // Distance 1 counts the carried rate whole; anything under 0.5 is held at the 0.25 floor.
        double distance = ArcforgeConfig.RADIATION_INVENTORY_DISTANCE.getAsDouble();

        // The suit's transmission is never applied to what is carried.
        return outside + carried(entity) / Math.max(MIN_DISTANCE_SQR, distance * distance);
    }

    /**
     * The dose rate at a point, mSv/h: nearby sources, fallout and containment air. The given
     * entity, if any, is not counted as a source.
     */
    public static double doseRateAt(ServerLevel level, Vec3 at, @Nullable LivingEntity self) {
        // The entity's own dropped items still count; only its body is left out.
        double rate = sourcesAt(level, at, self);
        rate += Fallout.ambient(level, at);
        rate += Containments.airDose(level, BlockPos.containing(at));

        return rate;
    }

    private static double sourcesAt(ServerLevel level, Vec3 at, @Nullable LivingEntity self) {
        int radius = ArcforgeConfig.RADIATION_RADIUS.getAsInt();
        // Widened before multiplying, so a large radius cannot overflow an int.
        double radiusSqr = (double) radius * radius;

        List<Source> found = new ArrayList<>();

        // Owners are compared by identity, so one owner seen from several chunks counts once.
        var owners = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

        // Loaded chunks within the radius.
        int minChunkX = floor(at.x - radius) >> 4;
        // Shifting by 4 turns a block coordinate into its chunk coordinate.
        int maxChunkX = floor(at.x + radius) >> 4;
        int minChunkZ = floor(at.z - radius) >> 4;
        int maxChunkZ = floor(at.z + radius) >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // Unloaded chunks are skipped, never loaded.
                var chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
                if (chunk == null) {
                    continue;
                }

                for (var source : sources(level, chunk)) {
                    // The chunk loop covers a square; this trims it to the sphere.
                    if (distanceSqr(at, source) > radiusSqr) {
                        continue;
                    }

                    // Sources without an owner are never merged. The owner may be a shared item
                    // handler, so block entities exposing the same handler count once.
                    if (source.owner() == null || owners.add(source.owner())) {
                        found.add(source);
                    }
                }
            }
        }

        // Bodies: dropped stacks and every other player.
        var box = new AABB(at, at).inflate(radius);
        for (var item : level.getEntitiesOfClass(ItemEntity.class, box)) {
            double rate = rate(item.getItem());
            if (rate > 0) {
                found.add(new Source(item.getX(), item.getY() + 0.125, item.getZ(), rate, null));
            }
        }

        for (var player : level.players()) {
            // Skipping self keeps a body's carried rate from counting twice, since doseRate adds
            // it separately.
            if (player == self || player.distanceToSqr(at) > radiusSqr || player.isSpectator()) {
                continue;
            }

            double rate = carried(player);
            if (rate > 0) {
                // Placed at mid-body, where doseRate measures.
                found.add(new Source(player.getX(), player.getY() + player.getBbHeight() * 0.5, player.getZ(), rate, null));
            }
        }

        // Nothing found means no sorting and no ray walks.
        if (found.isEmpty()) {
            return 0;
        }

        // Over the cap, keep the strongest sources at this point.
        int most = ArcforgeConfig.RADIATION_MAX_SOURCES.getAsInt();
        if (found.size() > most) {
            // Strongest first by unshielded rate, so the cap ignores walls.
            found.sort((p, q) -> Double.compare(unshielded(at, q), unshielded(at, p)));
            found = found.subList(0, most);
        }

        double rate = 0;
        for (var source : found) {
            double unshielded = unshielded(at, source);
            // A zero-rate source would not change the sum, so its ray walk is skipped.
            if (unshielded <= 0) {
                continue;
            }

            // One ray walk per kept source, from the point toward the source.
            rate += unshielded * shielding(level, at, new Vec3(source.x(), source.y(), source.z()));
        }

        return rate;
    }

    private static double distanceSqr(Vec3 at, Source source) {
        double x = source.x() - at.x;
        double y = source.y() - at.y;
        double z = source.z() - at.z;

        return x * x + y * y + z * z;
    }

    /** What a source delivers at a point, before anything stands in the way. */
    private static double unshielded(Vec3 at, Source source) {
        // A rate of 10 at 2 blocks gives 10 / 4 = 2.5.
        return source.rate() / Math.max(MIN_DISTANCE_SQR, distanceSqr(at, source));
    }

    /**
     * The radiation sources in a chunk, rescanned once the cached scan is
     * {@code RADIATION_CACHE_TICKS} old.
     */
    public static List<Source> sources(ServerLevel level, LevelChunk chunk) {
        var levelCache = CACHE.computeIfAbsent(level, lvl -> new HashMap<>());
        long chunkKey = ChunkPos.pack(chunk.getPos()
            .x(), chunk.getPos()
                .z());
        long now = level.getGameTime();

        var cached = levelCache.get(chunkKey);
        // A cached scan is dropped once it is old enough or the game time has gone backwards. A
        // cache setting of 0 rescans on every call.
        if (cached == null || now - cached.time() >= ArcforgeConfig.RADIATION_CACHE_TICKS.getAsInt() || now < cached.time()) {
            cached = new Cached(now, scan(level, chunk));
            levelCache.put(chunkKey, cached);
        }

        // The list is immutable, so every caller can share it.
        return cached.sources();
    }

    /** Throw away everything known about a chunk. */
    public static void forget(ServerLevel level, ChunkPos pos) {
        var levelCache = CACHE.get(level);
        if (levelCache != null) {
            // The next call to sources rescans this chunk.
            levelCache.remove(ChunkPos.pack(pos.x(), pos.z()));
        }
    }

    /** Throw away everything known about a level. */
    public static void forget(ServerLevel level) {
        CACHE.remove(level);
    }

    private static List<Source> scan(ServerLevel level, LevelChunk chunk) {
        var found = new ArrayList<Source>();

        int baseX = chunk.getPos()
            .x() << 4;
        int baseZ = chunk.getPos()
            .z() << 4;

        // Section by section, skipping sections whose palette holds nothing radioactive.
        var sections = chunk.getSections();
        for (int index = 0; index < sections.length; index++) {
            var section = sections[index];
            // Palette entries can outlive their blocks, so a section that passes here is still
            // checked block by block.
            if (section == null || section.hasOnlyAir() || !section.maybeHas(RadiationField::isRadioactive)) {
                continue;
            }

            // Section index 2 starts 32 blocks above the chunk's minimum Y.
            int baseY = chunk.getMinY() + (index << 4);

            // Four values per 4x4x4 region: the total rate and rate-weighted position sums, so each
            // region's source sits at its weighted centre.
            double[] cells = new double[16 * 16];

            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        var state = section.getBlockState(x, y, z);

                        double rate = rate(state);
                        if (rate <= 0) {
                            continue;
                        }

                        // Block (5, 9, 14) is in region (1, 2, 3) and starts at index (2 × 16 + 3
                        // × 4 + 1) × 4 = 180.
                        int cell = ((y >> 2) * 16 + (z >> 2) * 4 + (x >> 2)) * 4;
                        cells[cell] += rate;
                        // Block centres are used: rates 1 at x = 0 and 3 at x = 2 give x = (0.5 +
                        // 7.5) / 4 = 2.0.
                        cells[cell + 1] += rate * (x + 0.5);
                        cells[cell + 2] += rate * (y + 0.5);
                        cells[cell + 3] += rate * (z + 0.5);
                    }
                }
            }

            for (int cell = 0; cell < cells.length; cell += 4) {
                double rate = cells[cell];
                if (rate <= 0) {
                    continue;
                }

                // Cell sums are relative to the section, so the base corner is added back.
                found.add(new Source(
                    baseX + cells[cell + 1] / rate,
                    baseY + cells[cell + 2] / rate,
                    baseZ + cells[cell + 3] / rate,
                    rate, null));
            }
        }

        // Block entities hold material the block states do not show.
        for (var blockEntity : chunk.getBlockEntities()
            .values()) {
            var source = source(level, blockEntity);
            if (source != null) {
                found.add(source);
            }
        }

        return List.copyOf(found);
    }

    /**
     * The radiation a block entity represents, positioned and owned, or {@code null}.
     *
     * <p>A {@code RadiationSource} answers for itself. Anything else is read as material: a
     * {@code Container} by its slots, otherwise its item capability, plus its fluid capability.
     */
    private static @Nullable Source source(ServerLevel level, BlockEntity blockEntity) {
        var pos = blockEntity.getBlockPos();

        // A RadiationSource is taken as it reports; neither its contents nor share() apply.
        if (blockEntity instanceof RadiationSource own) {
            double rate = own.radiationRate();
            var at = own.radiationCentre();

            return rate > 0 ? new Source(at.x, at.y, at.z, rate, blockEntity) : null;
        }

        double rate = 0;
        // Container slots keep the block entity as owner; an item handler becomes the owner
        // itself.
        Object owner = blockEntity;

        if (blockEntity instanceof Container container) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                rate += rate(container.getItem(i));
            }
        } else {
            // Read only when the block entity is not a Container. Fluids are read in either case.
            var items = level.getCapability(Capabilities.Item.BLOCK, pos, null);
            if (items != null) {
                owner = items;

                for (int i = 0; i < items.size(); i++) {
                    var resource = items.getResource(i);
                    long amount = items.getAmountAsLong(i);

                    if (resource.isEmpty() || amount <= 0) {
                        continue;
                    }

                    // Amounts past Integer.MAX_VALUE are clamped to fit a stack.
                    rate += rate(resource.toStack((int) Math.min(Integer.MAX_VALUE, amount)));
                }
            }
        }

        var fluids = level.getCapability(Capabilities.Fluid.BLOCK, pos, null);
        if (fluids != null) {
            for (int i = 0; i < fluids.size(); i++) {
                var resource = fluids.getResource(i);
                long amount = fluids.getAmountAsLong(i);

                if (resource.isEmpty() || amount <= 0) {
                    continue;
                }

                rate += rate(resource.toStack((int) Math.min(Integer.MAX_VALUE, amount)));
            }
        }

        // Applies to items and fluids together.
        rate *= share(blockEntity);
        return rate > 0 ? new Source(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, rate, owner) : null;
    }

    /**
     * The fraction of the contents this block entity counts for itself.
     *
     * <p>Every reservoir in a group exposes the group's shared contents, so each one counts only its
     * share of them. Anything else counts whole.
     */
    private static double share(BlockEntity blockEntity) {
        if (blockEntity instanceof ReservoirBlockEntity reservoir) {
            // An empty group counts as 1, so there is no division by zero. Four members count a
            // quarter each.
            return 1.0 / Math.max(1, reservoir.getGroup()
                .size());
        }

        if (blockEntity instanceof ItemReservoirBlockEntity itemReservoir) {
            return 1.0 / Math.max(1, itemReservoir.getStore()
                .members()
                .size());
        }

        return 1;
    }
}

/*
 * Runs a heated distillation column whose shape DistillationStructure finds. On request or every
 * 40 ticks, checkNow looks the column up, switches formed state and resets the batch. While
 * formed, each tick draws feed up to feedRate into a 1000 mB batch, paying heat per mB and, when
 * enough steam is present, stripping with steam. Once a full batch is pending, emit asks the
 * recipe for the cuts for the column's height and strip fraction and inserts them into the
 * per-product tanks only if all of them fit. Product tanks are pushed out through their named
 * ports or plain OUTPUT, and changes clients render trigger block update packets carrying the
 * saved data.
 */
package net.torrorel.arcforge.blockentity.multiblock;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.heat.HeatBuffer;
import net.torrorel.arcforge.heat.HeatHandler;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.DistillationStructure;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockEffects;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.recipe.MachineRecipes;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.steam.SteamGrade;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/**
 * The Distillation Array: a heated column that splits crude into its cuts, batch by bucket, by
 * the distilling recipe for its height. Steam on a STEAM port strips the feed.
 */
public class DistillationArrayBlockEntity extends MachineBlockEntity implements MultiblockController {
    /** The cuts a column gives, lightest first; sour crude gives the sour form where there is one. */
    public enum Product {
        /**
         * Each cut names the face mode its tank is pushed through.
         */
        REFINERY_GAS(SideMode.REFINERY_GAS),
        NAPHTHA(SideMode.NAPHTHA),
        KEROSENE(SideMode.KEROSENE),
        DIESEL(SideMode.DIESEL),
        LIGHT_OIL(SideMode.LIGHT_OIL),
        /**
         * Heavy oil and bitumen have no named port and leave through plain OUTPUT faces.
         */
        HEAVY_OIL(SideMode.OUTPUT),
        BITUMEN(SideMode.OUTPUT);

        private final SideMode port;

        Product(SideMode port) {
            this.port = port;
        }

        public boolean isGas() {
            return this == REFINERY_GAS;
        }

        /** The plain fluid of this cut. */
        public Fluid fluid() {
            return switch (this) {
                case REFINERY_GAS -> ModFluids.REFINERY_GAS.get();
                case NAPHTHA -> ModFluids.NAPHTHA.get();
                case KEROSENE -> ModFluids.KEROSENE.get();
                case DIESEL -> ModFluids.DIESEL.get();
                case LIGHT_OIL -> ModFluids.LIGHT_OIL.get();
                case HEAVY_OIL -> ModFluids.HEAVY_OIL.get();
                case BITUMEN -> ModFluids.BITUMEN.get();
            };
        }

        /** Whether this cut's tank takes {@code fluid}: the plain fluid or its sour form. */
        public boolean holds(Fluid fluid) {
            // Since && binds tighter than ||, this reads as the plain fluid, or sour kerosene for
            // KEROSENE, or sour diesel for DIESEL.
            return fluid == fluid() || this == KEROSENE && fluid == ModFluids.SOUR_KEROSENE.get()
                    || this == DIESEL && fluid == ModFluids.SOUR_DIESEL.get();
        }

        /**
         * Returns the first cut in declaration order whose tank holds the fluid, or null for
         * fluids no tank takes, which emit skips.
         */
        static @Nullable Product of(Fluid fluid) {
            for (Product product : values()) {
                if (product.holds(fluid)) return product;
            }
            return null;
        }
    }

    private static final int STRUCTURE_CHECK_INTERVAL = 40;
    private static final int REDSTONE_CHECK_INTERVAL = 10;
    private static final List<SideMode> SIDE_MODES = List.of(SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT,
            SideMode.HEAT, SideMode.STEAM, SideMode.REFINERY_GAS, SideMode.NAPHTHA, SideMode.KEROSENE,
            SideMode.DIESEL, SideMode.LIGHT_OIL);
    /** Feed distilled per batch; the recipe's cuts are per bucket. */
    private static final int BATCH = 1000;
    /**
     * Capacity of the feed tank and of each product tank. The steam tank gets half, 8000 mB.
     */
    private static final int TANK = 16_000;
    private static final int HEAT_CAPACITY = 200_000;
    private static final int MAX_TEMPERATURE = 600;
    /**
     * Below this temperature the column reports TOO_COLD and takes no feed.
     */
    private static final int MIN_TEMPERATURE = 350;
    /**
     * Rate limit passed to the heat buffer's input handler.
     */
    private static final int HEAT_RATE = 4_000;
    /**
     * Base heat per mB of feed before Heat Upgrades, see heatPerMb.
     */
    private static final int HEAT_PER_MB = 4;
    /** Steam used to strip each mB of feed, in tenths of a mB. */
    private static final int STEAM_TENTHS_PER_MB = 1;
    /**
     * Used only for the snapping threshold in easeFill, FILL_STEP / 10 = 0.005.
     */
    private static final float FILL_STEP = 0.05F;

    /**
     * Accepts only fluids with a distilling recipe, or any fluid while there is no level.
     */
    private final FilteredFluidTank feed = new FilteredFluidTank(TANK,
            resource -> level == null || MachineRecipes.distilling(level, resource).isPresent(), this::setChanged);
    /**
     * Accepts only fluids SteamGrade recognises.
     */
    private final FilteredFluidTank steam = new FilteredFluidTank(TANK / 2, resource -> SteamGrade.of(resource) != null,
            this::setChanged);
    private final Map<Product, FilteredFluidTank> products = new EnumMap<>(Product.class);
    private final HeatBuffer heat = new HeatBuffer(HEAT_CAPACITY, MAX_TEMPERATURE, this::setChanged);
    private final HeatHandler heatInput = heat.input(HEAT_RATE);
    /**
     * The feed and steam handlers allow insertion only, never extraction.
     */
    private final ResourceHandler<FluidResource> feedInput = new AutomationResourceHandler<>(feed, slot -> true, slot -> false);
    private final ResourceHandler<FluidResource> steamInput = new AutomationResourceHandler<>(steam, slot -> true, slot -> false);
    private final ResourceHandler<FluidResource> allOutputs;
    /**
     * One-element arrays per cut, used as mutable eased fill values for display.
     */
    private final Map<Product, float[]> shownFill = new EnumMap<>(Product.class);

    /**
     * Null while unformed; every formed-only path tests this.
     */
    private DistillationStructure.@Nullable Column column;
    private boolean checkRequested = true;
    private boolean powered;
    /**
     * Whether this tick's feed was stripped with steam. It is synced to clients when it changes.
     */
    private boolean stripping;
    /**
     * mB of feed taken into the current batch, up to BATCH. It stays at BATCH while the cuts do
     * not fit.
     */
    private int pending;
    /**
     * Tenths of a mB of steam owed but not yet drawn, carried between ticks, 0 to 9.
     */
    private int steamTenths;
    /**
     * Bit mask of the cuts in the last emitted batch.
     */
    private int makes;
    /** How far the batch waiting in {@code pending} was stripped, 0 to 1. */
    private float batchStrip;
    private final MultiblockPorts.Defaults portDefaults = new MultiblockPorts.Defaults(this);

    @SuppressWarnings("unchecked")
    public DistillationArrayBlockEntity(BlockPos pos, BlockState state) {
        // No item slots and an item filter that rejects everything, with every side defaulting to
        // NONE.
        super(ModBlockEntityTypes.DISTILLATION_ARRAY.get(), pos, state, 0, (slot, resource) -> false,
                Set.of(UpgradeType.SPEED, UpgradeType.HEAT),
                new SideConfig(SideMode.NONE, SideMode.NONE, SideMode.NONE, SideMode.NONE, SideMode.NONE, SideMode.NONE),
                SIDE_MODES);
        // One tank per cut, each accepting only its own fluids, and each wrapped as extract-only
        // for the combined OUTPUT handler.
        List<ResourceHandler<FluidResource>> outputs = new ArrayList<>();
        for (Product product : Product.values()) {
            FilteredFluidTank tank = new FilteredFluidTank(TANK, resource -> product.holds(resource.getFluid()), this::setChanged);
            products.put(product, tank);
            outputs.add(new AutomationResourceHandler<>(tank, slot -> false, slot -> true));
        }
        allOutputs = new CombinedResourceHandler<>(outputs.toArray(ResourceHandler[]::new));
    }

    // ---- structure ----------------------------------------------------------------------------

    @Override
    public void onLoad() {
        super.onLoad();
        // Registers with DistillationStructure while loaded, and setRemoved unregisters before the
        // base removal runs.
        DistillationStructure.register(this);
    }

    @Override
    public void setRemoved() {
        DistillationStructure.unregister(this);
        super.setRemoved();
    }

    public void requestCheck() {
        checkRequested = true;
    }

    public void checkNow() {
        // Structure state is changed only on the server.
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        checkRequested = false;
        // Passes the current column so the search can take it into account.
        DistillationStructure.Column found = DistillationStructure.find(server, worldPosition, column);
        if (Objects.equals(found, column)) {
            return;
        }
        // The old column's blocks are unformed before the new ones are formed.
        if (column != null) {
            DistillationStructure.setFormed(server, column, null, false);
        }
        column = found;
        // Any change of column restarts the batch from empty with no strip.
        pending = 0;
        batchStrip = 0F;
        if (found != null) {
            DistillationStructure.setFormed(server, found, null, true);
            MultiblockEffects.formed(server, found.min(), found.max());
            ArcforgeAdvancements.formed(server, this, null);
        }
        setLit(false);
        setChanged();
        // Clients receive the new column for rendering.
        sync();
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level instanceof ServerLevel server && column != null) {
            // Passes the removed position to DistillationStructure while unforming and drops the
            // column immediately.
            DistillationStructure.setFormed(server, column, pos, false);
            column = null;
        }
    }

    public DistillationStructure.@Nullable Column getColumn() {
        return column;
    }

    public int getWidth() {
        return column != null ? column.width() : 0;
    }

    public int getHeight() {
        return column != null ? column.height() : 0;
    }

    @Override
    public boolean isFormed() {
        return column != null;
    }

    @Override
    public Direction getStructureFacing() {
        return getFacing();
    }

    @Override
    public BlockPos getMinCorner() {
        return column != null ? column.min() : worldPosition;
    }

    @Override
    public BlockPos getMaxCorner() {
        return column != null ? column.max() : worldPosition;
    }

    // ---- work ---------------------------------------------------------------------------------

    /** Feed taken per tick: the configured rate for a 2×2×4 column, scaled by volume and Speed Upgrades. */
    public int feedRate() {
        if (column == null) {
            return 0;
        }
        // Volume relative to a 2×2×4 column of 16 blocks. A 3×3×6 column gives 54 / 16 = 3.375, so
        // a configured rate of 10 at speed 1 rounds 33.75 to 34 mB per tick, never less than 1.
        double volume = column.width() * column.width() * column.height() / 16.0;
        return Math.max(1, (int) Math.round(ArcforgeConfig.DISTILLATION_FEED_RATE.getAsInt() * volume * speedMultiplier()));
    }

    /** Heat per mB of feed: each Heat Upgrade takes a tenth off, down to a fifth. */
    private int heatPerMb() {
        // 4 × max(0.2, 1 − 0.1u): no upgrades cost 4, three cost round(2.8) = 3, five cost 2, and
        // eight or more cost round(0.8) = 1.
        return Math.max(1, (int) Math.round(HEAT_PER_MB * Math.max(0.2, 1.0 - 0.1 * upgrades(UpgradeType.HEAT))));
    }

    public void serverTick(ServerLevel level) {
        if (checkRequested || level.getGameTime() % STRUCTURE_CHECK_INTERVAL == 0) {
            checkNow();
        }
        if (column == null) {
            // Set every tick while unformed, so the screen reflects it immediately.
            status = MachineStatus.NOT_FORMED;
            return;
        }
        portDefaults.tick(level, this);
        // Any block of the column receiving a signal powers the array, sampled every 10 ticks.
        if (level.getGameTime() % REDSTONE_CHECK_INTERVAL == 0) {
            powered = false;
            for (BlockPos pos : column.positions()) {
                if (level.hasNeighborSignal(pos)) {
                    powered = true;
                    break;
                }
            }
        }
        // Remembered so a change in stripping can trigger a sync below.
        boolean wasStripping = stripping;
        stripping = false;
        var recipe = MachineRecipes.distilling(level, feed.getResource(0));
        // Checks in order: stopped, feed without a recipe, too cold, full output.
        if (!controlState.isEnabled() || !redstoneMode.canRun(powered)) {
            status = stoppedStatus();
        } else if (recipe.isEmpty()) {
            status = MachineStatus.NO_FEED;
        } else if (heat.getTemperature() < MIN_TEMPERATURE) {
            status = MachineStatus.TOO_COLD;
        } else if (pending >= BATCH && !emit(recipe.get().value().outputs(column.height(), batchStrip))) {
            status = MachineStatus.OUTPUT_FULL;
        } else {
            // Limited by rate, feed on hand and room in the batch: with rate 34 and pending 980, n
            // = 20.
            int n = Math.min(Math.min(feedRate(), feed.getAmount()), BATCH - pending);
            // Then by stored heat: with 30 stored at 4 per mB, n = 7.
            n = Math.min(n, heat.getStored() / heatPerMb());
            if (n > 0) {
                // The carry makes up whole mB. A carry of 7 with n = 34 gives 41 tenths, so 4 mB
                // are drawn and the carry becomes 1.
                int steamNeeded = (steamTenths + n * STEAM_TENTHS_PER_MB) / 10;
                // Feed is still taken without enough steam; it just goes unstripped and the carry
                // is left unchanged.
                stripping = steam.getAmount() >= steamNeeded;
                // Feed and steam are drawn in one transaction and commit together.
                try (Transaction tx = Transaction.openRoot()) {
                    feed.extract(0, feed.getResource(0), n, tx);
                    // A need of 0 (carry 3, n = 5 gives 8 tenths) strips without drawing, and the
                    // tenths keep accumulating.
                    if (stripping && steamNeeded > 0) {
                        steam.extract(0, steam.getResource(0), steamNeeded, tx);
                    }
                    tx.commit();
                }
                steamTenths = stripping ? (steamTenths + n * STEAM_TENTHS_PER_MB) % 10 : steamTenths;
                heat.remove(n * heatPerMb());
                pending += n;
                if (stripping) {
                    // Stripped mB add their share of a batch, so a batch fed entirely with steam
                    // reaches 1.
                    batchStrip += (float) n / BATCH;
                }
                setChanged();
            }
            if (pending >= BATCH) {
                // Clamped to 1 before the recipe reads it. If this emit fails, pending stays full
                // and the next tick reports OUTPUT_FULL.
                batchStrip = Math.min(1.0F, batchStrip);
                emit(recipe.get().value().outputs(column.height(), batchStrip));
            }
            // Any tick that takes no feed reports NO_HEAT.
            status = n > 0 ? MachineStatus.SEPARATING : MachineStatus.NO_HEAT;
        }
        setLit(status == MachineStatus.SEPARATING);
        if (stripping != wasStripping) {
            sync();
        }
        // pushOutputs serves plain OUTPUT faces. The loop pushes each cut with a named port
        // through that port and skips the two cuts whose port is OUTPUT.
        if (level.getGameTime() % ArcforgeConfig.MULTIBLOCK_PUSH_INTERVAL.getAsInt() == 0) {
            MultiblockAutomation.pushOutputs(level, this, true, TANK);
            for (Product product : Product.values()) {
                if (product.port != SideMode.OUTPUT) {
                    MultiblockAutomation.pushFluids(level, this, Set.of(product.port), TANK);
                }
            }
        }
    }

    /** Puts one batch's cuts into their tanks if all of them fit; whether it did. */
    private boolean emit(Map<Fluid, Integer> cuts) {
        // First pass only checks room: a tank fits if it is empty or already holds that exact
        // fluid, so plain and sour kerosene never share a tank. Any misfit rejects the whole
        // batch.
        for (Map.Entry<Fluid, Integer> cut : cuts.entrySet()) {
            Product product = Product.of(cut.getKey());
            if (product == null) {
                continue;
            }
            FilteredFluidTank tank = products.get(product);
            boolean fits = tank.getAmount() == 0 || tank.getResource(0).is(cut.getKey());
            if (!fits || tank.getSpace() < cut.getValue()) {
                return false;
            }
        }
        // Bits go by Product ordinal for cuts with a positive amount. Naphtha plus diesel gives
        // 1<<1 | 1<<3 = 10.
        int mask = 0;
        // Every insert commits together in one transaction.
        try (Transaction tx = Transaction.openRoot()) {
            for (Map.Entry<Fluid, Integer> cut : cuts.entrySet()) {
                Product product = Product.of(cut.getKey());
                if (product != null && cut.getValue() > 0) {
                    products.get(product).insert(0, FluidResource.of(cut.getKey()), cut.getValue(), tx);
                    mask |= 1 << product.ordinal();
                }
            }
            tx.commit();
        }
        // Removes one batch from pending and clears the strip fraction for the next batch.
        pending -= BATCH;
        batchStrip = 0F;
        // Clients are synced only when the set of cuts made changes.
        if (mask != makes) {
            makes = mask;
            sync();
        }
        return true;
    }

    // ---- readings -----------------------------------------------------------------------------

    /** The products the column makes, a bit per {@link Product} ordinal. */
    public int makes() {
        return makes;
    }

    public int temperature() {
        return heat.getTemperature();
    }

    public HeatBuffer getHeat() {
        return heat;
    }

    public FilteredFluidTank getSteam() {
        return steam;
    }

    public boolean isStripping() {
        return stripping;
    }

    /** The fluid shown for a cut: what its tank holds, else the plain fluid. */
    public Fluid shownFluid(Product product) {
        FilteredFluidTank tank = products.get(product);
        // An empty tank shows the plain fluid rather than its sour form.
        return tank.getAmount() > 0 ? tank.getResource(0).getFluid() : product.fluid();
    }

    /** A cut's tank fill from 0 to 1, eased by {@code ease} toward the real fill on each call. */
    public float easeFill(Product product, float ease) {
        FilteredFluidTank tank = products.get(product);
        // A tank of zero capacity reads as empty instead of dividing by zero.
        float target = tank.getCapacity() > 0 ? (float) tank.getAmount() / tank.getCapacity() : 0F;
        // The first call starts at the real fill, so nothing animates from zero.
        float[] shown = shownFill.computeIfAbsent(product, key -> new float[] {target});
        // Moves a fraction of the gap per call: shown 0.2, target 0.6, ease 0.25 gives 0.3.
        shown[0] += (target - shown[0]) * ease;
        // Snaps to the target once within 0.005 so the value settles.
        return Math.abs(shown[0] - target) < FILL_STEP / 10 ? target : shown[0];
    }

    public AABB getRenderBox() {
        // Covers the whole column plus one block around it.
        return column != null ? AABB.encapsulatingFullBlocks(column.min(), column.max()).inflate(1.0) : new AABB(worldPosition);
    }

    // ---- automation ---------------------------------------------------------------------------

    @Override
    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable SideMode mode) {
        // No fluid access while unformed.
        if (column == null) {
            return null;
        }
        if (mode == null) {
            // A null side gets feed, steam and every output combined, built anew on each call.
            return new CombinedResourceHandler<>(feedInput, steamInput, allOutputs);
        }
        return switch (mode) {
            case INPUT -> feedInput;
            case STEAM -> steamInput;
            case OUTPUT -> allOutputs;
            // A named cut port gets an extract-only handler on that cut's tank, and any other mode
            // gets null.
            default -> {
                for (Product product : Product.values()) {
                    if (product.port == mode) {
                        yield new AutomationResourceHandler<>(products.get(product), slot -> false, slot -> true);
                    }
                }
                yield null;
            }
        };
    }

    @Override
    public @Nullable HeatHandler heatHandlerAt(BlockPos pos, @Nullable Direction side) {
        return column != null && (side == null || faceMode(pos, side) == SideMode.HEAT) ? heatInput : null;
    }

    @Override
    public ConnectionMode getConduitConnection(SideMode mode, ConduitType type) {
        return switch (type) {
            // INPUT and STEAM connect as inputs, NONE, HEAT and MACHINE_LINK not at all, and every
            // other mode, OUTPUT or a cut port, as an output.
            case FLUID, GAS -> mode == SideMode.INPUT || mode == SideMode.STEAM ? ConnectionMode.INPUT
                    : mode == SideMode.NONE || mode == SideMode.HEAT || mode == SideMode.MACHINE_LINK
                            ? ConnectionMode.NONE : ConnectionMode.OUTPUT;
            case THERMAL -> mode == SideMode.HEAT ? ConnectionMode.INPUT : ConnectionMode.NONE;
            default -> ConnectionMode.NONE;
        };
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        return column != null ? conduitConnectionAt(worldPosition, side, type) : ConnectionMode.NONE;
    }

    @Override
    protected void onSideConfigChanged() {
        setChanged();
        // Refreshes automation over the formed column so new face modes take effect.
        if (level != null && column != null) {
            MultiblockAutomation.refresh(level, column.min(), column.max());
        }
    }

    // ---- saving and sync ----------------------------------------------------------------------

    private void sync() {
        if (level != null && !level.isClientSide()) {
            // Sends a block update to clients, which carries the data from getUpdatePacket and
            // getUpdateTag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Rebuilt from the saved min corner with width and height defaulting to 2 and MIN_HEIGHT.
        // With no column_min saved, the column loads as null.
        column = input.getLong("column_min").map(min -> new DistillationStructure.Column(BlockPos.of(min),
                input.getIntOr("column_width", 2), input.getIntOr("column_height", DistillationStructure.MIN_HEIGHT)))
                .orElse(null);
        feed.deserialize(input.childOrEmpty("feed"));
        steam.deserialize(input.childOrEmpty("steam"));
        for (Product product : Product.values()) {
            products.get(product).deserialize(input.childOrEmpty("product_" + product.ordinal()));
        }
        heat.deserialize(input.childOrEmpty("heat"));
        pending = input.getIntOr("pending", 0);
        batchStrip = input.getFloatOr("batch_strip", 0F);
        makes = input.getIntOr("makes", 0);
        stripping = input.getBooleanOr("stripping", false);
        portDefaults.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (column != null) {
            output.putLong("column_min", column.min().asLong());
            output.putInt("column_width", column.width());
            output.putInt("column_height", column.height());
        }
        feed.serialize(output.child("feed"));
        steam.serialize(output.child("steam"));
        for (Product product : Product.values()) {
            products.get(product).serialize(output.child("product_" + product.ordinal()));
        }
        heat.serialize(output.child("heat"));
        output.putInt("pending", pending);
        output.putFloat("batch_strip", batchStrip);
        output.putInt("makes", makes);
        output.putBoolean("stripping", stripping);
        portDefaults.save(output);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full saved data, including tanks, heat, stripping and makes.
        return saveCustomOnly(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.arcforge.distillation_array");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return null;
    }
}

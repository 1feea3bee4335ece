/*
 * Runs the controller of a centrifuge cascade multiblock, which turns uranium hexafluoride feed
 * into product at a set assay and depleted tails at another set assay. Each server tick first
 * rechecks the structure when flagged or on an interval, then gates on redstone, tank contents and
 * space, draws energy, adds labor to a running work total and spends that total on whole
 * millibuckets of product. Feed and tails amounts carry fractional remainders between products, so
 * over many products the mass balance holds. The cascade exposes fluids and energy only while
 * formed, pushes product and tails to configured sides, reports live values to its menu and
 * persists its structure box, assays, carries and tanks. On the client, the synced LIT block state
 * drives a drum-spin angle.
 */
package net.torrorel.arcforge.blockentity.multiblock;

import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.block.multiblock.CentrifugeCascadeControllerBlock;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.multiblock.CentrifugeCascadeMenu;
import net.torrorel.arcforge.multiblock.CentrifugeCascadeStructure;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockEffects;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.nuclear.Enrichment;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.transfer.SidedResourceHandler;
import net.torrorel.arcforge.transfer.energy.ConsumerEnergyHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/**
 * The Centrifuge Cascade controller.
 *
 * <p>Drains a uranium hexafluoride feed into a product at the target assay and
 * a depleted uranium hexafluoride tails at the tails assay. Work is counted in
 * SWU: the assays fix each product's separative work, the centrifuge count
 * fixes the labor per tick. Feed and tails follow the mass balance, with
 * fractional millibuckets carried between products. Energy is consumed per
 * centrifuge.
 */
public class CentrifugeCascadeBlockEntity extends MachineBlockEntity implements MultiblockController {

    /**
     * Zero slots, shared with clientItems so the server and client item handlers agree.
     */
    public static final int MACHINE_SLOTS = 0;
    public static final Set<UpgradeType> UPGRADES = EnumSet.noneOf(UpgradeType.class);

    /**
     * Modes a side can be set to: INPUT feeds the feed tank, OUTPUT and TAILS expose the two
     * output tanks, and ENERGY exposes the energy buffer.
     */
    private static final List<SideMode> SIDE_MODES = List.of(
            SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT, SideMode.TAILS, SideMode.ENERGY);
    /**
     * Side modes whose fluids serverTick pushes out to neighbours after each enrichment step.
     */
    private static final Set<SideMode> PUSHED = EnumSet.of(SideMode.OUTPUT, SideMode.TAILS);
    /**
     * Game ticks between refreshes of the cached redstone state; serverTick tests gameTime modulo
     * this value.
     */
    private static final int REDSTONE_CHECK_INTERVAL = 10;
    /**
     * Game ticks between periodic structure checks, on top of any check requested through
     * requestCheck.
     */
    private static final int STRUCTURE_CHECK_INTERVAL = 40;
    public static final int TARGET_DEFAULT = 5000;
    /**
     * The controller stays lit while fewer than this many ticks have passed since the last tick
     * that did work, so a short stall does not switch it off.
     */
    private static final int LIT_HOLD = 20;

    // ===== structure =====
    private CentrifugeCascadeStructure.@Nullable Box box;
    /**
     * Starts true so the first server tick always checks the structure.
     */
    private boolean checkRequested = true;
    /**
     * Cached redstone state, read by enrich and refreshed only on redstone-check ticks; false
     * until the first refresh.
     */
    private boolean powered;
    /**
     * Centrifuge count found by the last structure check; the getters and derived rates ignore it
     * while box is null.
     */
    private int centrifuges;

    // ===== process =====
    private int targetPcm = TARGET_DEFAULT; // product assay, player-set
    /**
     * Tails assay in pcm, kept within 100 to 500 by setTailsAssay and on load.
     */
    private int tailsPcm = 250;             // tails assay, player-set
    /**
     * Reset to zero whenever either assay changes, because the SWU per product depends on both
     * assays.
     */
    private double work;                    // spent SWU, carried toward the next product
    /**
     * After each product this holds the fractional part of the feed due, so it stays within [0,
     * 1).
     */
    private double feedOwed;                // carried feed mB, mass-balance float; see enrich
    private double tailsOwed;               // carried tails mB, same float
    private double lastSwu;                 // last tick's effective labor, for diagnostics
    private int lastEnergy;
    /**
     * Half of Long.MIN_VALUE, so that gameTime minus this cannot overflow and the controller stays
     * unlit until work first happens.
     */
    private long lastWorked = Long.MIN_VALUE / 2;

    private final ConsumerEnergyHandler energy;
    private final FilteredFluidTank feed;
    private final FilteredFluidTank product;
    private final FilteredFluidTank tails;
    /**
     * The three sided views wrap the tanks for exposure on configured sides, and all combines them
     * for queries that have no side.
     */
    private final ResourceHandler<FluidResource> feedInput;
    private final ResourceHandler<FluidResource> productOutput;
    private final ResourceHandler<FluidResource> tailsOutput;
    private final ResourceHandler<FluidResource> all;
    private final ContainerData data;
    /**
     * Ticked each formed server tick, and saved and loaded with the rest of the state.
     */
    private final MultiblockPorts.Defaults portDefaults = new MultiblockPorts.Defaults(this);

    // ===== client-only animation =====
    private float angle;
    /**
     * A negative value means no frame has been recorded yet, so the first advance call only stores
     * the time.
     */
    private float lastFrame = -1f;

    /** Client-only animation hook. */
    public static Consumer<CentrifugeCascadeBlockEntity> clientHook = cascade -> {};

    /**
     * Builds a controller with no item slots, an item filter that rejects everything, and all six
     * sides set to NONE.
     */
    public CentrifugeCascadeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.CENTRIFUGE_CASCADE.get(), pos, state,
                MACHINE_SLOTS, (slot, stack) -> false, UPGRADES,
                new SideConfig(SideMode.NONE, SideMode.NONE, SideMode.NONE,
                        SideMode.NONE, SideMode.NONE, SideMode.NONE),
                SIDE_MODES);

        int capacity = ArcforgeConfig.CASCADE_ENERGY_CAPACITY.getAsInt();
        // Each handler and tank gets setChanged as its callback, so changes to its contents go
        // through the block entity.
        this.energy = new ConsumerEnergyHandler(capacity, capacity, this::setChanged);
        // Feed and product accept only uranium hexafluoride, and tails accepts only the depleted
        // form.
        this.feed = new FilteredFluidTank(ArcforgeConfig.CASCADE_FEED_CAPACITY.getAsInt(),
                s -> s.getFluid().isSame(ModFluids.URANIUM_HEXAFLUORIDE.get()), this::setChanged);
        this.product = new FilteredFluidTank(ArcforgeConfig.CASCADE_PRODUCT_CAPACITY.getAsInt(),
                s -> s.getFluid().isSame(ModFluids.URANIUM_HEXAFLUORIDE.get()), this::setChanged);
        this.tails = new FilteredFluidTank(ArcforgeConfig.CASCADE_TAILS_CAPACITY.getAsInt(),
                s -> s.getFluid().isSame(ModFluids.DEPLETED_URANIUM_HEXAFLUORIDE.get()), this::setChanged);
        this.feedInput = new SidedResourceHandler<>(feed, true, false, Integer.MAX_VALUE);
        this.productOutput = new SidedResourceHandler<>(product, false, true, Integer.MAX_VALUE);
        this.tailsOutput = new SidedResourceHandler<>(tails, false, true, Integer.MAX_VALUE);
        this.all = new CombinedResourceHandler<>(feedInput, productOutput, tailsOutput);

        // Menu values are computed on each read rather than stored; any index that no case matches
        // reads as 0.
        this.data = new WideIntContainerData(CentrifugeCascadeMenu.DATA_VALUES) {
            @Override
            protected int getValue(int index) {
                return switch (index) {
                    case CentrifugeCascadeMenu.DATA_ENERGY -> energy.getAmountAsInt();
                    case CentrifugeCascadeMenu.DATA_ENERGY_CAPACITY -> energy.getCapacityAsInt();
                    case CentrifugeCascadeMenu.DATA_CENTRIFUGES -> box != null ? centrifuges : 0;
                    case CentrifugeCascadeMenu.DATA_TARGET -> targetPcm;
                    case CentrifugeCascadeMenu.DATA_TAILS_ASSAY -> tailsPcm;
                    // An empty tank reports assay 0 instead of reading the assay of its resource.
                    case CentrifugeCascadeMenu.DATA_FEED_ASSAY -> feed.getAmount() > 0 ? Enrichment.assay(feed.getResource(0)) : 0;
                    case CentrifugeCascadeMenu.DATA_FEED -> feed.getAmount();
                    case CentrifugeCascadeMenu.DATA_FEED_CAPACITY -> feed.getCapacity();
                    case CentrifugeCascadeMenu.DATA_PRODUCT -> product.getAmount();
                    case CentrifugeCascadeMenu.DATA_PRODUCT_ASSAY -> product.getAmount() > 0
                            ? Enrichment.assay(product.getResource(0)) : 0;
                    case CentrifugeCascadeMenu.DATA_PRODUCT_CAPACITY -> product.getCapacity();
                    case CentrifugeCascadeMenu.DATA_TAILS -> tails.getAmount();
                    case CentrifugeCascadeMenu.DATA_TAILS_CAPACITY -> tails.getCapacity();
                    // Fractional SWU is sent as rounded thousandths; for example, 0.0125 SWU
                    // becomes 12.5, which rounds to 13.
                    case CentrifugeCascadeMenu.DATA_SWU_MILLI -> (int) Math.round(lastSwu * 1000);
                    case CentrifugeCascadeMenu.DATA_CAPACITY_MILLI -> (int) Math.round(swuPerTick() * 1000);
                    case CentrifugeCascadeMenu.DATA_ENERGY_USE -> lastEnergy;
                    case CentrifugeCascadeMenu.DATA_FORMED -> box != null ? 1 : 0;
                    case CentrifugeCascadeMenu.DATA_STATUS -> status.ordinal();
                    case CentrifugeCascadeMenu.DATA_REDSTONE_MODE -> redstoneMode.ordinal();
                    case CentrifugeCascadeMenu.DATA_SIDE_CONFIG -> packedSides();
                    default -> 0;
                };
            }
        };
    }

    /** Client-side item handler: the cascade has no inventory slots. */
    public static MachineItemHandler clientItems() {
        // A client-side mirror of the server's empty item handler, with a no-op change callback.
        return new MachineItemHandler(MACHINE_SLOTS, (slot, stack) -> false, UPGRADES, () -> {});
    }

    // ===== derived =====

    /** Cascade labor at full power (SWU/tick), scaling linearly with the centrifuge count. */
    public double swuPerTick() {
        // Zero while unformed. Otherwise the count times the configured per-centrifuge rate; for
        // example, 8 centrifuges at a rate of 0.01 give 0.08 SWU per tick.
        if (box == null) return 0.0;
        return centrifuges * ArcforgeConfig.CASCADE_SWU_PER_CENTRIFUGE.getAsDouble();
    }

    public int energyPerTick() {
        // Zero while unformed; a zero demand makes enrich skip the energy draw and run at full
        // efficiency.
        if (box == null) return 0;
        return centrifuges * ArcforgeConfig.CASCADE_ENERGY_PER_CENTRIFUGE.getAsInt();
    }

    public int getCentrifuges() {
        return box != null ? centrifuges : 0;
    }

    public int getTarget() {
        return targetPcm;
    }

    public int getTailsAssay() {
        return tailsPcm;
    }

    public double getLastSwu() {
        return lastSwu;
    }

    public int getLastEnergy() {
        return lastEnergy;
    }

    /** Highest settable target, in pcm: the configured maximum, capped at 20000. */
    public static int maxTarget() {
        // The config value is multiplied by 1000 to give pcm, so a config value of 5.0 gives 5000,
        // and 25.0 gives 25000, which is capped to 20000.
        return Math.min(20000, (int) Math.round(
                ArcforgeConfig.CASCADE_MAX_TARGET.getAsDouble() * 1000));
    }

    /** Sets the product assay target in pcm. Restarts accumulated work. */
    public void setTarget(int pcm) {
        // The lower bound is 1000 pcm. Setting the current value again returns before work is
        // reset, so repeated identical requests cost no progress.
        int clamped = Mth.clamp(pcm, 1000, maxTarget());
        if (clamped == targetPcm) return;
        targetPcm = clamped;
        work = 0.0;
        setChanged();
    }

    /** Sets the tails assay in pcm. Restarts accumulated work. */
    public void setTailsAssay(int pcm) {
        // Same pattern as setTarget, with the bounds 100 to 500 pcm.
        int clamped = Mth.clamp(pcm, 100, 500);
        if (clamped == tailsPcm) return;
        tailsPcm = clamped;
        work = 0.0;
        setChanged();
    }

    // ===== typed capability plumbing =====
    public ConsumerEnergyHandler getEnergy() { return energy; }
    public FilteredFluidTank getFeed() { return feed; }
    public FilteredFluidTank getProduct() { return product; }
    public FilteredFluidTank getTails() { return tails; }

    // ===== structure lifecycle =====

    @Override
    public void onLoad() {
        super.onLoad();
        // Registering on load and unregistering in setRemoved keep the structure registry in step
        // with loaded controllers.
        CentrifugeCascadeStructure.register(this);
    }

    @Override
    public void setRemoved() {
        CentrifugeCascadeStructure.unregister(this);
        super.setRemoved();
    }

    @Override
    public boolean isFormed() {
        return box != null;
    }

    public void requestCheck() {
        // Only sets a flag; the check itself runs at the start of the next server tick.
        this.checkRequested = true;
    }

    public void checkNow() {
        // Does nothing on the client. The flag is cleared before the check runs, so one request
        // causes at most one check.
        if (level instanceof ServerLevel sl) {
            checkRequested = false;
            updateFormed(sl);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState oldState) {
        super.preRemoveSideEffects(pos, oldState);
        // When the controller block is removed, the formed structure is released with this
        // position passed in, and box is cleared before setRemoved runs.
        if (level instanceof ServerLevel sl && box != null) {
            CentrifugeCascadeStructure.unform(sl, box, pos);
            box = null;
        }
    }

    private void sync(Level level) {
        // Passing the same old and new state just triggers a client block update, which carries
        // the data from getUpdatePacket.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    private void updateFormed(ServerLevel level) {
        // If the corners of a formed box are not all loaded, the check is skipped, so a partly
        // unloaded structure keeps its current state.
        if (box != null && !isLoaded(level, box)) return;

        CentrifugeCascadeStructure.Box found = CentrifugeCascadeStructure.find(level, worldPosition, box);
        // The same box, still fully formed, or still no box: only the centrifuge count is
        // refreshed, and there is no unform, form or client sync.
        if (Objects.equals(found, box) && (box == null
                || CentrifugeCascadeStructure.isFullyFormed(level, box))) {
            if (box != null) centrifuges = CentrifugeCascadeStructure.centrifuges(level, box).size();
            return;
        }

        // Any change releases the old box first, passing no controller position, then adopts the
        // new result, which may be null.
        if (box != null) CentrifugeCascadeStructure.unform(level, box, null);
        box = found;
        centrifuges = 0;
        if (found != null) {
            CentrifugeCascadeStructure.form(level, found, worldPosition);
            centrifuges = CentrifugeCascadeStructure.centrifuges(level, found).size();
            MultiblockEffects.formed(level, found.min(), found.max());
            ArcforgeAdvancements.formed(level, this, null);
        }
        // Turns the light off on any change; serverTick turns it back on once work resumes.
        setLit(level, false);
        setChanged();
        sync(level);
    }

    private static boolean isLoaded(Level level, CentrifugeCascadeStructure.Box box) {
        // Checks the box's four horizontal corners: min, max and the two mixed X/Z corners at min
        // Y.
        return level.isLoaded(box.min()) && level.isLoaded(box.max())
                && level.isLoaded(new BlockPos(box.min().getX(), box.min().getY(), box.max().getZ()))
                && level.isLoaded(new BlockPos(box.max().getX(), box.min().getY(), box.min().getZ()));
    }

    // ===== MultiblockController =====

    public CentrifugeCascadeStructure.@Nullable Box getBox() {
        return box;
    }

    @Override
    public Direction getStructureFacing() {
        return getFacing();
    }

    @Override
    public BlockPos getMinCorner() {
        // While unformed, both corners collapse to the controller's own position.
        return box != null ? box.min() : worldPosition;
    }

    @Override
    public BlockPos getMaxCorner() {
        return box != null ? box.max() : worldPosition;
    }

    @Override
    public boolean isPart(BlockPos pos) {
        // Only floor positions of a formed box count as parts.
        return box != null && box.isFloor(pos);
    }

    /** A cascade's natural scale is its centrifuge count. */
    @Override
    public int length() {
        return getCentrifuges();
    }

    /** The whole box inflated by half a block, or the controller block when unformed. */
    public AABB getRenderBox() {
        return box != null ? box.aabb().inflate(0.5) : new AABB(worldPosition);
    }

    // ===== server tick =====

    public void serverTick(ServerLevel level) {
        // The structure check runs first, so the rest of the tick sees the current box.
        if (checkRequested || level.getGameTime() % STRUCTURE_CHECK_INTERVAL == 0) checkNow();

        // Cleared every tick, so ticks that stop early, unformed or blocked, report zero labor and
        // zero energy.
        lastSwu = 0.0;
        lastEnergy = 0;

        if (box == null) {
            status = MachineStatus.NOT_FORMED;
            setLit(level, false);
            return;
        }

        portDefaults.tick(level, this);
        // Redstone changes take effect on the next refresh tick, up to nine ticks later.
        if (level.getGameTime() % REDSTONE_CHECK_INTERVAL == 0) powered = isPowered(level);

        status = enrich(level);
        // Lit while the last work happened fewer than LIT_HOLD ticks ago; for example, work at
        // tick 100 keeps the controller lit through tick 119.
        setLit(level, level.getGameTime() - lastWorked < LIT_HOLD);
        MultiblockAutomation.pushFluids(level, this, PUSHED, 1000);
    }

    /**
     * One tick of enrichment. The conversion is mass balance: each product is
     * one whole mB, while feed and tails move in whole mB with the fractional
     * remainder carried in feedOwed and tailsOwed. A product is only made when
     * the feed tank can supply and the tails tank can take the whole mB due.
     */
    private MachineStatus enrich(ServerLevel level) {
        // Every blocking check comes before the energy draw, so a tick that cannot produce
        // consumes no energy.
        if (!controlState.isEnabled() || !redstoneMode.canRun(powered)) return stoppedStatus();
        if (feed.getAmount() <= 0) return MachineStatus.NO_FEED;

        FluidResource feedResource = feed.getResource(0);
        int feedPcm = Enrichment.assay(feedResource);
        double feedPerProduct = Enrichment.feedPerProduct(targetPcm, feedPcm, tailsPcm);
        double swuPerProduct = Enrichment.swuPerProduct(targetPcm, feedPcm, tailsPcm);
        // No finite feed ratio or no separative work left to do: the feed can't be enriched to this target.
        if (Double.isInfinite(feedPerProduct) || swuPerProduct <= 0) {
            return MachineStatus.FEED_TOO_RICH;
        }

        FluidResource productResource =
                Enrichment.withAssay(ModFluids.URANIUM_HEXAFLUORIDE.get(), targetPcm);
        FluidResource tailsResource =
                Enrichment.withAssay(ModFluids.DEPLETED_URANIUM_HEXAFLUORIDE.get(), tailsPcm);
        // Output tanks hold one fluid at one assay. A setting change must not
        // mix into finished product.
        if ((product.getAmount() > 0 && !product.getResource(0).equals(productResource))
                || (tails.getAmount() > 0 && !tails.getResource(0).equals(tailsResource))) {
            return MachineStatus.ASSAY_MISMATCH;
        }

        // Rounds up what the loop's next product could need, one more than the floor the loop
        // takes. For example, with 7.4 feed per product and 0.8 owed, feedDue is 8.2, so 9 is
        // checked here and 8 is taken below.
        int tailsNext = (int) Math.ceil(tailsOwed + feedPerProduct - 1.0);
        int feedNext = (int) Math.ceil(feedOwed + feedPerProduct);
        // Product needs one free mB and tails needs the rounded-up share; otherwise the tick stops
        // as OUTPUT_FULL.
        if (product.getSpace() < 1 || tails.getSpace() < tailsNext) return MachineStatus.OUTPUT_FULL;
        if (feed.getAmount() < feedNext) return MachineStatus.NO_FEED;

        int wanted = energyPerTick();
        double efficiency = 1.0;
        if (wanted > 0) {
            // A partial draw scales the labor; for example, with 800 wanted and 200 stored, 200 is
            // taken and efficiency is 0.25. An empty buffer stops the tick as NO_POWER.
            int taken = Math.min(wanted, energy.getAmountAsInt());
            if (taken <= 0) return MachineStatus.NO_POWER;
            energy.consume(taken);
            lastEnergy = taken;
            efficiency = (double) taken / wanted;
        }

        double tickWork = swuPerTick() * efficiency;
        lastSwu = tickWork;
        work += tickWork;
        // The tick counts as worked once energy is spent, even if no product completes this tick.
        lastWorked = level.getGameTime();

        int runs = 0;
        // Can make several products in one tick when work is large; for example, 1.2 SWU of work
        // at 0.5 per product makes two and carries 0.2. The loop stops on a full product tank or a
        // shortage and keeps the leftover work.
        while (work >= swuPerProduct && product.getSpace() >= 1) {
            double feedDue = feedOwed + feedPerProduct;
            double tailsDue = tailsOwed + feedPerProduct - 1.0;
            // Taking the floor and carrying the remainder makes the feed taken average out to the
            // ratio; at 7.4 per product from 0 owed, 7 are taken with 0.4 carried, then 7 with 0.8
            // carried, then 8 with 0.2 carried.
            int feedWhole = (int) Math.floor(feedDue);
            int tailsWhole = (int) Math.floor(tailsDue);
            // This inner check covers products after the first, whose amounts the checks before
            // the energy draw did not cover.
            if (feed.getAmount() < feedWhole || tails.getSpace() < tailsWhole) break;
            take(feed, feedWhole);
            add(product, productResource, 1);
            add(tails, tailsResource, tailsWhole);
            feedOwed = feedDue - feedWhole;
            tailsOwed = tailsDue - tailsWhole;
            work -= swuPerProduct;
            runs++;
        }
        // The advancement fires at most once per tick, however many products were made.
        if (runs > 0) ArcforgeAdvancements.produced(
                this, ItemStack.EMPTY, ModFluids.URANIUM_HEXAFLUORIDE.get(), "enrichment");
        return MachineStatus.ENRICHING;
    }

    /** Adds whole mB of the given resource to an output tank. */
    private static void add(FilteredFluidTank tank, FluidResource resource, int amount) {
        // Writes the given resource with the new total, relying on the earlier assay check so that
        // the contents already match. A zero amount leaves an empty tank untouched.
        if (amount > 0) tank.set(0, resource, tank.getAmount() + amount);
    }

    /** Removes whole mB from a tank; a drained tank is set to EMPTY. */
    private static void take(FilteredFluidTank tank, int amount) {
        // Clamps at zero and resets a drained tank to EMPTY, so an empty tank never keeps a stale
        // resource.
        if (amount <= 0) return;
        int remaining = tank.getAmount() - amount;
        FluidResource resource = remaining > 0 ? tank.getResource(0) : FluidResource.EMPTY;
        tank.set(0, resource, Math.max(0, remaining));
    }

    private void setLit(Level level, boolean lit) {
        BlockState state = getBlockState();
        // Writes the block only when the value differs, so an unchanged state causes no update; a
        // state without LIT is left alone.
        if (state.hasProperty(CentrifugeCascadeControllerBlock.LIT)
                && state.getValue(CentrifugeCascadeControllerBlock.LIT) != lit) {
            level.setBlock(worldPosition,
                    state.setValue(CentrifugeCascadeControllerBlock.LIT, lit), Block.UPDATE_CLIENTS);
        }
    }

    private boolean isPowered(ServerLevel level) {
        // The structure counts as powered if any floor block receives a signal. It is only called
        // after serverTick has checked that box is set.
        for (BlockPos pos : box.floor()) {
            if (level.hasNeighborSignal(pos)) return true;
        }
        return false;
    }

    // ===== client tick =====

    public void clientTick() {
        clientHook.accept(this);
    }

    public boolean isRunning() {
        // Reads the synced LIT property, so the client can tell the cascade is running without any
        // process data.
        BlockState state = getBlockState();
        return state.hasProperty(CentrifugeCascadeControllerBlock.LIT)
                && state.getValue(CentrifugeCascadeControllerBlock.LIT);
    }

    /**
     * Spins the drums by the time elapsed since the previous call, capped at 20,
     * while the cascade is running.
     */
    public float advance(float gameTime) {
        // Spins at 45 degrees per unit of time, with each step capped at 20 units; for example, a
        // step of 2 turns the drums 90 degrees. When not running, the angle holds and only the
        // time is recorded.
        if (lastFrame >= 0 && isRunning()) {
            float delta = Math.max(0, Math.min(20, gameTime - lastFrame));
            angle = (angle + delta * 45f) % 360f;
        }
        lastFrame = gameTime;
        return angle;
    }

    // ===== capabilities =====

    @Override
    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable SideMode side) {
        // The cascade exposes no item handler on any side.
        return null;
    }

    @Override
    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable SideMode side) {
        // Nothing is exposed while unformed. A null side gets the combined handler, and each fluid
        // side mode maps to its own tank view.
        if (box == null) return null;
        if (side == null) return all;
        return switch (side) {
            case INPUT -> feedInput;
            case OUTPUT -> productOutput;
            case TAILS -> tailsOutput;
            default -> null;
        };
    }

    public @Nullable EnergyHandler energyHandlerAt(BlockPos pos, @Nullable Direction face) {
        if (box == null) return null;
        // A null face gets the buffer directly; a given face gets it only when that face's
        // configured mode is ENERGY.
        if (face == null) return energy;
        return faceMode(pos, face) == SideMode.ENERGY ? energy : null;
    }

    @Override
    public ConnectionMode getConduitConnection(SideMode side, ConduitType type) {
        return switch (type) {
            // Energy conduits may only feed ENERGY sides. Gas conduits feed INPUT sides and draw
            // from OUTPUT and TAILS sides; every other pairing stays unconnected.
            case ENERGY -> side == SideMode.ENERGY ? ConnectionMode.INPUT : ConnectionMode.NONE;
            case GAS -> side == SideMode.INPUT ? ConnectionMode.INPUT
                    : (side == SideMode.OUTPUT || side == SideMode.TAILS)
                            ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            default -> ConnectionMode.NONE;
        };
    }

    @Override
    public ConnectionMode getConduitConnection(Direction face, ConduitType type) {
        // Face queries on the controller resolve through its own position, and only while formed.
        return isFormed() ? conduitConnectionAt(worldPosition, face, type) : ConnectionMode.NONE;
    }

    @Override
    protected void onSideConfigChanged() {
        // Side changes refresh automation across the whole box, so neighbours pick up new
        // connections.
        setChanged();
        if (level != null && box != null) {
            MultiblockAutomation.refresh(level, box.min(), box.max());
        }
    }

    // ===== persistence =====

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // A box is restored only when both corners were saved; a missing front defaults to 2D data
        // value 0.
        box = in.getLong("box_min").flatMap(mn -> in.getLong("box_max")
                .map(mx -> new CentrifugeCascadeStructure.Box(BlockPos.of(mn), BlockPos.of(mx),
                        Direction.from2DDataValue(in.getIntOr("box_front", 0)))))
                .orElse(null);
        centrifuges = in.getIntOr("centrifuges", 0);
        // Clamps keep saved assays within fixed bounds.
        targetPcm = Mth.clamp(in.getIntOr("target", TARGET_DEFAULT), 1000, 20000);
        tailsPcm = Mth.clamp(in.getIntOr("tails_assay", 250), 100, 500);
        work = in.getDoubleOr("work", 0.0);
        feedOwed = in.getDoubleOr("feed_owed", 0.0);
        tailsOwed = in.getDoubleOr("tails_owed", 0.0);
        energy.deserialize(in.childOrEmpty("energy"));
        feed.deserialize(in.childOrEmpty("feed"));
        product.deserialize(in.childOrEmpty("product"));
        tails.deserialize(in.childOrEmpty("tails"));
        portDefaults.load(in);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // The box is written only while formed, so loading an unformed save leaves box null.
        if (box != null) {
            out.putLong("box_min", box.min().asLong());
            out.putLong("box_max", box.max().asLong());
            out.putInt("box_front", box.front().get2DDataValue());
        }
        out.putInt("centrifuges", centrifuges);
        out.putInt("target", targetPcm);
        out.putInt("tails_assay", tailsPcm);
        out.putDouble("work", work);
        out.putDouble("feed_owed", feedOwed);
        out.putDouble("tails_owed", tailsOwed);
        energy.serialize(out.child("energy"));
        feed.serialize(out.child("feed"));
        product.serialize(out.child("product"));
        tails.serialize(out.child("tails"));
        portDefaults.save(out);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full custom save data, including the tanks, process values and box.
        return saveCustomOnly(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // ===== menu =====

    @Override
    public Component getDisplayName() {
        // A formed cascade adds the box's size text to its title.
        return box != null
                ? Component.translatable("container.arcforge.centrifuge_cascade.sized", box.sizeText())
                : Component.translatable("container.arcforge.centrifuge_cascade");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu gets the item handler and the live data view; all process values reach it
        // through data.
        return new CentrifugeCascadeMenu(containerId, inventory, worldPosition, items, data);
    }

    /** Fluid registry id of the tank's contents, or -1 when empty. */
    public static int fluidId(FilteredFluidTank tank) {
        // Returns -1 for an empty tank rather than looking up the empty resource's fluid.
        return tank.getAmount() > 0
                ? BuiltInRegistries.FLUID.getId(tank.getResource(0).getFluid()) : -1;
    }

}

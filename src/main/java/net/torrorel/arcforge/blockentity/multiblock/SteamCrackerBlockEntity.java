package net.torrorel.arcforge.blockentity.multiblock;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.blockentity.machine.RefiningMachineBlockEntity;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.heat.HeatHandler;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.machine.refining.RefiningCore;
import net.torrorel.arcforge.menu.machine.RefiningMenu;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.multiblock.PlantKind;
import net.torrorel.arcforge.multiblock.SteamCrackerLayout;
import net.torrorel.arcforge.recipe.RefiningProcess;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/**
 * The Steam Cracker controller. It is a {@link RefiningProcess#STEAM_CRACKING} {@link RefiningCore core}
 * with a feed tank, a second (steam) feed, heat input and fluid outputs, and no item slots.
 *
 * <p>The block glows once it gets hot enough: {@link #getGlow} ramps from {@value #GLOW_FROM}K up
 * to {@link #GLOW_FROM} + {@value #GLOW_SPAN}K of the current temperature and reaches full power
 * there, clamped to that range. The glow is synced to clients in {@link #serverTick} only when it
 * has moved by at least {@value #GLOW_STEP} (or dropped to zero), so a steady state costs no
 * network traffic.
 */
public class SteamCrackerBlockEntity extends PlantControllerBlockEntity {

    /**
     * Used by both the server constructor and clientItems, so both menus see the same upgrade
     * slots.
     */
    public static final Set<UpgradeType> UPGRADES = EnumSet.of(UpgradeType.SPEED);

    /**
     * Cracker sides: a combined feed input, a steam input, heat, a liquid output, a gas output and
     * dedicated outputs for ethylene, propylene and hydrogen.
     */
    private static final List<SideMode> SIDE_MODES = List.of(SideMode.NONE, SideMode.INPUT, SideMode.STEAM,
            SideMode.HEAT, SideMode.OUTPUT, SideMode.GAS_OUTPUT, SideMode.ETHYLENE, SideMode.PROPYLENE, SideMode.HYDROGEN);

    /** Side modes whose gases are pushed out automatically. */
    private static final Set<SideMode> PUSHED_GASES = EnumSet.of(SideMode.GAS_OUTPUT, SideMode.HYDROGEN);

    /**
     * With a 600K span, one step equals 30K of temperature change.
     */
    private static final float GLOW_STEP = 0.05F;
    /** Temperature (K) at which the glow starts and the band it ramps across. */
    private static final float GLOW_FROM = 300F;
    /**
     * Full glow is reached at GLOW_FROM + GLOW_SPAN = 900K.
     */
    private static final float GLOW_SPAN = 600F;

    private final RefiningCore core;
    private final ResourceHandler<FluidResource> inputs;
    private final ContainerData data;
    private float glow;
    /** Last glow pushed to clients, to rate-limit the block updates it causes. */
    private float syncedGlow = -1F;

    public SteamCrackerBlockEntity(BlockPos pos, BlockState state) {
        // Zero item slots and an insert check that rejects everything, so only upgrades live in
        // the item handler.
        super(ModBlockEntityTypes.STEAM_CRACKER.get(), PlantKind.STEAM_CRACKER, pos, state, 0,
                (level, slot, resource) -> false, UPGRADES, SIDE_MODES);

        // Config capacities and limits are read once here, so later config changes only reach
        // block entities created afterwards.
        core = new RefiningCore(RefiningProcess.STEAM_CRACKING, new RefiningCore.Layout(
                -1, -1,
                0, 0,
                ArcforgeConfig.STEAM_CRACKER_HEAT_CAPACITY.getAsInt(), ArcforgeConfig.STEAM_CRACKER_MAX_TEMPERATURE.getAsInt(),
                ArcforgeConfig.STEAM_CRACKER_FEED_CAPACITY.getAsInt(), ArcforgeConfig.STEAM_CRACKER_PRODUCT_CAPACITY.getAsInt(),
                ArcforgeConfig.STEAM_CRACKER_SECOND_FEED_CAPACITY.getAsInt()),
                items, () -> level, this::setChanged, controlState);

        // The input face accepts both the feed and, if present, the steam.
        ResourceHandler<FluidResource> steam = core.secondFeedInput();
        // With no second feed, the input face exposes only the feed tank.
        inputs = steam != null ? new CombinedResourceHandler<>(core.feedInput(), steam) : core.feedInput();
        // Each accessor reads the live field on every call, so the menu follows status, redstone
        // and side changes.
        data = RefiningMachineBlockEntity.menuData(core, new RefiningMachineBlockEntity.MachineBlockEntityAccess() {
            @Override
            public int statusOrdinal() {
                return status.ordinal();
            }

            @Override
            public int redstoneOrdinal() {
                return redstoneMode.ordinal();
            }

            @Override
            public int sides() {
                return packedSides();
            }
        });
    }

    /** Client-side item handler for the menu: no slots, only the upgrades. */
    public static MachineItemHandler clientItems() {
        return clientItems(0, UPGRADES);
    }

    @Override
    protected List<float[]> solids(int length) {
        return SteamCrackerLayout.solids();
    }

    public RefiningCore getCore() {
        return core;
    }

    public void serverTick(ServerLevel level) {
        if (!tickStructure(level)) {
            return;
        }
        boolean run = controlState.isEnabled() && redstoneMode.canRun(powered);
        status = core.tick(level, run, upgrades(UpgradeType.SPEED), 0);
        if (!run) status = stoppedStatus();
        boolean working = status == RefiningProcess.STEAM_CRACKING.runningStatus();
        // Reports the main product on running ticks where progress is 0. There is no input item,
        // so the stack is empty.
        if (working && core.progress() == 0) {
            ArcforgeAdvancements.produced(this, ItemStack.EMPTY, core.mainProduct(), RefiningProcess.STEAM_CRACKING.getSerializedName());
        }
        setRunning(working);

        // Pushes run only on game ticks that are a multiple of the configured interval. The
        // interval must be positive, because a zero modulus throws.
        if (level.getGameTime() % ArcforgeConfig.MULTIBLOCK_PUSH_INTERVAL.getAsInt() == 0L) {
            MultiblockAutomation.pushOutputs(level, this, true);
            // Only gas and hydrogen faces are pushed here, up to 1000 per push. Ethylene and
            // propylene faces are not in PUSHED_GASES.
            MultiblockAutomation.pushFluids(level, this, PUSHED_GASES, 1000);
        }

        // Glow off the current heat, clamped to 0..1 and only re-synced on a meaningful change
        // (or when it drops to zero).
        int temperature = core.heat() != null ? core.heat().getTemperature() : 0;
        // For example, 600K gives (600 - 300) / 600 = 0.5. Anything at or below 300K gives 0, and
        // anything at or above 900K gives 1.
        glow = Math.max(0F, Math.min(1F, (temperature - GLOW_FROM) / GLOW_SPAN));
        // syncedGlow starts at -1, so the first tick always syncs. A drop to zero is forced
        // through even when it is smaller than GLOW_STEP, so the block never stays faintly lit.
        if (Math.abs(glow - syncedGlow) >= GLOW_STEP || (glow == 0F && syncedGlow != 0F)) {
            syncedGlow = glow;
            sync();
        }
    }

    /** The synced heat glow, from 0 to 1. */
    public float getGlow() {
        // Hides the -1 start value, so reads before the first sync return 0.
        return Math.max(0F, syncedGlow);
    }

    // ---------- Per-face access ----------

    @Override
    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable SideMode mode) {
        return null; // no item access
    }

    @Override
    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable SideMode mode) {
        // A null mode exposes every tank at once.
        if (mode == null) {
            return core.all();
        }
        return switch (mode) {
            case INPUT -> inputs;
            // May be null when the core has no second feed.
            case STEAM -> core.secondFeedInput();
            case OUTPUT -> core.liquidOutputs();
            case GAS_OUTPUT -> core.gasOutputs();
            case ETHYLENE -> core.outputFor(ModFluids.ETHYLENE.get());
            case PROPYLENE -> core.outputFor(ModFluids.PROPYLENE.get());
            case HYDROGEN -> core.outputFor(ModFluids.HYDROGEN.get());
            default -> null;
        };
    }

    @Override
    public @Nullable HeatHandler heatHandlerAt(BlockPos pos, @Nullable Direction side) {
        // A null side always gets the heat input, whatever the face modes are.
        if (side == null) {
            return core.heatInput();
        }
        return faceMode(pos, side) == SideMode.HEAT ? core.heatInput() : null;
    }

    @Override
    public ConnectionMode getConduitConnection(SideMode mode, ConduitType type) {
        return switch (type) {
            // Liquid conduits only feed INPUT and drain OUTPUT. Gas conduits also feed STEAM and
            // drain the gas and per-product faces.
            case FLUID -> mode == SideMode.INPUT ? ConnectionMode.INPUT : (mode == SideMode.OUTPUT ? ConnectionMode.OUTPUT : ConnectionMode.NONE);
            case GAS -> mode == SideMode.INPUT || mode == SideMode.STEAM ? ConnectionMode.INPUT
                    : ((mode == SideMode.GAS_OUTPUT || mode == SideMode.ETHYLENE || mode == SideMode.PROPYLENE || mode == SideMode.HYDROGEN)
                    ? ConnectionMode.OUTPUT : ConnectionMode.NONE);
            case THERMAL -> mode == SideMode.HEAT ? ConnectionMode.INPUT : ConnectionMode.NONE;
            default -> ConnectionMode.NONE;
        };
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        // An unformed structure connects to no conduit.
        return isFormed() ? conduitConnectionAt(worldPosition, side, type) : ConnectionMode.NONE;
    }

    // ---------- Persistence ----------

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        core.load(input);
        // A missing key loads as 0. After a load, syncing waits for a GLOW_STEP change or a drop
        // to zero.
        syncedGlow = input.getFloatOr("glow", 0F);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        core.save(output);
        // Clamped so the -1 start value is never written.
        output.putFloat("glow", Math.max(0F, syncedGlow));
    }

    // ---------- Container ----------

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.arcforge.steam_cracker");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new RefiningMenu(RefiningProcess.STEAM_CRACKING, containerId, inventory, worldPosition, items, data);
    }
}

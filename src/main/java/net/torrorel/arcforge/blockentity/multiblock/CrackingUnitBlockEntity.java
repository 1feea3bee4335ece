/*
 * Runs a multiblock cracking controller and hands the processing itself to a RefiningCore that
 * shares this entity's items, level, change callback and control state. Each server tick, the
 * controller checks the structure, ticks the core, and replaces the core's status when the unit is
 * stopped. It then reports production, pushes outputs on a fixed interval, and works out a
 * temperature-based glow that is synced to clients in steps. Face modes decide which of the
 * catalyst slot, the core's tanks or its heat input each side exposes. The core state and the last
 * synced glow are saved with the block.
 */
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
import net.minecraft.world.level.Level;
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
import net.torrorel.arcforge.multiblock.CrackingUnitLayout;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.multiblock.PlantKind;
import net.torrorel.arcforge.recipe.CrackingMode;
import net.torrorel.arcforge.recipe.RefiningProcess;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/**
 * The Cracking Unit controller, driven by a shared {@link RefiningCore}.
 *
 * <p>Besides the refining state it holds a catalyst slot and an optional
 * hydrogen second feed, which can be piped in through a HYDROGEN face or
 * together with the main feed through an INPUT face.
 *
 * <p>The unit glows with its temperature. Only changes large enough to matter
 * are synced to clients, so heating up and cooling down cost a handful of
 * block updates rather than one per degree.
 */
public class CrackingUnitBlockEntity extends PlantControllerBlockEntity
{
    /**
     * There is one machine slot, for the catalyst, and Speed is the only upgrade.
     */
    public static final int SLOT_CATALYST = 0;
    public static final int MACHINE_SLOTS = 1;
    public static final Set<UpgradeType> UPGRADES = EnumSet.of(UpgradeType.SPEED);
    /**
     * The face modes a part of the structure can take; each product mode maps to one product tank
     * in getFluidHandler.
     */
    private static final List<SideMode> SIDE_MODES = List.of(
        SideMode.NONE, SideMode.INPUT, SideMode.HYDROGEN, SideMode.OUTPUT, SideMode.NAPHTHA,
        SideMode.DIESEL, SideMode.KEROSENE, SideMode.LIGHT_OIL, SideMode.REFINERY_GAS, SideMode.HEAT);

    /** The smallest change in glow worth syncing. */
    private static final float GLOW_STEP = 0.05f;

    /** Temperature at which the glow begins. */
    private static final float GLOW_FROM = 150.0f;

    /** Temperature span over which the glow ramps up to full brightness. */
    private static final float GLOW_SPAN = 450.0f;

    /**
     * Holds the feed, product and heat state, plus the refining progress; most queries below
     * delegate to it.
     */
    private final RefiningCore core;
    private final ResourceHandler<ItemResource> catalystInput;
    private final ResourceHandler<FluidResource> inputs;
    private final ContainerData data;

    /** Current glow, 0 (dark) to 1 (full). */
    private float glow;

    /** Last glow actually sent to clients, so small ramps don't flood block updates. */
    private float syncedGlow = -1.0f;

    public CrackingUnitBlockEntity(BlockPos pos, BlockState state)
    {
        // Only the catalyst slot accepts items, and only those RefiningCore recognises as
        // catalysts for cracking.
        super(ModBlockEntityTypes.CRACKING_UNIT.get(), PlantKind.CRACKING_UNIT, pos, state, MACHINE_SLOTS,
              (level, slot, resource) -> slot == SLOT_CATALYST
                  && RefiningCore.isCatalyst(level, RefiningProcess.CRACKING, resource), UPGRADES, SIDE_MODES);
        // The capacities and maximum temperature are read from config once, when the block entity
        // is built.
        this.core = new RefiningCore(RefiningProcess.CRACKING, new RefiningCore.Layout(0, -1, 0, 0,
            ArcforgeConfig.CRACKING_HEAT_CAPACITY.getAsInt(), ArcforgeConfig.CRACKING_MAX_TEMPERATURE.getAsInt(),
            ArcforgeConfig.CRACKING_FEED_CAPACITY.getAsInt(), ArcforgeConfig.CRACKING_PRODUCT_CAPACITY.getAsInt(),
            ArcforgeConfig.CRACKING_SECOND_FEED_CAPACITY.getAsInt()), this.items, () -> this.level, this::setChanged, this.controlState);
        // Insert-only view of the catalyst slot, used by automation faces.
        this.catalystInput = new AutomationResourceHandler<>(this.items, slot -> slot == SLOT_CATALYST, slot -> false);

        /* The INPUT face accepts the main feed and, when the core has one,
           the hydrogen second feed as well. */
        ResourceHandler<FluidResource> hydrogen = this.core.secondFeedInput();
        // If the core has no second feed, the INPUT face exposes only the main feed.
        this.inputs = hydrogen != null
            ? new CombinedResourceHandler<>(this.core.feedInput(), hydrogen) : this.core.feedInput();
        // Menu values come from the shared refining helper, and this access object supplies the
        // controller's own status, redstone mode and packed sides.
        this.data = RefiningMachineBlockEntity.menuData(this.core, new RefiningMachineBlockEntity.MachineBlockEntityAccess()
        {
            @Override
            public int statusOrdinal()
            {
                return CrackingUnitBlockEntity.this.status.ordinal();
            }

            @Override
            public int redstoneOrdinal()
            {
                return CrackingUnitBlockEntity.this.redstoneMode.ordinal();
            }

            @Override
            public int sides()
            {
                return CrackingUnitBlockEntity.this.packedSides();
            }
        });
    }

    public static MachineItemHandler clientItems()
    {
        return clientItems(MACHINE_SLOTS, UPGRADES);
    }

    /**
     * The length argument is ignored; the solid layout is fixed.
     */
    @Override
    protected List<float[]> solids(int length)
    {
        return CrackingUnitLayout.solids();
    }

    public RefiningCore getCore()
    {
        return this.core;
    }

    public CrackingMode getMode()
    {
        return this.core.mode();
    }

    public void setMode(CrackingMode mode)
    {
        this.core.setMode(mode);
    }

    public void serverTick(ServerLevel level)
    {
        // While the structure check fails, the rest of the tick is skipped, including output
        // pushing and glow updates.
        if (!this.tickStructure(level))
        {
            return;
        }
        // Running needs both the control state and the redstone mode to allow it.
        boolean run = this.controlState.isEnabled() && this.redstoneMode.canRun(this.powered);
        // The core is ticked even when run is false, and its status is then replaced below by the
        // stopped status.
        this.status = this.core.tick(level, run, this.upgrades(UpgradeType.SPEED), 0);
        if (!run)
        {
            this.status = this.stoppedStatus();
        }
        boolean working = this.status == RefiningProcess.CRACKING.runningStatus();

        /* Report production whenever the unit is running with its progress
           back at zero. */
        if (working && this.core.progress() == 0)
        {
            ArcforgeAdvancements.produced(this, ItemStack.EMPTY, this.core.mainProduct(),
                RefiningProcess.CRACKING.getSerializedName());
        }

        this.setRunning(working);
        // Outputs are pushed only on ticks divisible by the interval; for example, an interval of
        // 20 pushes once a second.
        if (level.getGameTime() % ArcforgeConfig.MULTIBLOCK_PUSH_INTERVAL.getAsInt() == 0L)
        {
            MultiblockAutomation.pushOutputs(level, this, true);
        }

        /* The glow follows the temperature directly; it is only synced when it
           moved by at least a step, or when it has just gone fully dark. */
        int temperature = this.core.heat() != null ? this.core.heat().getTemperature() : 0;
        // For example, 375 gives (375 - 150) / 450 = 0.5. Anything at or below 150 gives 0, and
        // anything at or above 600 gives 1.
        this.glow = Math.max(0.0f, Math.min(1.0f, (temperature - GLOW_FROM) / GLOW_SPAN));
        // syncedGlow starts at -1, so the first tick always syncs. After that, a drop to exactly 0
        // is sent even when it is smaller than a step.
        if (Math.abs(this.glow - this.syncedGlow) >= GLOW_STEP || (this.glow == 0.0f && this.syncedGlow != 0.0f))
        {
            this.syncedGlow = this.glow;
            this.sync();
        }
    }

    /** The last synced glow, 0 (dark) to 1 (full). */
    public float getGlow()
    {
        // Clamps the initial -1 so callers never see a negative glow.
        return Math.max(0.0f, this.syncedGlow);
    }

    @Override
    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable SideMode mode)
    {
        // Unsided queries and INPUT faces reach the catalyst slot; every other face gets nothing.
        return mode == null || mode == SideMode.INPUT ? this.catalystInput : null;
    }

    @Override
    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable SideMode mode)
    {
        if (mode == null)
        {
            // Unsided queries get every tank the core exposes.
            return this.core.all();
        }
        return switch (mode)
        {
            case INPUT -> this.inputs;
            // This can return null when the core has no second feed.
            case HYDROGEN -> this.core.secondFeedInput();
            case OUTPUT -> this.core.liquidOutputs();
            case NAPHTHA -> this.core.outputHolding(ModFluids.NAPHTHA.get());
            case DIESEL -> this.core.outputHolding(ModFluids.DIESEL.get());
            case KEROSENE -> this.core.outputHolding(ModFluids.KEROSENE.get());
            case LIGHT_OIL -> this.core.outputHolding(ModFluids.LIGHT_OIL.get());
            case REFINERY_GAS -> this.core.outputHolding(ModFluids.REFINERY_GAS.get());
            default -> null;
        };
    }

    @Override
    public @Nullable HeatHandler heatHandlerAt(BlockPos pos, @Nullable Direction side)
    {
        // Unsided queries always get the heat input; a sided query gets it only on a HEAT face.
        return side == null ? this.core.heatInput() : (this.faceMode(pos, side) == SideMode.HEAT ? this.core.heatInput() : null);
    }

    @Override
    public ConnectionMode getConduitConnection(SideMode mode, ConduitType type)
    {
        return switch (type)
        {
            case ITEM -> mode == SideMode.INPUT ? ConnectionMode.INPUT : ConnectionMode.NONE;
            // REFINERY_GAS is missing from the fluid outputs because it connects through gas
            // conduits.
            case FLUID -> mode == SideMode.INPUT ? ConnectionMode.INPUT
                : (mode == SideMode.OUTPUT || mode == SideMode.NAPHTHA || mode == SideMode.DIESEL
                    || mode == SideMode.KEROSENE || mode == SideMode.LIGHT_OIL ? ConnectionMode.OUTPUT : ConnectionMode.NONE);
            /* Hydrogen pipes in and refinery gas pipes back out. */
            case GAS -> mode == SideMode.REFINERY_GAS ? ConnectionMode.OUTPUT
                : (mode == SideMode.INPUT || mode == SideMode.HYDROGEN ? ConnectionMode.INPUT : ConnectionMode.NONE);
            case THERMAL -> mode == SideMode.HEAT ? ConnectionMode.INPUT : ConnectionMode.NONE;
            default -> ConnectionMode.NONE;
        };
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type)
    {
        // An unformed structure refuses all conduit connections.
        return this.isFormed() ? this.conduitConnectionAt(this.worldPosition, side, type) : ConnectionMode.NONE;
    }

    @Override
    protected void loadAdditional(ValueInput input)
    {
        super.loadAdditional(input);
        this.core.load(input);
        // Loads the saved glow as the synced value; the live glow is recomputed on the next tick.
        this.syncedGlow = input.getFloatOr("glow", 0.0f);
    }

    @Override
    protected void saveAdditional(ValueOutput output)
    {
        super.saveAdditional(output);
        this.core.save(output);
        // Clamps the -1 start value so a saved glow is never negative.
        output.putFloat("glow", Math.max(0.0f, this.syncedGlow));
    }

    @Override
    public Component getDisplayName()
    {
        return Component.translatable("container.arcforge.cracking_unit");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player)
    {
        return new RefiningMenu(RefiningProcess.CRACKING, containerId, inventory, this.worldPosition, this.items, this.data);
    }
}

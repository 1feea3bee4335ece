/*
 * Runs one single-block refining process chosen by a RefiningProcess. The constructor derives the
 * block entity type, item slot count, upgrades, default sides and configurator modes from that
 * process, then builds a RefiningCore holding the tanks, energy, heat and progress. Each server
 * tick advances the core, sets the status and lit state, reports a product for advancements,
 * pushes fluid products out of matching faces and ejects the item. Capability getters and conduit
 * connections map a face's SideMode to core handlers, with a null side exposing everything. Screen
 * data reads core and machine state by fixed index, and save and load run the superclass before
 * the core.
 */
package net.torrorel.arcforge.blockentity.machine;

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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.heat.HeatHandler;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.machine.interaction.FluidInteractable;
import net.torrorel.arcforge.machine.refining.RefiningCore;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.machine.RefiningMenu;
import net.torrorel.arcforge.recipe.RefiningProcess;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/**
 * Backs the single-block refiners. The process work is done by {@link RefiningCore}; this class
 * picks the core's layout for its {@link RefiningProcess} and wires up the sides, the screen data,
 * the menu, and the tick.
 */
public class RefiningMachineBlockEntity extends MachineBlockEntity implements FluidInteractable {
    private final RefiningProcess process;
    private final RefiningCore core;
    /**
     * Wraps the item storage with two slot predicates: the first rejects every slot and the second
     * accepts only the layout's item slot. It is shared by the item capability and auto-eject.
     */
    private final ResourceHandler<ItemResource> itemOutput;
    /**
     * What input sides feed into: the feed tank, combined with the second feed tank when the
     * process has one.
     */
    private final ResourceHandler<FluidResource> inputs;
    /**
     * Built once in the constructor; its values are read from the core on every query, so nothing
     * here needs refreshing per tick.
     */
    private final ContainerData data;

    public RefiningMachineBlockEntity(RefiningProcess process, BlockPos pos, BlockState state) {
        // type(process) runs first and throws for the two cracking processes, so no such machine
        // is ever built. The item predicate passed here rejects every slot and resource.
        super(type(process), pos, state, slots(process), (level, slot, resource) -> false, upgrades(process),
                defaultSides(process), sideModes(process));
        this.process = process;
        // The core reads the level through a supplier, because a block entity's level field is
        // filled in after construction.
        core = new RefiningCore(process, layout(process), items, () -> level, this::setChanged, controlState);
        // layout(process) is called again here, so the config is read a second time. When itemSlot
        // is -1 the extract predicate below matches no slot.
        int itemSlot = layout(process).itemSlot();
        itemOutput = new AutomationResourceHandler<>(items, slot -> false, slot -> slot == itemSlot);
        // Null when the process has no second feed tank; otherwise both tanks are combined so one
        // INPUT face can fill either.
        ResourceHandler<FluidResource> second = core.secondFeedInput();
        inputs = second != null
                ? new CombinedResourceHandler<>(core.feedInput(), second)
                : core.feedInput();
        // access() closes over this instance, so the GUI indexes see live status, redstone mode
        // and sides.
        data = menuData(core, access());
    }

    private static BlockEntityType<?> type(RefiningProcess process) {
        return switch (process) {
            case REFORMING -> ModBlockEntityTypes.CATALYTIC_REFORMER.get();
            case COKING -> ModBlockEntityTypes.COKER.get();
            case BLENDING -> ModBlockEntityTypes.LUBRICANT_BLENDER.get();
            case HYDROTREATING -> ModBlockEntityTypes.HYDROTREATER.get();
            case SULFUR_RECOVERY -> ModBlockEntityTypes.SULFUR_RECOVERY_UNIT.get();
            case STEAM_REFORMING -> ModBlockEntityTypes.STEAM_METHANE_REFORMER.get();
            // The constructor relies on this throw to refuse multiblock processes.
            case CRACKING, STEAM_CRACKING -> throw new IllegalArgumentException(
                    "The Cracking Unit and the Steam Cracker are multiblocks");
        };
    }

    /** One item slot for processes that make an item, none otherwise. */
    public static int slots(RefiningProcess process) {
        // Zero slots makes getItemHandler and auto-eject irrelevant for fluid-only processes.
        return process.makesItem() ? 1 : 0;
    }

    /** Tank, energy and heat sizes for each process, read from the config. */
    public static RefiningCore.Layout layout(RefiningProcess process) {
        return switch (process) {
            // Heat-driven processes put 0, 0 in the energy pair and the blender puts 0, 0 in the
            // heat pair. The hydrotreater, sulfur recovery unit and steam methane reformer pass a
            // ninth value, their second feed capacity.
            case REFORMING -> new RefiningCore.Layout(-1, -1,
                    0, 0,
                    ArcforgeConfig.REFORMER_HEAT_CAPACITY.getAsInt(),
                    ArcforgeConfig.REFORMER_MAX_TEMPERATURE.getAsInt(),
                    ArcforgeConfig.REFORMER_FEED_CAPACITY.getAsInt(),
                    ArcforgeConfig.REFORMER_PRODUCT_CAPACITY.getAsInt());
            case COKING -> new RefiningCore.Layout(-1, 0,
                    0, 0,
                    ArcforgeConfig.COKER_HEAT_CAPACITY.getAsInt(),
                    ArcforgeConfig.COKER_MAX_TEMPERATURE.getAsInt(),
                    ArcforgeConfig.COKER_FEED_CAPACITY.getAsInt(),
                    ArcforgeConfig.COKER_PRODUCT_CAPACITY.getAsInt());
            case BLENDING -> new RefiningCore.Layout(-1, -1,
                    ArcforgeConfig.BLENDER_ENERGY_CAPACITY.getAsInt(),
                    ArcforgeConfig.BLENDER_MAX_INPUT.getAsInt(),
                    0, 0,
                    ArcforgeConfig.BLENDER_FEED_CAPACITY.getAsInt(),
                    ArcforgeConfig.BLENDER_PRODUCT_CAPACITY.getAsInt());
            case HYDROTREATING -> new RefiningCore.Layout(-1, -1,
                    ArcforgeConfig.HYDROTREATER_ENERGY_CAPACITY.getAsInt(),
                    ArcforgeConfig.HYDROTREATER_MAX_INPUT.getAsInt(),
                    ArcforgeConfig.HYDROTREATER_HEAT_CAPACITY.getAsInt(),
                    ArcforgeConfig.HYDROTREATER_MAX_TEMPERATURE.getAsInt(),
                    ArcforgeConfig.HYDROTREATER_FEED_CAPACITY.getAsInt(),
                    ArcforgeConfig.HYDROTREATER_PRODUCT_CAPACITY.getAsInt(),
                    ArcforgeConfig.HYDROTREATER_SECOND_FEED_CAPACITY.getAsInt());
            case SULFUR_RECOVERY -> new RefiningCore.Layout(-1, 0,
                    0, 0,
                    ArcforgeConfig.SULFUR_RECOVERY_HEAT_CAPACITY.getAsInt(),
                    ArcforgeConfig.SULFUR_RECOVERY_MAX_TEMPERATURE.getAsInt(),
                    ArcforgeConfig.SULFUR_RECOVERY_FEED_CAPACITY.getAsInt(),
                    ArcforgeConfig.SULFUR_RECOVERY_PRODUCT_CAPACITY.getAsInt(),
                    ArcforgeConfig.SULFUR_RECOVERY_SECOND_FEED_CAPACITY.getAsInt());
            case STEAM_REFORMING -> new RefiningCore.Layout(-1, -1,
                    0, 0,
                    ArcforgeConfig.SMR_HEAT_CAPACITY.getAsInt(),
                    ArcforgeConfig.SMR_MAX_TEMPERATURE.getAsInt(),
                    ArcforgeConfig.SMR_FEED_CAPACITY.getAsInt(),
                    ArcforgeConfig.SMR_PRODUCT_CAPACITY.getAsInt(),
                    ArcforgeConfig.SMR_SECOND_FEED_CAPACITY.getAsInt());
            case CRACKING, STEAM_CRACKING -> throw new IllegalArgumentException(
                    "The Cracking Unit and the Steam Cracker are multiblocks");
        };
    }

    /** Every process takes speed upgrades; powered ones take energy upgrades too. */
    public static Set<UpgradeType> upgrades(RefiningProcess process) {
        // Unpowered processes get a set with SPEED only.
        return process.powered()
                ? EnumSet.of(UpgradeType.SPEED, UpgradeType.ENERGY)
                : EnumSet.of(UpgradeType.SPEED);
    }

    /** The side layout a freshly placed machine starts with. */
    private static SideConfig defaultSides(RefiningProcess process) {
        return switch (process) {
            // The steam methane reformer puts HYDROGEN where the others put OUTPUT, which matches
            // splitsHydrogen routing hydrogen to its own faces.
            case REFORMING, COKING -> new SideConfig(SideMode.INPUT, SideMode.HEAT, SideMode.OUTPUT,
                    SideMode.GAS_OUTPUT, SideMode.NONE, SideMode.NONE);
            case HYDROTREATING -> new SideConfig(SideMode.INPUT, SideMode.HEAT, SideMode.OUTPUT,
                    SideMode.GAS_OUTPUT, SideMode.ENERGY, SideMode.NONE);
            case SULFUR_RECOVERY -> new SideConfig(SideMode.INPUT, SideMode.HEAT, SideMode.OUTPUT,
                    SideMode.GAS_OUTPUT, SideMode.OXYGEN, SideMode.NONE);
            case STEAM_REFORMING -> new SideConfig(SideMode.INPUT, SideMode.HEAT, SideMode.HYDROGEN,
                    SideMode.GAS_OUTPUT, SideMode.NONE, SideMode.NONE);
            // Only BLENDING reaches this case in a constructed machine, since the cracking
            // processes throw in type().
            default -> new SideConfig(SideMode.INPUT, SideMode.NONE, SideMode.OUTPUT,
                    SideMode.NONE, SideMode.ENERGY, SideMode.NONE);
        };
    }

    /** The modes the configurator cycles through — only faces the process' block actually exposes. */
    private static List<SideMode> sideModes(RefiningProcess process) {
        return switch (process) {
            case HYDROTREATING -> List.of(SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT, SideMode.GAS_OUTPUT,
                    SideMode.HEAT, SideMode.ENERGY, SideMode.HYDROGEN);
            case SULFUR_RECOVERY -> List.of(SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT, SideMode.GAS_OUTPUT,
                    SideMode.HEAT, SideMode.OXYGEN);
            case STEAM_REFORMING -> List.of(SideMode.NONE, SideMode.INPUT, SideMode.HYDROGEN, SideMode.GAS_OUTPUT,
                    SideMode.HEAT, SideMode.STEAM);
            // Besides the cracking processes, REFORMING, COKING and BLENDING land here. The
            // powered branch leaves out HEAT and GAS_OUTPUT; the other keeps them.
            default -> process.powered()
                    ? List.of(SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT, SideMode.ENERGY)
                    : List.of(SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT, SideMode.GAS_OUTPUT,
                    SideMode.HEAT);
        };
    }

    /**
     * Whether hydrogen leaves through its own sides, apart from the other gas products. Only the
     * steam methane reformer splits it off.
     */
    private boolean splitsHydrogen() {
        return process == RefiningProcess.STEAM_REFORMING;
    }

    /** An item handler shaped like the machine's, for the client-side menu. */
    public static MachineItemHandler clientItems(RefiningProcess process) {
        // Built from the same slot count and upgrade set as the server side, so menu slot indexes
        // line up; its change callback does nothing.
        return new MachineItemHandler(slots(process),
                (slot, resource) -> false, upgrades(process), () -> {});
    }

    /** The fields the GUI reads, by index. */
    public static ContainerData menuData(RefiningCore core, MachineBlockEntityAccess machine) {
        // Indexes 0 to 12 are energy, progress, heat and feed; 13 to 20 are per-product; 21 to 30
        // are the rest. With two product tanks, index 15 gives tank 2, which is not below 2, so it
        // returns -1, and index 18 gives the amount in tank 1.
        return new WideIntContainerData(RefiningMenu.DATA_VALUES) {
            @Override
            protected int getValue(int index) {
                /* Up to four product tanks: fluid ids at 13-16 (-1 when there is no such tank),
                 * amounts at 17-20. */
                if (index >= 13 && index < 17) {
                    int tank = index - 13;
                    return tank < core.productCount() ? RefiningCore.fluidId(core.product(tank)) : -1;
                }
                if (index >= 17 && index < 21) {
                    int tank = index - 17;
                    return tank < core.productCount() ? core.product(tank).getAmount() : 0;
                }
                return switch (index) {
                    // Processes without energy or heat have a null handler, so those indexes
                    // report 0 rather than throwing.
                    case 0 -> core.energy() != null ? core.energy().getAmountAsInt() : 0;
                    case 1 -> core.energy() != null ? core.energy().getCapacityAsInt() : 0;
                    case 2 -> core.usage();
                    case 3 -> core.progress();
                    case 4 -> core.total();
                    case 5 -> core.heat() != null ? core.heat().getStored() : 0;
                    case 6 -> core.heat() != null ? core.heat().getCapacity() : 0;
                    case 7 -> core.heat() != null ? core.heat().getTemperature() : 0;
                    case 8 -> core.minTemperature();
                    case 9 -> core.heatUsage();
                    case 10 -> RefiningCore.fluidId(core.feed());
                    case 11 -> core.feed().getAmount();
                    case 12 -> core.feed().getCapacity();
                    // Only product tank 0's capacity is sent, and it is 0 when there are no
                    // product tanks.
                    case 21 -> core.productCount() > 0 ? core.product(0).getCapacity() : 0;
                    case 22 -> core.catalystLeft();
                    case 23 -> core.catalystLife();
                    case 24 -> machine.statusOrdinal();
                    case 25 -> machine.redstoneOrdinal();
                    case 26 -> machine.sides();
                    // -1 follows the same no-tank convention as the product id indexes.
                    case 27 -> core.secondFeed() != null ? RefiningCore.fluidId(core.secondFeed()) : -1;
                    case 28 -> core.secondFeed() != null ? core.secondFeed().getAmount() : 0;
                    case 29 -> core.secondFeed() != null ? core.secondFeed().getCapacity() : 0;
                    case 30 -> core.mode().ordinal();
                    // Any index past 30 reads as 0.
                    default -> 0;
                };
            }
        };
    }

    public RefiningProcess getProcess() {
        return process;
    }

    public RefiningCore getCore() {
        return core;
    }

    /*---- tick ----*/

    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        boolean run = canRun(level);
        status = core.tick(
                level,
                run,
                upgrades(UpgradeType.SPEED),
                upgrades(UpgradeType.ENERGY));
        // When run is false the core's result is overwritten with stoppedStatus(), so the display
        // and lit state show the halt.
        if (!run) status = stoppedStatus();

        // Fires on each tick where the status is the process' running status and core progress is
        // 0. Item processes also pass the stack in slot 0; fluid-only ones pass an empty stack.
        if (status == process.runningStatus() && core.progress() == 0) {
            Fluid made = core.mainProduct();
            ArcforgeAdvancements.produced(this,
                    process.makesItem() ? items.getStack(0) : ItemStack.EMPTY,
                    made, process.getSerializedName());
        }

        setLit(status == process.runningStatus());

        // Runs whether or not the machine could run this tick, so stopped machines still drain
        // their product tanks.
        pushProducts(level, pos);

        if (process.makesItem()) {
            autoEject(level, itemOutput);
        }
    }

    /** Pushes each output group out of the faces set to its mode, up to the process' output rate per group. */
    private void pushProducts(ServerLevel level, BlockPos pos) {
        // BLENDING falls to the default; the cracking processes never reach here because such a
        // machine cannot be constructed.
        int rate = switch (process) {
            case REFORMING -> ArcforgeConfig.REFORMER_OUTPUT_RATE.getAsInt();
            case COKING -> ArcforgeConfig.COKER_OUTPUT_RATE.getAsInt();
            case HYDROTREATING -> ArcforgeConfig.HYDROTREATER_OUTPUT_RATE.getAsInt();
            case SULFUR_RECOVERY -> ArcforgeConfig.SULFUR_RECOVERY_OUTPUT_RATE.getAsInt();
            case STEAM_REFORMING -> ArcforgeConfig.SMR_OUTPUT_RATE.getAsInt();
            default -> ArcforgeConfig.BLENDER_OUTPUT_RATE.getAsInt();
        };
        // Each group starts with its own full budget. With rate 100 and two OUTPUT faces, if the
        // first takes 60 the second may take at most 40, and GAS_OUTPUT then starts again at 100.
        for (SideMode mode : new SideMode[] {SideMode.OUTPUT, SideMode.GAS_OUTPUT, SideMode.HYDROGEN}) {
            ResourceHandler<FluidResource> source = output(mode);
            // output(HYDROGEN) is null unless hydrogen is split, so that group is skipped for the
            // other processes.
            if (source == null) {
                continue;
            }
            int budget = rate;
            for (Direction direction : Direction.values()) {
                if (budget <= 0) {
                    break;
                }
                // The lookup is relative to the block's facing, so rotating the block moves which
                // world directions match a mode.
                if (sideConfig.get(getFacing(), direction) != mode) {
                    continue;
                }
                // The amount pushFluid returns is taken off the budget, which stops the loop once
                // the rate is used up.
                budget -= outputs.pushFluid(level, pos, direction, source, budget);
            }
        }
    }

    private @Nullable ResourceHandler<FluidResource> output(SideMode mode) {
        return switch (mode) {
            case OUTPUT -> core.liquidOutputs();
            // For the steam methane reformer, product tank 0 goes out HYDROGEN faces and tank 1
            // out GAS_OUTPUT faces. Every other process sends all gas products out together.
            case GAS_OUTPUT -> splitsHydrogen() ? core.productOutput(1) : core.gasOutputs();
            case HYDROGEN -> splitsHydrogen() ? core.productOutput(0) : null;
            default -> null;
        };
    }

    /*---- capabilities ----*/

    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable Direction side) {
        // Fluid-only processes expose no item handler on any side, including the null side.
        if (!process.makesItem()) {
            return null;
        }
        SideMode mode = modeFor(side);
        // A null mode, which stands for the sideless query, and OUTPUT faces both get the
        // extract-only wrapper; INPUT faces get nothing.
        return mode == null || mode == SideMode.OUTPUT ? itemOutput : null;
    }

    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable Direction side) {
        /* Without a side every tank is exposed; otherwise the side's mode picks the handler. */
        SideMode mode = modeFor(side);
        if (mode == null) {
            // The null-side query gets the core's combined handler rather than any one group.
            return core.all();
        }
        if (mode == SideMode.INPUT) {
            return inputs;
        }
        // Checked before output(mode), so a mode equal to process.secondFeed() always yields the
        // second feed tank. When secondFeed() is null this never matches, because mode is non-null
        // here.
        if (mode == process.secondFeed()) {
            return core.secondFeedInput();
        }
        return output(mode);
    }

    @Override
    public ResourceHandler<FluidResource> getInteractionFluidHandler() {
        return core.interaction();
    }

    public @Nullable EnergyHandler getEnergyHandler(@Nullable Direction side) {
        // Unpowered processes have no energy storage, so no side, not even the null side, gets a
        // handler.
        if (core.energy() == null) {
            return null;
        }
        SideMode mode = modeFor(side);
        return mode == null || mode == SideMode.ENERGY ? core.energy() : null;
    }

    public @Nullable HeatHandler getHeatHandler(@Nullable Direction side) {
        // Null for processes without a heat input, such as the blender.
        if (core.heatInput() == null) {
            return null;
        }
        SideMode mode = modeFor(side);
        return mode == null || mode == SideMode.HEAT ? core.heatInput() : null;
    }

    /*---- conduits ----*/

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        SideMode mode = modeFor(side);
        return switch (type) {
            // Fluid conduits only see INPUT and OUTPUT faces; gas and hydrogen faces show no fluid
            // connection.
            case FLUID -> mode == SideMode.INPUT ? ConnectionMode.INPUT
                    : mode == SideMode.OUTPUT ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            // Gas conduits pull from GAS_OUTPUT faces, and from HYDROGEN faces only when hydrogen
            // is split. They feed INPUT or second-feed faces only for processes that have a second
            // feed.
            case GAS -> mode == SideMode.GAS_OUTPUT
                    || (mode == SideMode.HYDROGEN && splitsHydrogen())
                            ? ConnectionMode.OUTPUT
                            : (process.secondFeed() != null
                                            && (mode == SideMode.INPUT
                                                    || mode == process.secondFeed())
                                    ? ConnectionMode.INPUT
                                    : ConnectionMode.NONE);
            case ITEM -> process.makesItem() && mode == SideMode.OUTPUT
                    ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            case ENERGY -> mode == SideMode.ENERGY && core.energy() != null
                    ? ConnectionMode.INPUT : ConnectionMode.NONE;
            // Uses core.heat() here while getHeatHandler checks core.heatInput(); both gate on the
            // process having heat.
            case THERMAL -> mode == SideMode.HEAT && core.heat() != null
                    ? ConnectionMode.INPUT : ConnectionMode.NONE;
        };
    }

    /*---- lifecycle ----*/

    @Override
    protected void loadAdditional(ValueInput input) {
        // The superclass state is read before the core's tanks and progress; saveAdditional keeps
        // the same order.
        super.loadAdditional(input);
        core.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        core.save(output);
    }

    @Override
    public Component getDisplayName() {
        // COKING, for example, gives the key container.arcforge.coker.
        return Component.translatable("container.arcforge." + name(process));
    }

    /** The name of the process' machine, used as the display-name suffix. */
    public static String name(RefiningProcess process) {
        // Unlike type() and layout(), this covers the cracking processes too, so it never throws.
        return switch (process) {
            case REFORMING -> "catalytic_reformer";
            case COKING -> "coker";
            case BLENDING -> "lubricant_blender";
            case HYDROTREATING -> "hydrotreater";
            case SULFUR_RECOVERY -> "sulfur_recovery_unit";
            case STEAM_REFORMING -> "steam_methane_reformer";
            case CRACKING -> "cracking_unit";
            case STEAM_CRACKING -> "steam_cracker";
        };
    }

    /*---- menu ----*/

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu gets the live item storage and the same data instance, so slot and index
        // changes reach the client through it.
        return new RefiningMenu(process, containerId, inventory, worldPosition, items, data);
    }

    /** The machine state the screen data reads besides the core. */
    public interface MachineBlockEntityAccess {
        int statusOrdinal();
        int redstoneOrdinal();
        int sides();
    }

    /** Reads this block entity's live state. */
    public MachineBlockEntityAccess access() {
        // Each method reads the current field on every call instead of copying values when
        // access() is called.
        return new MachineBlockEntityAccess() {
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
                // Returns the packed side layout that the GUI reads at index 26.
                return packedSides();
            }
        };
    }
}

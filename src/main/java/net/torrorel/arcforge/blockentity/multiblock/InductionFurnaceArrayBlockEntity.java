/*
 * Runs a 3×3×3 cube multiblock that processes three independent lanes, with input slots 0–2 each
 * feeding output slots 3–5. Each server tick first services the ports, then, if formed, looks up a
 * recipe for every lane: arcforge smelting first, sintering as the fallback. A lane advances only
 * while its output can take the result and the power draw succeeds. Per-lane progress is saved
 * with the block; totals, usage and status are recomputed every tick and reach the menu through
 * the container data.
 */
package net.torrorel.arcforge.blockentity.multiblock;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.multiblock.InductionFurnaceArrayMenu;
import net.torrorel.arcforge.multiblock.CubeMultiblockStructure;
import net.torrorel.arcforge.recipe.MachineRecipes;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/**
 * The Induction Furnace Array: a 3×3×3 cube smelting and sintering in three lanes at once, at
 * twice a furnace's speed and for a quarter less power.
 */
public class InductionFurnaceArrayBlockEntity extends CubeMultiblockBlockEntity {
    public static final CubeMultiblockStructure<InductionFurnaceArrayBlockEntity> STRUCTURE =
            new CubeMultiblockStructure<>(ModBlocks.INDUCTION_FURNACE_ARRAY_CASING, InductionFurnaceArrayBlockEntity.class);
    /**
     * Lane i reads input slot i and writes output slot LANES + i, so the item handler holds LANES
     * * 2 slots.
     */
    public static final int LANES = 3;
    private static final Set<UpgradeType> UPGRADES = Set.of(UpgradeType.SPEED, UpgradeType.ENERGY);
    private static final List<SideMode> SIDE_MODES = List.of(SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT, SideMode.ENERGY);
    private static final int ENERGY_CAPACITY = 200_000;
    private static final int MAX_INPUT = 10_000;
    /** Ticks a smelting takes in one furnace, and the FE that furnace draws per tick. */
    private static final int TIME = 200;
    private static final int ENERGY_PER_TICK = 40;
    /** The array's speed over one furnace, and the share of power it saves, in percent. */
    private static final double SPEED = 2.0;
    private static final int POWER_SAVING = 25;

    /**
     * Ticks done per lane; kept while a lane is stopped or starved, reset to 0 when its recipe or
     * output no longer fits.
     */
    private final int[] progress = new int[LANES];
    /**
     * Ticks each lane needs at the current speed; 0 when the lane has nothing it can make.
     */
    private final int[] total = new int[LANES];
    private final ContainerData data = new WideIntContainerData(InductionFurnaceArrayMenu.DATA_VALUES) {
        @Override
        protected int getValue(int index) {
            return switch (index) {
                case InductionFurnaceArrayMenu.DATA_ENERGY -> energy.getAmountAsInt();
                case InductionFurnaceArrayMenu.DATA_CAPACITY -> energy.getCapacityAsInt();
                case InductionFurnaceArrayMenu.DATA_USAGE -> usage;
                // Sent as tenths because the container data carries ints, so a speed of 2.0 is
                // sent as 20.
                case InductionFurnaceArrayMenu.DATA_SPEED -> (int) Math.round(speed() * 10);
                case InductionFurnaceArrayMenu.DATA_POWER_SAVING -> POWER_SAVING;
                case InductionFurnaceArrayMenu.DATA_STATUS -> status.ordinal();
                case InductionFurnaceArrayMenu.DATA_REDSTONE_MODE -> redstoneMode.ordinal();
                case InductionFurnaceArrayMenu.DATA_SIDE_CONFIG -> packedSides();
                // Indices not named above are per-lane values: those below DATA_TOTAL are read as
                // progress offset by DATA_PROGRESS, the rest as total offset by DATA_TOTAL.
                default -> index < InductionFurnaceArrayMenu.DATA_TOTAL ? progress[index - InductionFurnaceArrayMenu.DATA_PROGRESS]
                        : total[index - InductionFurnaceArrayMenu.DATA_TOTAL];
            };
        }
    };

    public InductionFurnaceArrayBlockEntity(BlockPos pos, BlockState state) {
        // Output slots (index ≥ LANES) take any item, while input slots take only what
        // MachineRecipes reports as a smelting input; the slot array passes indices 3–5 and the
        // last predicate is true for slots 0–2.
        super(ModBlockEntityTypes.INDUCTION_FURNACE_ARRAY.get(), pos, state, LANES * 2,
                (level, slot, resource) -> slot >= LANES || MachineRecipes.isSmeltingInput(level, resource.toStack(1)),
                UPGRADES,
                new SideConfig(SideMode.INPUT, SideMode.OUTPUT, SideMode.ENERGY, SideMode.ENERGY, SideMode.NONE, SideMode.NONE),
                SIDE_MODES, true, ENERGY_CAPACITY, MAX_INPUT, new int[] {LANES, LANES + 1, LANES + 2}, slot -> slot < LANES);
    }

    public static MachineItemHandler clientItems() {
        // Client-side handler with the same slot count and upgrades, but it accepts any item and
        // its change callback does nothing.
        return new MachineItemHandler(LANES * 2, (slot, resource) -> true, UPGRADES, () -> { });
    }

    @Override
    protected CubeMultiblockStructure<?> structure() {
        return STRUCTURE;
    }

    private double speed() {
        // The base 2.0 scaled by the installed speed upgrades; it divides recipe time and
        // multiplies the energy cost.
        return SPEED * speedMultiplier();
    }

    /** What one item becomes, and the ticks it takes in one furnace. */
    private record Smelt(ItemStack result, int time) {
    }

    /**
     * Returns null when neither recipe type matches. Only one item is tested, so a full stack
     * gives the same result as a single item.
     */
    private @Nullable Smelt smelt(ServerLevel level, ItemStack input) {
        ItemStack one = input.copyWithCount(1);
        // Arcforge smelting takes a two-slot input, so the lone item goes first and an empty stack
        // second; these recipes always take TIME ticks.
        var smelting = MachineRecipes.arcforgeSmelting(level, one, ItemStack.EMPTY);
        if (smelting.isPresent()) {
            return new Smelt(smelting.get().value().assemble(CraftingInput.of(2, 1, List.of(one, ItemStack.EMPTY))), TIME);
        }
        // Sintering is tried only when no smelting recipe matched, and it brings its own time.
        return MachineRecipes.sintering(level, one)
                .map(holder -> new Smelt(holder.value().assemble(new SingleRecipeInput(one)), holder.value().time()))
                .orElse(null);
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        // Ports are ticked before the formed check, so they run even on an unformed cube.
        tickPorts(level);
        if (!isFormed()) {
            return;
        }
        // Rebuilt from the lanes that actually draw power this tick.
        usage = 0;
        boolean working = false;
        boolean starved = false;
        boolean run = canRun(level);
        // Cost is per working lane per tick. With both multipliers at 1, speed is 2.0 and cost =
        // ceil(40 × 2.0 × 1 × 75 / 100) = 60 FE, so three busy lanes draw 180 FE.
        int cost = (int) Math.ceil(ENERGY_PER_TICK * speed() * UpgradeType.energyCostMultiplier(upgrades(UpgradeType.ENERGY))
                * (100 - POWER_SAVING) / 100);
        for (int lane = 0; lane < LANES; lane++) {
            ItemStack input = items.getStack(lane);
            Smelt smelt = input.isEmpty() ? null : smelt(level, input);
            ItemStack result = smelt == null ? ItemStack.EMPTY : smelt.result();
            ItemStack held = items.getStack(LANES + lane);
            // Resets the lane when it has no result, or when the output holds a different item or
            // would overflow: 63 held plus 2 produced is 65, above a max of 64.
            if (result.isEmpty() || !held.isEmpty() && (!ItemStack.isSameItemSameComponents(held, result)
                    || held.getCount() + result.getCount() > held.getMaxStackSize())) {
                progress[lane] = 0;
                total[lane] = 0;
                continue;
            }
            // Computed before the run check so the menu shows the length even while stopped: 200 /
            // 2.0 = 100 ticks, and Math.max keeps it at least 1 at very high speeds.
            total[lane] = Math.max(1, (int) Math.round(smelt.time() / speed()));
            if (!run) {
                continue;
            }
            // A failed draw leaves progress as it is and marks the machine starved; later lanes
            // still try to draw.
            if (!energy.consume(cost)) {
                starved = true;
                continue;
            }
            usage += cost;
            working = true;
            // On completion, progress restarts and the output grows by one result.
            if (++progress[lane] >= total[lane]) {
                progress[lane] = 0;
                items.setStack(LANES + lane, held.isEmpty() ? result : held.copyWithCount(held.getCount() + result.getCount()));
                // The input stack is shrunk and then set back so the handler records the change;
                // an emptied stack is stored as EMPTY.
                input.shrink(1);
                items.setStack(lane, input.isEmpty() ? ItemStack.EMPTY : input);
            }
            setChanged();
        }
        // Order matters: a stop from canRun wins, then any working lane gives SMELTING, then any
        // starved lane gives NO_POWER, and only otherwise IDLE.
        status = !run ? stoppedStatus() : working ? MachineStatus.SMELTING : starved ? MachineStatus.NO_POWER : MachineStatus.IDLE;
        setLit(working);
    }

    @Override
    public ConnectionMode getConduitConnection(SideMode mode, ConduitType type) {
        // Item conduits feed INPUT faces and pull from OUTPUT faces; energy enters only on ENERGY
        // faces, and other conduit types never connect.
        return switch (type) {
            case ITEM -> mode == SideMode.INPUT ? ConnectionMode.INPUT : mode == SideMode.OUTPUT ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            case ENERGY -> mode == SideMode.ENERGY ? ConnectionMode.INPUT : ConnectionMode.NONE;
            default -> ConnectionMode.NONE;
        };
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        for (int lane = 0; lane < LANES; lane++) {
            // Only progress is stored, because totals are recomputed on the next tick; a missing
            // key loads as 0.
            progress[lane] = input.getIntOr("progress_" + lane, 0);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        for (int lane = 0; lane < LANES; lane++) {
            output.putInt("progress_" + lane, progress[lane]);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.arcforge.induction_furnace_array");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new InductionFurnaceArrayMenu(containerId, inventory, worldPosition, items, data);
    }
}

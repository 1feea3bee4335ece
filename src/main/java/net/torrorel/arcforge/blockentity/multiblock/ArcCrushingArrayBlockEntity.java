/*
 * Runs three independent crushing lanes inside a formed 3×3×3 cube. Each server tick first hands
 * structure checks, redstone sampling and output ejection to the base class through tickPorts, and
 * stops there unless the cube is formed. It then walks lanes 0 to 2: it matches each lane's input
 * slot to a crushing recipe, charges energy for each lane that works, and moves a finished result
 * into that lane's output slot. Slots 0 to 2 are inputs and 3 to 5 are outputs, linked through
 * inputSlot and outputSlot, and per-lane progress is saved as progress_0 to progress_2. Ore
 * recipes give twice the result count, both in the room check and in delivery.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.CubeMultiblockStructure;
import net.torrorel.arcforge.recipe.MachineRecipes;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/**
 * The Arc Crushing Array: a 3×3×3 cube crushing in three lanes at once, and getting twice what
 * crushing an ore gives.
 */
public class ArcCrushingArrayBlockEntity extends CubeMultiblockBlockEntity {
    /**
     * The shape test the base class runs through structure(), built from the array's casing block.
     */
    public static final CubeMultiblockStructure<ArcCrushingArrayBlockEntity> STRUCTURE =
            new CubeMultiblockStructure<>(ModBlocks.ARC_CRUSHING_ARRAY_CASING, ArcCrushingArrayBlockEntity.class);
    public static final int LANES = 3;
    private static final List<SideMode> SIDE_MODES = List.of(SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT, SideMode.ENERGY);
    private static final int ENERGY_CAPACITY = 200_000;
    private static final int MAX_INPUT = 10_000;
    /** Ticks one crushing takes without upgrades, and the FE it draws per tick. */
    private static final int TIME = 100;
    private static final int ENERGY_PER_TICK = 100;

    /**
     * Ticks done per lane. A lane resets to 0 as soon as it has no usable recipe or no output
     * room, so a blocked or swapped input starts over.
     */
    private final int[] progress = new int[LANES];

    public ArcCrushingArrayBlockEntity(BlockPos pos, BlockState state) {
        // Six slots. The filter lets anything into output slots (slot >= 3) and only items with a
        // crushing recipe into inputs, or anything while there is no level. Automation may insert
        // only into slots below LANES and extract only from the three listed output slots.
        super(ModBlockEntityTypes.ARC_CRUSHING_ARRAY.get(), pos, state, LANES * 2,
                (level, slot, resource) -> slot >= LANES || level == null
                        || MachineRecipes.crushing(level, resource.toStack(1)).isPresent(),
                Set.of(UpgradeType.SPEED, UpgradeType.ENERGY),
                new SideConfig(SideMode.INPUT, SideMode.OUTPUT, SideMode.ENERGY, SideMode.ENERGY, SideMode.NONE, SideMode.NONE),
                SIDE_MODES, true, ENERGY_CAPACITY, MAX_INPUT, new int[] {outputSlot(0), outputSlot(1), outputSlot(2)},
                slot -> slot < LANES);
    }

    public static int inputSlot(int lane) {
        return lane;
    }

    public static int outputSlot(int lane) {
        return LANES + lane;
    }

    @Override
    protected CubeMultiblockStructure<?> structure() {
        return STRUCTURE;
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        tickPorts(level);
        if (!isFormed()) {
            return;
        }
        usage = 0;
        boolean working = false;
        // Speed upgrades shorten the time and raise the per-lane cost. With a speed multiplier of
        // 2 and an energy multiplier of 0.75, for example, 100 × 2 × 0.75 = 150 FE per tick, and
        // ceil rounds any fraction up.
        int time = UpgradeType.time(TIME, upgrades(UpgradeType.SPEED));
        int cost = (int) Math.ceil(ENERGY_PER_TICK * speedMultiplier()
                * UpgradeType.energyCostMultiplier(upgrades(UpgradeType.ENERGY)));
        // Read once, so every lane sees the same run state this tick.
        boolean run = canRun(level);
        boolean starved = false;
        for (int lane = 0; lane < LANES; lane++) {
            ItemStack input = items.getStack(inputSlot(lane));
            var recipe = MachineRecipes.crushing(level, input).orElse(null);
            ItemStack result = recipe == null ? ItemStack.EMPTY : recipe.value().result().map(r -> r.create()).orElse(ItemStack.EMPTY);
            // When recipe is null the result is EMPTY, so the || short-circuits before recipe is
            // dereferenced.
            if (result.isEmpty() || !fits(lane, result, recipe.value().ore())) {
                progress[lane] = 0;
                continue;
            }
            // A stopped lane keeps its progress rather than resetting.
            if (!run) {
                continue;
            }
            // Energy is drawn per working lane per tick. A lane that cannot be paid keeps its
            // progress and marks the tick as starved.
            if (!energy.consume(cost)) {
                starved = true;
                continue;
            }
            // Sums over lanes: three working lanes at 100 FE report a usage of 300.
            usage += cost;
            working = true;
            // A lane finishes on the paid tick that brings progress up to time, so with time 100
            // that is the 100th tick.
            if (++progress[lane] >= time) {
                progress[lane] = 0;
                // Same doubling as in fits(): an ore recipe giving 1 item delivers 2.
                ItemStack out = result.copyWithCount(result.getCount() * (recipe.value().ore() ? 2 : 1));
                ItemStack held = items.getStack(outputSlot(lane));
                // fits() has already confirmed that the held stack is the same item and has room,
                // so the counts are simply added.
                items.setStack(outputSlot(lane), held.isEmpty() ? out : held.copyWithCount(held.getCount() + out.getCount()));
                input.shrink(1);
                // An emptied input is replaced with EMPTY, and setStack is called so the container
                // registers the change.
                items.setStack(inputSlot(lane), input.isEmpty() ? ItemStack.EMPTY : input);
            }
            setChanged();
        }
        // Precedence: stopped, then crushing if any lane worked, then no power if any lane could
        // not pay, else idle.
        status = !run ? stoppedStatus() : working ? MachineStatus.CRUSHING : starved ? MachineStatus.NO_POWER : MachineStatus.IDLE;
        setLit(working);
    }

    /** Whether a lane's output slot has room for one crushing's result. */
    private boolean fits(int lane, ItemStack result, boolean ore) {
        // Mirrors serverTick's doubling. Holding 60 of the item with a max of 64, an ore result of
        // 2 becomes 4, and 64 ≤ 64 fits. Because && binds tighter than ||, an empty slot always
        // fits.
        ItemStack held = items.getStack(outputSlot(lane));
        int count = result.getCount() * (ore ? 2 : 1);
        return held.isEmpty() || ItemStack.isSameItemSameComponents(held, result)
                && held.getCount() + count <= held.getMaxStackSize();
    }

    @Override
    public ConnectionMode getConduitConnection(SideMode mode, ConduitType type) {
        // Item conduits follow the INPUT and OUTPUT faces, and energy conduits connect only as
        // input on ENERGY faces.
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
        return Component.translatable("container.arcforge.arc_crushing_array");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return null;
    }
}

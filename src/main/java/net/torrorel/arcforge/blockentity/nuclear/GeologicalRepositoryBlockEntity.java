/*
 * Stores vitrified waste logs and dry casks as running counters instead of items: anything placed
 * in the single filtered slot is absorbed by store() when the site passes isValidSite, and the
 * slot is emptied. Log activity is kept as a value anchored at logTime and decayed lazily whenever
 * it is read or added to, while cask activity is a plain sum. The menu reads counts, scaled
 * activity and site validity through a read-only ContainerData, and the counters and slot are
 * persisted and pushed to clients via sync().
 */
package net.torrorel.arcforge.blockentity.nuclear;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.menu.nuclear.GeologicalRepositoryMenu;
import net.torrorel.arcforge.nuclear.RadiationField;
import net.torrorel.arcforge.nuclear.RadiationSource;
import net.torrorel.arcforge.nuclear.WasteLog;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.transfer.item.FilteredItemHandler;

/**
 * Deep storage for vitrified waste logs and dry casks.
 * <p>
 * A valid site lies no higher than the configured maximum height and has at
 * least {@link #MIN_ROCK} deepslate-ore-replaceable neighbours.
 */
public class GeologicalRepositoryBlockEntity extends NuclearBlockEntity
    implements RadiationSource, MenuProvider {

    public static final int MIN_ROCK = 4;

    /**
     * The filter reuses accepts(), so only logs and casks can enter, and every change runs
     * onSlotChanged to try storing at once.
     */
    private final FilteredItemHandler slot = new FilteredItemHandler(1,
        (index, resource) -> accepts(resource.toStack(1)),
        this::onSlotChanged);

    /** Vitrified waste logs stored. */
    private int logs;

    /** Dry casks stored. */
    private int casks;

    /** Individual rods inside those casks. */
    private int rods;

    /**
     * Log emission as it was at logTime; activity() and store() apply the decay for the elapsed
     * ticks instead of updating it each tick.
     */
    private double logActivity;
    private long logTime;
    /**
     * Summed cask emission, never decayed.
     */
    private double caskActivity;

    public GeologicalRepositoryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.GEOLOGICAL_REPOSITORY.get(), pos, state);
    }

    public static boolean accepts(ItemStack stack) {
        return stack.is(ModItems.VITRIFIED_WASTE_LOG.get())
            || stack.is(ModItems.DRY_CASK.get());
    }

    /** Deep-slate-ore neighbours: the cavern-wall proxy. */
    public static boolean isValidSite(Level level, BlockPos pos) {
        // The height check runs first, so sites that are too high skip the six neighbour lookups.
        if (pos.getY() > ArcforgeConfig.REPOSITORY_MAX_Y.getAsInt()) {
            return false;
        }

        // All six faces are counted: four deepslate-replaceable neighbours and two air gives 4,
        // which passes, while three fails.
        int rock = 0;
        for (Direction direction : Direction.values()) {
            if (level.getBlockState(pos.relative(direction)).is(BlockTags.DEEPSLATE_ORE_REPLACEABLES)) {
                rock++;
            }
        }
        return rock >= MIN_ROCK;
    }

    public FilteredItemHandler getSlot() {
        return slot;
    }

    public int logs() {
        return logs;
    }

    public int casks() {
        return casks;
    }

    public int rods() {
        return rods;
    }

    /** Current emission of everything in the repository, decayed to now. */
    public double activity() {
        // Without a level, now equals logTime, so no time has elapsed and the stored log value is
        // returned undecayed.
        long now = level != null ? level.getGameTime() : logTime;
        return WasteLog.decayed(logActivity, now - logTime) + caskActivity;
    }

    private void onSlotChanged() {
        // Storing happens only on the server; the client copy changes through synced data.
        if (level == null || level.isClientSide()) {
            return;
        }

        // On a valid site anything put in the slot is stored at once.
        ItemStack stack = slot.getStack(0);
        // An empty slot or an invalid site leaves the stack where it is and only marks the entity
        // dirty.
        if (stack.isEmpty() || !isValidSite(level, worldPosition)) {
            setChanged();
            return;
        }

        store(stack);
        // The whole stack has been absorbed, so the slot is cleared.
        slot.set(0, ItemResource.EMPTY, 0);
    }

    /** Adds a waste log or dry cask stack to the stored totals. */
    public void store(ItemStack stack) {
        long now = level != null ? level.getGameTime() : 0L;

        if (stack.is(ModItems.VITRIFIED_WASTE_LOG.get())) {
            // Existing activity is decayed to now before the new stack's rate is added, then the
            // anchor moves to now, so all logs share one decay curve.
            logActivity = WasteLog.decayed(logActivity, now - logTime) + RadiationField.rate(stack);
            logTime = now;
            logs += stack.getCount();
        } else if (stack.is(ModItems.DRY_CASK.get())) {
            casks += stack.getCount();

            // Every item held in the cask counts as rods and adds its activity per cask.
            ItemContainerContents contents = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
            // Rods and activity scale with the stack size: two casks each holding three rods add 6
            // rods and twice the three-rod rate.
            for (ItemStack held : (Iterable<ItemStack>) contents.nonEmptyItemCopyStream()::iterator) {
                this.rods += held.getCount() * stack.getCount();
                caskActivity += RadiationField.rate(held) * stack.getCount();
            }
        }

        ArcforgeAdvancements.produced(this, stack, null, "repository");
        // Marks dirty and sends the new totals to watching clients.
        sync();
    }

    @Override
    public double radiationRate() {
        // The repository itself emits nothing; its activity is only reported.
        return 0;
    }

    @Override
    public Vec3 radiationCentre() {
        return Vec3.atCenterOf(worldPosition);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.arcforge.geological_repository");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new GeologicalRepositoryMenu(containerId, inventory, worldPosition, slot, data);
    }

    // Values shown in the menu; read-only.
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case DATA_LOGS -> logs;
                case DATA_CASKS -> casks;
                case DATA_RODS -> rods;
                // ContainerData carries only ints, so activity is sent in tenths and clamped:
                // 12.34 becomes 123.
                case DATA_ACTIVITY -> (int) Math.min(Integer.MAX_VALUE, Math.round(activity() * 10));
                // Validity is checked again on every read, so breaking nearby rock shows up in the
                // menu.
                case DATA_VALID -> level != null && isValidSite(level, worldPosition) ? 1 : 0;
                default -> 0;
            };
        }

        // Writes from the menu are ignored.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_VALUES;
        }
    };

    /**
     * These indices match the switch in data; DATA_VALUES is the slot count reported by getCount.
     */
    public static final int DATA_LOGS = 0;
    public static final int DATA_CASKS = 1;
    public static final int DATA_RODS = 2;
    public static final int DATA_ACTIVITY = 3;
    public static final int DATA_VALID = 4;
    public static final int DATA_VALUES = 5;

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        logs = in.getIntOr("logs", 0);
        casks = in.getIntOr("casks", 0);
        rods = in.getIntOr("rods", 0);
        logActivity = in.getDoubleOr("log_activity", 0);
        // Restoring the anchor time lets decay after loading continue from the saved point.
        logTime = in.getLongOr("log_time", 0);
        caskActivity = in.getDoubleOr("cask_activity", 0);
        slot.deserialize(in.childOrEmpty("slot"));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("logs", logs);
        out.putInt("casks", casks);
        out.putInt("rods", rods);
        out.putDouble("log_activity", logActivity);
        out.putLong("log_time", logTime);
        out.putDouble("cask_activity", caskActivity);
        slot.serialize(out.child("slot"));
    }
}

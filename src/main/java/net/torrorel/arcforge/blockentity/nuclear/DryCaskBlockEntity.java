/*
 * Keeps fuel rods in a fixed array of seven slots: insert fills the lowest empty slot and extract
 * empties the highest filled one, so rods come out in reverse loading order. Only rods below the
 * configured decay-heat limit are accepted. The cask reports the summed rod radiation scaled by a
 * transmission factor. The rods are saved with the block and carried onto the dropped item through
 * the container component, so a broken cask keeps its fuel.
 */
package net.torrorel.arcforge.blockentity.nuclear;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.item.nuclear.FuelRodItem;
import net.torrorel.arcforge.nuclear.FuelRod;
import net.torrorel.arcforge.nuclear.RadiationField;
import net.torrorel.arcforge.nuclear.RadiationSource;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

/**
 * A dry-storage cask holding up to {@value #SLOTS} fuel rods whose decay heat has fallen below the configured limit.
 */
public class DryCaskBlockEntity extends NuclearBlockEntity implements RadiationSource {
    public static final int SLOTS = 7;

    /**
     * Filled with ItemStack.EMPTY in the constructor, so every slot starts non-null.
     */
    private final ItemStack[] rods = new ItemStack[SLOTS];

    public DryCaskBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.DRY_CASK.get(), pos, state);
        Arrays.fill(rods, ItemStack.EMPTY);
    }

    /** Whether the stack is a fuel rod whose decay heat is below the configured cask limit. */
    public static boolean accepts(ItemStack stack, long now) {
        // The comparison is strict, so a rod exactly at the limit is refused; the heat is
        // evaluated at the time passed in.
        return FuelRodItem.isFuelRod(stack)
                && FuelRod.of(stack).decayHeat(now) < ArcforgeConfig.DRY_CASK_MAX_HEAT.getAsDouble();
    }

    public int count() {
        return nonEmpty(rods).size();
    }

    /** Loads a rod into the first empty slot. */
    public boolean insert(ItemStack rod, long now) {
        if (!accepts(rod, now)) {
            return false;
        }
        // Only one item of the stack is stored; false here means all seven slots are taken.
        for (int i = 0; i < SLOTS; i++) {
            if (rods[i].isEmpty()) {
                rods[i] = rod.copyWithCount(1);
                sync();
                return true;
            }
        }
        return false;
    }

    /** Removes the top rod (last loaded, first out). */
    public ItemStack extract() {
        // Scans from the top so the most recently loaded rod leaves first; an empty cask returns
        // EMPTY.
        for (int i = SLOTS - 1; i >= 0; i--) {
            if (!rods[i].isEmpty()) {
                ItemStack out = rods[i];
                rods[i] = ItemStack.EMPTY;
                sync();
                return out;
            }
        }
        return ItemStack.EMPTY;
    }

    public List<ItemStack> contents() {
        return nonEmpty(rods);
    }

    @Override
    public double radiationRate() {
        // the rods' summed emission, scaled by the cask's transmission
        double rate = 0d;
        for (ItemStack rod : rods) {
            rate += RadiationField.rate(rod);
        }
        return rate * ArcforgeConfig.DRY_CASK_TRANSMISSION.getAsDouble();
    }

    @Override
    public Vec3 radiationCentre() {
        return Vec3.atCenterOf(worldPosition);
    }

    // -- breaking and placing a full cask keeps the fuel in it --

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // The full slot array, empties included, is turned into the container contents.
        List<ItemStack> stacks = new ArrayList<>(List.of(rods));
        ItemContainerContents contents = ItemContainerContents.fromItems(stacks);
        // An all-empty cask sets no component, so it drops without stored contents.
        if (!contents.equals(ItemContainerContents.EMPTY)) {
            components.set(DataComponents.CONTAINER, contents);
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        ItemContainerContents contents = components.get(DataComponents.CONTAINER);
        // Without a container component the current rods stay as they are; copyInto fills a fresh
        // seven-slot list, so entries it lacks become EMPTY.
        if (contents != null) {
            NonNullList<ItemStack> stacks = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
            contents.copyInto(stacks);
            for (int i = 0; i < SLOTS; i++) {
                rods[i] = stacks.get(i);
            }
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // The saved rods are dropped from the item's block-entity data because the container
        // component already carries them.
        output.discard("rods");
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        readSlots(in, "rods", rods);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        storeSlots(out, "rods", rods);
    }
}

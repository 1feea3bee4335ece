package net.torrorel.arcforge.client.renderer.item;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.torrorel.arcforge.block.storage.StorageBlock;
import net.torrorel.arcforge.blockentity.storage.EnergyCellBlockEntity;
import net.torrorel.arcforge.registry.ModDataComponents;

import org.jspecify.annotations.Nullable;

/**
 * The {@code cell_charge} item-model range-select property: how full a storage cell's internal buffer
 * is, read from the cell's {@link ModDataComponents#ENERGY} component against its tier's capacity.
 * Items that aren't storage cells report 0.
 */
public record CellChargeProperty() implements RangeSelectItemModelProperty {
    /** Registry id of this property — what the model files name in {@code "property": "arcforge:cell_charge"}. */
    public static final Identifier ID = Identifier.fromNamespaceAndPath("arcforge", "cell_charge");

    /**
     * The record has no fields, so the codec decodes to this single empty instance and reads
     * nothing from the model file.
     */
    public static final MapCodec<CellChargeProperty> MAP_CODEC = MapCodec.unit(new CellChargeProperty());

    public float get(ItemStack stack, @Nullable ClientLevel level, @Nullable ItemOwner owner, int seed) {
        // Only block items whose block is a StorageBlock have a charge; the block's tier supplies
        // the capacity to measure against.
        if (stack.getItem() instanceof BlockItem blockItem
                && blockItem.getBlock() instanceof StorageBlock storage) {
            // A stack without the ENERGY component counts as holding 0, so a new cell reads as
            // empty rather than failing.
            return EnergyCellBlockEntity.chargeLevel(
                    stack.getOrDefault(ModDataComponents.ENERGY.get(), 0), storage.getTier().cellCapacity());
        }
        // Any other item reports 0, the lowest range entry.
        return 0f;
    }

    public MapCodec<CellChargeProperty> type() {
        return MAP_CODEC;
    }
}

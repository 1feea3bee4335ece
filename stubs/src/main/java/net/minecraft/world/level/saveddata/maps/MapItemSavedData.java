// Stand-in for Minecraft's MapItemSavedData: map data; here only the target-decoration helper.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.MapDecorations;
import net.minecraft.world.level.saveddata.SavedData;

/** A map's saved data. */
public class MapItemSavedData extends SavedData {
    public MapItemSavedData() {
    }

    /** Adds (or replaces) the decoration {@code id} at {@code pos} in the stack's MAP_DECORATIONS component. */
    public static void addTargetDecoration(ItemStack stack, BlockPos pos, String id,
            Holder<MapDecorationType> type) {
        MapDecorations current = stack.getOrDefault(DataComponents.MAP_DECORATIONS, MapDecorations.EMPTY);
        MapDecorations.Entry entry = new MapDecorations.Entry(type, pos.getX(), pos.getZ(), 180.0F);
        stack.set(DataComponents.MAP_DECORATIONS, current.withDecoration(id, entry));
    }
}

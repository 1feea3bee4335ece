// Stand-in for Minecraft's EquipmentAsset: the marker type of equipment model asset keys.
package net.minecraft.world.item.equipment;

/** Marker type for {@link EquipmentAssets} keys. */
public interface EquipmentAsset {
}

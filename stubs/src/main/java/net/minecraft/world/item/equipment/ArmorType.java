// Stand-in for Minecraft's ArmorType: the kinds of armor piece and the slot each goes in.
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

/** An armor piece kind. */
public enum ArmorType {
    HELMET(EquipmentSlot.HEAD, 11),
    CHESTPLATE(EquipmentSlot.CHEST, 16),
    LEGGINGS(EquipmentSlot.LEGS, 15),
    BOOTS(EquipmentSlot.FEET, 13),
    BODY(EquipmentSlot.BODY, 16);

    private final EquipmentSlot slot;
    private final int unitDurability;

    ArmorType(EquipmentSlot slot, int unitDurability) {
        this.slot = slot;
        this.unitDurability = unitDurability;
    }

    public EquipmentSlot getSlot() {
        return slot;
    }

    /** The durability of this piece for a material durability multiplier. */
    public int getDurability(int baseDurability) {
        return unitDurability * baseDurability;
    }
}

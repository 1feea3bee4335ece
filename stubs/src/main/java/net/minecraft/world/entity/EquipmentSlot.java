// Stand-in for Minecraft's EquipmentSlot: the hand and armour slots of a living entity.
package net.minecraft.world.entity;

/** Hand and armour slots, in the game's order. */
public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD,
    BODY
}

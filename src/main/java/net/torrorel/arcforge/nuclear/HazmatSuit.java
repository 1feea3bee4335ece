package net.torrorel.arcforge.nuclear;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.tag.ModItemTags;

/** The hazmat suit: armor pieces in the {@code HAZMAT_SUIT} item tag, each cutting the radiation
 * that reaches the wearer. */
public final class HazmatSuit {

    /** The hazmat suit's armor material, with leather's equip sound. */
    public static final ArmorMaterial ARMOR = new ArmorMaterial(
            12, // durability
            Map.of(ArmorType.HELMET, 1, ArmorType.CHESTPLATE, 3, ArmorType.LEGGINGS, 2, ArmorType.BOOTS, 1, ArmorType.BODY, 3),
            9,
            SoundEvents.ARMOR_EQUIP_LEATHER,
            0,
            0,
            ModItemTags.REPAIRS_HAZMAT_SUIT,
            ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath("arcforge", "hazmat"))
    );

    /** The armor slots, head to feet. */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /** Each slot's share of the suit's coverage, in the order of {@link #SLOTS}; they add up to 1. */
    private static final double[] SHARE = { 0.15, 0.40, 0.30, 0.15 };

    private HazmatSuit() {}

    /** The pieces of the suit worn: 0..4. */
    public static int pieces(LivingEntity entity) {
        int count = 0;
        // Only these four slots are checked; the body slot never counts.
        for (EquipmentSlot slot : SLOTS) {
            // A piece counts if its item is in the tag, whatever its material.
            if (entity.getItemBySlot(slot).is(ModItemTags.HAZMAT_SUIT)) count++;
        }
        return count;
    }

    /** The radiation transmission the wearer sees: 1.0 bare, falling to the configured full-set
     * value as the worn pieces' shares add up. */
    public static double transmission(LivingEntity entity) {
        double cover = 0;
        // SLOTS and SHARE are read by the same index, so they must keep the same length and order.
        for (int i = 0; i < SLOTS.length; i++) {
            if (entity.getItemBySlot(SLOTS[i]).is(ModItemTags.HAZMAT_SUIT)) cover += SHARE[i];
        }
        // For example, with a configured 0.1, chest plus legs (cover 0.7) gives 1 − 0.7 × 0.9 =
        // 0.37. A full set gives 0.1, and no pieces gives 1.
        return 1 - cover * (1 - ArcforgeConfig.HAZMAT_TRANSMISSION.getAsDouble());
    }
}

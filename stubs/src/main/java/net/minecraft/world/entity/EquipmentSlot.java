// Stand-in for Minecraft's EquipmentSlot: the hand and armour slots of a living entity.
package net.minecraft.world.entity;

/** Hand and armour slots, in the game's order. */
public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0, "mainhand"),
    OFFHAND(Type.HAND, 1, "offhand"),
    FEET(Type.HUMANOID_ARMOR, 0, "feet"),
    LEGS(Type.HUMANOID_ARMOR, 1, "legs"),
    CHEST(Type.HUMANOID_ARMOR, 2, "chest"),
    HEAD(Type.HUMANOID_ARMOR, 3, "head"),
    BODY(Type.ANIMAL_ARMOR, 0, "body");

    private final Type type;
    private final int index;
    private final String name;

    EquipmentSlot(Type type, int index, String name) {
        this.type = type;
        this.index = index;
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    /** Index within its type: hands 0-1, armour feet 0 to head 3. */
    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public boolean isArmor() {
        return type == Type.HUMANOID_ARMOR || type == Type.ANIMAL_ARMOR;
    }

    public static EquipmentSlot byName(String name) {
        for (EquipmentSlot slot : values()) {
            if (slot.name.equals(name)) {
                return slot;
            }
        }
        throw new IllegalArgumentException("Invalid slot '" + name + "'");
    }

    /** The group a slot belongs to. */
    public enum Type {
        HAND,
        HUMANOID_ARMOR,
        ANIMAL_ARMOR
    }
}

// Stand-in for Minecraft's ItemEntity: a stack lying in the level.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item stack dropped in the level; it stays where it was put and despawns after five minutes. */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack,
            double dx, double dy, double dz) {
        this(level, x, y, z, stack);
        setDeltaMovement(dx, dy, dz);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setDefaultPickUpDelay() {
        setPickUpDelay(10);
    }

    @Override
    public void baseTick() {
        super.baseTick();
        // A delay of 32767 counts down here too, whereas in Minecraft it marks an item that can
        // never be picked up.
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        age++;
        if (item.isEmpty() || age >= LIFETIME) {
            discard();
        }
    }
}

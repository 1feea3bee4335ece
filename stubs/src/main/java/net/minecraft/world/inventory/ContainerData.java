// Stand-in for Minecraft's ContainerData: a list of ints a menu syncs to its screen.
package net.minecraft.world.inventory;

/** Indexed int values a menu syncs. */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}

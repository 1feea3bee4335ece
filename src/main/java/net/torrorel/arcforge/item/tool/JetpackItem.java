package net.torrorel.arcforge.item.tool;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/**
 * A worn jetpack, filled with a {@link JetpackFuel}.
 */
public class JetpackItem extends Item {
    public JetpackItem(Properties properties) {
        super(properties);
    }

    /** Whether the jetpack takes this fluid as fuel. */
    public static boolean accepts(ItemStack jetpack, Fluid fluid) {
        return jetpack.getItem() instanceof JetpackItem && JetpackFuel.of(fluid) != null;
    }
}

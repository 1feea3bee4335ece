// Stand-in for Minecraft's ItemCooldowns: per-item use cooldowns of a player, counted in ticks.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Cooldowns per item, counted down by the player's tick. */
public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public void addCooldown(ItemStack stack, int ticks) {
        if (ticks > 0) {
            // Keyed by the item alone here; Minecraft keys by the stack's cooldown group, which
            // the use_cooldown component can set.
            cooldowns.put(stack.getItem(), new int[] {tickCount, tickCount + ticks});
        }
    }

    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack, 0.0f) > 0.0f;
    }

    public float getCooldownPercent(ItemStack stack, float partialTick) {
        int[] span = cooldowns.get(stack.getItem());
        if (span == null) {
            return 0.0f;
        }
        float total = span[1] - span[0];
        float left = span[1] - (tickCount + partialTick);
        return Math.max(0.0f, Math.min(1.0f, left / total));
    }

    public void tick() {
        tickCount++;
        Iterator<int[]> it = cooldowns.values().iterator();
        while (it.hasNext()) {
            if (it.next()[1] <= tickCount) {
                it.remove();
            }
        }
    }
}

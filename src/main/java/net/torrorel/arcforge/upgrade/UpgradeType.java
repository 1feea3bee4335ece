package net.torrorel.arcforge.upgrade;

import net.minecraft.world.item.Item;
import net.torrorel.arcforge.registry.ModItems;

/** The upgrades a machine can hold: each kind in its own slot, up to {@link #MAX} of them. */
public enum UpgradeType {
    SPEED, ENERGY, HEAT;

    public static final int MAX = 8;

    public Item item() {
        return switch (this) {
            case SPEED -> ModItems.SPEED_UPGRADE.get();
            case ENERGY -> ModItems.ENERGY_UPGRADE.get();
            case HEAT -> ModItems.HEAT_UPGRADE.get();
        };
    }

    /** How much faster a machine works with {@code speed} Speed Upgrades: each adds half the base rate. */
    public static double speedMultiplier(int speed) {
        return 1.0 + 0.5 * Math.max(0, speed);
    }

    /** The ticks an operation of {@code base} ticks takes with {@code speed} Speed Upgrades, at least one. */
    public static int time(int base, int speed) {
        return Math.max(1, (int) Math.round(base / speedMultiplier(speed)));
    }

    /** The share of the energy cost left with {@code energy} Energy Upgrades: a tenth less each, down to a fifth. */
    public static double energyCostMultiplier(int energy) {
        return Math.max(0.2, 1.0 - 0.1 * Math.max(0, energy));
    }
}

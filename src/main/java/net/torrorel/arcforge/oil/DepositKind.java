/*
 * Describes the four sizes an oil deposit can take, each with ranges for its amount in buckets and
 * its radius, and two sets of pick weights: one for ordinary ground and one for rich ground.
 */
package net.torrorel.arcforge.oil;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

public enum DepositKind implements StringRepresentable {
    SEEP("seep", 1000, 3000, 1, 2, 45, 25),
    POCKET("pocket", 4000, 10000, 2, 3, 30, 35),
    FIELD("field", 12000, 30000, 2, 3, 18, 27),
    GIANT("giant", 40000, 100000, 3, 4, 7, 13);

    private final String name;
    public final int minBuckets;
    public final int maxBuckets;
    public final int minRadius;
    public final int maxRadius;
    public final int weight;
    public final int richWeight;

    DepositKind(String name, int minBuckets, int maxBuckets, int minRadius, int maxRadius, int weight, int richWeight) {
        this.name = name;
        this.minBuckets = minBuckets;
        this.maxBuckets = maxBuckets;
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
        this.weight = weight;
        this.richWeight = richWeight;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public Component getDescription() {
        return Component.translatable("oil.arcforge.deposit." + name);
    }

    /**
     * Picks a kind by walking a cumulative weight sum. Both weight sets total 100. So roll 0.5 on
     * ordinary ground gives at = 50; subtracting 45 leaves 5, then subtracting 30 leaves -25,
     * which returns POCKET. The final return GIANT catches a roll of 1 or more.
     */
    public static DepositKind pick(double roll, boolean rich) {
        int total = 0;
        for (DepositKind kind : values()) {
            total += rich ? kind.richWeight : kind.weight;
        }
        double at = roll * total;
        for (DepositKind kind : values()) {
            at -= rich ? kind.richWeight : kind.weight;
            if (at < 0) {
                return kind;
            }
        }
        return GIANT;
    }

    /**
     * Unknown or null names fall back to SEEP rather than failing.
     */
    public static DepositKind byName(String name) {
        for (DepositKind kind : values()) {
            if (kind.name.equals(name)) {
                return kind;
            }
        }
        return SEEP;
    }
}

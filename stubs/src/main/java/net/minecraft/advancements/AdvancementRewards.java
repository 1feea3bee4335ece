// Stand-in for Minecraft's AdvancementRewards: what completing an advancement gives.
package net.minecraft.advancements;

/** An advancement's rewards; the stand-in has only "none". */
public final class AdvancementRewards {
    public static final AdvancementRewards EMPTY = new AdvancementRewards();

    private AdvancementRewards() {
    }
}

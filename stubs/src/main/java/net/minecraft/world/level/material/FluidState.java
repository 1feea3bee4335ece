// Stand-in for Minecraft's FluidState: how much of which fluid is in a block.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid in a block: fluid, amount (1-8, 0 when empty) and falling; shared instances. */
public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;

    FluidState(Fluid type, int amount, boolean falling) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type.isEmpty();
    }

    public boolean isSource() {
        return type.isSource(this);
    }

    public boolean isSourceOfType(Fluid fluid) {
        return type == fluid && isSource();
    }

    public boolean isFalling() {
        return falling;
    }

    public int getAmount() {
        return type.getAmount(this);
    }

    /** The amount stored in this state, before the fluid interprets it. */
    int storedAmount() {
        return amount;
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    public BlockState createLegacyBlock() {
        return type.createLegacyBlock(this);
    }

    @Override
    public String toString() {
        return "FluidState{" + type + ", amount=" + amount + (falling ? ", falling" : "") + "}";
    }
}

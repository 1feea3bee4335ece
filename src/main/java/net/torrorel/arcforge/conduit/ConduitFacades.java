package net.torrorel.arcforge.conduit;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.item.conduit.ConduitFacadeItem;
import net.torrorel.arcforge.registry.ModItems;

import org.jspecify.annotations.Nullable;

/**
 * A conduit part's facade state: an optional stand-in block per side.
 */
public final class ConduitFacades {

    /** A faced side: the target's state, or {@code null} for a blank facade. */
    public record Facade(@Nullable BlockState target) {

        /**
         * A blank facade still counts as faced in has, mask and enclosed, saves with no target,
         * and drops only the facade item.
         */
        public static final Facade BLANK = new Facade(null);

        public ItemStack toItem() {
            return target == null
                    ? new ItemStack(ModItems.CONDUIT_FACADE.get())
                    : ConduitFacadeItem.of(ModItems.CONDUIT_FACADE.get(), target);
        }
    }

    /**
     * side holds a Direction ordinal; an absent target reads back as a blank facade.
     */
    private record Saved(byte side, Optional<BlockState> target) {
        static final Codec<Saved> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.BYTE.fieldOf("side").forGetter(Saved::side),
                BlockState.CODEC.optionalFieldOf("target").forGetter(Saved::target)).apply(i, Saved::new));
    }

    /**
     * All entries are null, so no side is faced. This instance is shared, and with() copies the
     * array so it is never changed.
     */
    public static final ConduitFacades NONE = new ConduitFacades(new Facade[6]);

    /**
     * Only faced sides are written, so an unfaced side and a missing entry load the same way.
     */
    public static final Codec<ConduitFacades> CODEC = Saved.CODEC.listOf()
            .xmap(ConduitFacades::fromSaved, ConduitFacades::toSaved);

    /** Indexed by {@link Direction#ordinal()}; a {@code null} entry is an unfaced side. */
    private final @Nullable Facade[] sides;

    private ConduitFacades(@Nullable Facade[] sides) {
        this.sides = sides;
    }

    /**
     * All six sides set to the same facade.
     */
    public static ConduitFacades all(Facade facade) {
        Facade[] sides = new Facade[6];
        Arrays.fill(sides, facade);
        return new ConduitFacades(sides);
    }

    private static ConduitFacades fromSaved(List<Saved> saved) {
        Facade[] sides = new Facade[6];
        for (Saved s : saved) {
            // Out-of-range sides are skipped; if a side appears twice, the later entry wins.
            if (s.side() >= 0 && s.side() < 6) {
                sides[s.side()] = new Facade(s.target().orElse(null));
            }
        }
        return new ConduitFacades(sides);
    }

    private List<Saved> toSaved() {
        List<Saved> out = new ArrayList<>();
        for (Direction side : Direction.values()) {
            Facade facade = sides[side.ordinal()];
            if (facade != null) {
                out.add(new Saved((byte) side.ordinal(), Optional.ofNullable(facade.target())));
            }
        }
        return out;
    }

    public @Nullable Facade get(Direction side) {
        return sides[side.ordinal()];
    }

    public boolean has(Direction side) {
        return sides[side.ordinal()] != null;
    }

    /** The faced target on {@code side}, or {@code null} if that side is unfaced. */
    public @Nullable BlockState target(Direction side) {
        Facade facade = sides[side.ordinal()];
        return facade == null ? null : facade.target();
    }

    /**
     * A copy with {@code side} set to {@code facade}. Passing {@code null} clears the side back
     * to "no facade"; pass {@link Facade#BLANK} for a set-but-empty side.
     */
    public ConduitFacades with(Direction side, @Nullable Facade facade) {
        // The copy keeps every instance unchanged, including shared ones such as NONE.
        Facade[] copy = sides.clone();
        copy[side.ordinal()] = facade;
        return new ConduitFacades(copy);
    }

    public boolean isEmpty() {
        for (Facade facade : sides) {
            if (facade != null) return false;
        }
        return true;
    }

    // True only when every side carries a facade.
    public boolean enclosed() {
        for (Facade facade : sides) {
            if (facade == null) return false;
        }
        return true;
    }

    /** 6-bit mask of faced sides (bit = {@code 1 << direction.ordinal()}). */
    public int mask() {
        // For example, with only DOWN (ordinal 0) and NORTH (ordinal 2) faced, the mask is 1 | 4 =
        // 5.
        int mask = 0;
        for (Direction side : Direction.values()) {
            if (sides[side.ordinal()] != null) mask |= 1 << side.ordinal();
        }
        return mask;
    }

    /**
     * Drops the facade on {@code side} (the facade item plus the faced block, when present), or
     * an empty list if the side carries no facade.
     */
    public List<ItemStack> drops(Direction side) {
        Facade facade = sides[side.ordinal()];
        if (facade == null) return List.of();
        List<ItemStack> drops = new ArrayList<>(2);
        drops.add(new ItemStack(ModItems.CONDUIT_FACADE.get()));
        if (facade.target() != null) {
            // Only the block is dropped, so the state's properties are lost.
            drops.add(new ItemStack(facade.target().getBlock()));
        }
        return drops;
    }

    @Override
    public boolean equals(Object other) {
        // Facades compare by record equality on their target state, and hashCode follows the same
        // rule.
        return other instanceof ConduitFacades f && Arrays.equals(sides, f.sides);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(sides);
    }
}

package net.torrorel.arcforge.security;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.torrorel.arcforge.multiblock.Multiblocks;

import org.jspecify.annotations.Nullable;

/** Who may use or link to a block. */
public final class SecurityRules {
    private SecurityRules() {
    }

    /** The owner record governing a block: its own block entity's, else its structure controller's; empty without one. */
    public static Optional<Owned> of(Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof Owned owned) {
            return Optional.of(owned);
        }
        return Multiblocks.controllerAt(level, pos) instanceof Owned owned ? Optional.of(owned) : Optional.empty();
    }

    /** Whether a player may use the target: anybody when it has no owner, else only the owner. */
    public static boolean canAccess(@Nullable UUID who, Owned target) {
        UUID owner = target.owner();
        return owner == null || owner.equals(who);
    }
}

/*
 * Stores an optional owner id for a block and persists it under the key "owner". The callback
 * passed in is run after each setOwner, so the holding object can mark itself changed.
 */
package net.torrorel.arcforge.security;

import java.util.UUID;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** Who owns a block; saved with it, reporting each change. */
public final class Ownership {
    private final Runnable onChange;
    private @Nullable UUID owner;

    public Ownership(Runnable onChange) {
        this.onChange = onChange;
    }

    public @Nullable UUID owner() {
        return owner;
    }

    /**
     * Runs onChange even when null is passed or the owner is unchanged.
     */
    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        onChange.run();
    }

    /**
     * Does not run onChange. A missing key and a string that is not a valid UUID both leave the
     * owner as null, so a corrupt save loads as unowned instead of throwing.
     */
    public void load(ValueInput input) {
        owner = input.getString("owner").map(Ownership::parse).orElse(null);
    }

    /**
     * Writes nothing when there is no owner. load then reads the missing key back as null, which
     * keeps the round trip consistent.
     */
    public void save(ValueOutput output) {
        if (owner != null) {
            output.putString("owner", owner.toString());
        }
    }

    private static @Nullable UUID parse(String id) {
        try {
            return UUID.fromString(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

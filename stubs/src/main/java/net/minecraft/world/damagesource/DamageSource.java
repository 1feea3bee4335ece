// Stand-in for Minecraft's DamageSource: one occurrence of damage of a type, maybe caused by an entity.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import org.jspecify.annotations.Nullable;

/** Damage of a type, with the entity that caused it (if any). */
public class DamageSource {
    private final Holder<DamageType> type;
    private final @Nullable Entity causingEntity;

    public DamageSource(Holder<DamageType> type) {
        this(type, null);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    public DamageType type() {
        return type.value();
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.is(key);
    }

    public String getMsgId() {
        return type().msgId();
    }

    public @Nullable Entity getEntity() {
        return causingEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}

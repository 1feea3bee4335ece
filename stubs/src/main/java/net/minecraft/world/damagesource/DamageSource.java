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
    private final @Nullable Entity directEntity;

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageType type() {
        return type.value();
    }

    public Holder<DamageType> typeHolder() {
        return type;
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

    public @Nullable Entity getDirectEntity() {
        return directEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}

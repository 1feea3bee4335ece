// Stand-in for Minecraft's LivingEntity: health, equipment, effects and death.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import org.jspecify.annotations.Nullable;

/**
 * A living entity: health that damage lowers, death with {@link LivingDeathEvent}, an item per
 * {@link EquipmentSlot}, and active effects that count down each tick.
 */
public abstract class LivingEntity extends Entity implements ItemOwner {
    private static final float DEFAULT_MAX_HEALTH = 20.0f;
    private static final int INVULNERABLE_TICKS = 20;
    private static final TagKey<Block> CLIMBABLE =
            TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("climbable"));

    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private boolean dead;
    public int deathTime;
    private int invulnerableTime;
    private float lastHurt;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        tickEffects();
        if (isOnFire() && getRemainingFireTicks() % 20 == 0 && level() instanceof ServerLevel level) {
            hurtServer(level, level.damageSources().onFire(), 1.0f);
        }
        if (isDeadOrDying()) {
            tickDeath();
        }
    }

    /** Counts every active effect down, applies its tick, and drops the ones that ended. */
    protected void tickEffects() {
        Iterator<Map.Entry<Holder<MobEffect>, MobEffectInstance>> it = activeEffects.entrySet().iterator();
        while (it.hasNext()) {
            MobEffectInstance instance = it.next().getValue();
            if (!instance.tick(this)) {
                it.remove();
            }
        }
    }

    /** Non-player bodies are removed 20 ticks after death. */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(health, getMaxHealth()));
    }

    /**
     * Always 20 here; in Minecraft the value comes from the entity's max-health attribute.
     */
    public float getMaxHealth() {
        return DEFAULT_MAX_HEALTH;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0f;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && !isDeadOrDying();
    }

    /** Whether this entity ignores the damage (creative players do). */
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Always false here; in Minecraft the entity's invulnerable flag and immunity to certain
        // damage types can also make it ignore damage.
        return false;
    }

    /**
     * Lowers health; for 10 ticks after a hit only damage above that hit counts (the difference). Dying
     * posts {@link LivingDeathEvent}.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying() || amount <= 0.0f) {
            return false;
        }
        float dealt = amount;
        if (invulnerableTime > INVULNERABLE_TICKS / 2) {
            if (amount <= lastHurt) {
                return false;
            }
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = INVULNERABLE_TICKS;
        }
        lastHurt = amount;
        // The whole amount comes straight off health here; Minecraft first reduces it by armour,
        // enchantments, resistance and absorption.
        setHealth(getHealth() - dealt);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Posts {@link LivingDeathEvent}; unless it is cancelled the entity is dead from now on. */
    public void die(DamageSource source) {
        if (dead || isRemoved()) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            if (getHealth() <= 0.0f) {
                setHealth(1.0f);
            }
            return;
        }
        // Only the flag is set here; in Minecraft dying also drops loot and experience and credits
        // the killer.
        dead = true;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Whether the entity stands in a block of the {@code minecraft:climbable} tag (spectators never climb). */
    public boolean onClimbable() {
        return !isSpectator() && level().getBlockState(blockPosition()).is(CLIMBABLE);
    }

    /** Adds the effect, or merges it into the active one of the same kind. */
    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (isDeadOrDying()) {
            return false;
        }
        // Nothing here checks whether the entity can take the effect; Minecraft refuses some
        // effects for some entities, such as poison on undead mobs.
        MobEffectInstance current = activeEffects.get(instance.getEffect());
        if (current == null) {
            activeEffects.put(instance.getEffect(), new MobEffectInstance(instance));
            instance.getEffect().value().onEffectAdded(this, instance.getAmplifier());
            return true;
        }
        return current.update(instance);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    @Override
    public LivingEntity asLivingEntity() {
        return this;
    }
}

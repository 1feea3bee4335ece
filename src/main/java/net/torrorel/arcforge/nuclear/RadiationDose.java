package net.torrorel.arcforge.nuclear;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.registry.ModDamageTypes;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.registry.ModMobEffects;

/**
 * Radiation dose accumulated by living entities, the sickness it causes, and the dosimeter warnings.
 */
public final class RadiationDose {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "arcforge");

    /**
     * The dose a living entity has accumulated, plus the dose-rate it was exposed to on its last tick.
     */
    public record Exposure(double dose, float rate) {

        /** No dose and no rate; the attachment's default. */
        public static final Exposure NONE = new Exposure(0.0, 0.0f);

        public static final Codec<Exposure> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.DOUBLE.optionalFieldOf("dose", 0.0).forGetter(Exposure::dose),
                Codec.FLOAT.optionalFieldOf("rate", 0.0f).forGetter(Exposure::rate)
        ).apply(instance, Exposure::new));

        public static final StreamCodec<ByteBuf, Exposure> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.DOUBLE, Exposure::dose,
                ByteBufCodecs.FLOAT, Exposure::rate,
                Exposure::new
        );
    }

    /**
     * Per-entity exposure, saved with the entity and synced only to the player it belongs to.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Exposure>> EXPOSURE =
            ATTACHMENT_TYPES.register("radiation", () -> AttachmentType.builder(() -> Exposure.NONE)
                    .serialize(Exposure.CODEC.fieldOf("exposure"))
                    .sync((holder, player) -> holder == player, Exposure.STREAM_CODEC)
                    .build());

    public static void register(IEventBus modEventBus) {
        // Must be given the mod event bus before registration runs, or EXPOSURE never resolves.
        ATTACHMENT_TYPES.register(modEventBus);
    }

    /** Number of sickness levels. */
    public static final int LEVELS = 4;

    /** How long each sickness lingers after it is last renewed. */
    private static final int EFFECT_TICKS = 100;

    /** Ticks between poisoning damage, per level. */
    private static final int[] HURT_INTERVAL = { 600, 200, 80, 40 };

    /**
     * Minimum change in dose-rate before the synced attachment is rewritten, as a fraction of the synced rate.
     */
    private static final double SYNC_RATE_STEP = 0.05;

    /**
     * Minimum change in dose before the synced attachment is rewritten.
     */
    private static final double SYNC_DOSE_STEP = 1.0;

    /** The highest level each player has been warned about. */
    private static final Map<UUID, Integer> WARNED = new HashMap<>();

    private RadiationDose() {}

    /** Players' current exposure, kept outside the attachment and written to it when they leave. */
    private static final Map<UUID, Exposure> LIVE = new HashMap<>();

    /**
     * The entity's current exposure: the live value for players if there is one, otherwise the attachment.
     */
    public static Exposure exposure(LivingEntity entity) {
        // Only players have live values, so other entities always read the attachment.
        Exposure live = entity instanceof Player ? LIVE.get(entity.getUUID()) : null;
        return live != null ? live : entity.getData(EXPOSURE);
    }

    /**
     * The sickness a dose currently earns.
     */
    public static int level(double dose) {
        // Checked from the highest threshold down, so the first match is the highest level
        // reached.
        if (dose >= ArcforgeConfig.RADIATION_POISONING_4.getAsDouble()) return 4;
        if (dose >= ArcforgeConfig.RADIATION_POISONING_3.getAsDouble()) return 3;
        if (dose >= ArcforgeConfig.RADIATION_POISONING_2.getAsDouble()) return 2;
        if (dose >= ArcforgeConfig.RADIATION_POISONING_1.getAsDouble()) return 1;
        return 0;
    }

    /**
     * The level for a dose, raised by one (up to the highest) when the current rate is at or above the acute rate.
     */
    public static int level(double dose, double rate) {
        int level = level(dose);
        // An acute rate at level 0 gives level 1, and level 4 stays at 4.
        return rate >= ArcforgeConfig.RADIATION_ACUTE_RATE.getAsDouble()
                ? Math.min(LEVELS, level + 1) : level;
    }

    /**
     * Accumulates dose from the field, applies recovery, stores the result and applies its effects.
     *
     * @param interval how many ticks have passed since this entity was last ticked
     */
    public static void tick(ServerLevel level, LivingEntity entity, int interval) {
        Exposure before = exposure(entity);
        // Creative and spectator players gain no dose and get no sickness, but still recover.
        boolean immune = entity instanceof Player player && (player.isCreative() || player.isSpectator());

        double rate = RadiationField.doseRate(level, entity);
        // Converts ticks to dose-hours. For example, 20 ticks at 1000 ticks per hour is 0.02
        // hours, so a rate of 50 adds a dose of 1.0.
        double hours = interval / (double) ArcforgeConfig.RADIATION_TICKS_PER_HOUR.getAsInt();

        double dose = before.dose();
        if (ArcforgeConfig.RADIATION_ENABLED.getAsBoolean() && !immune) {
            dose += rate * hours;
        }
        // Recovery applies even with radiation disabled or while still exposed.
        dose = Math.max(0.0, dose - ArcforgeConfig.RADIATION_RECOVERY.getAsDouble() * hours);

        Exposure after = new Exposure(dose, (float) rate);
        if (entity instanceof Player) {
            LIVE.put(entity.getUUID(), after);

            // Only rewrite the synced attachment when rate or dose has moved enough, or started or stopped
            // being zero.
            Exposure synced = entity.getData(EXPOSURE);
            // The step scales with the synced rate (synced 2.0 gives 0.1). The 0.001 floor keeps a
            // zero synced rate from making every tiny change count.
            double rateStep = Math.max(SYNC_RATE_STEP * synced.rate(), 0.001);
            if (Math.abs(after.rate() - synced.rate()) >= rateStep
                    || (after.rate() > 0.0f) != (synced.rate() > 0.0f)
                    || Math.abs(after.dose() - synced.dose()) >= SYNC_DOSE_STEP
                    || (after.dose() == 0.0) != (synced.dose() == 0.0)) {
                entity.setData(EXPOSURE, after);
            }
        } else {
            // Other entities have no live value, so their attachment is the only store and is
            // written every tick.
            entity.setData(EXPOSURE, after);
        }

        if (entity instanceof ServerPlayer player) {
            warn(player, dose);
        }

        // Sickness uses the acute-rate bump, while warnings use dose alone. A high rate can
        // therefore sicken a player before any warning.
        if (!immune && ArcforgeConfig.RADIATION_ENABLED.getAsBoolean()
                && (ArcforgeConfig.RADIATION_PLAYER_EFFECTS.getAsBoolean() || !(entity instanceof Player))) {
            effects(level, entity, level(dose, rate), interval);
        }
    }

    /**
     * The sickness: effects for the given level and, on that level's interval, radiation damage.
     */
    private static void effects(ServerLevel level, LivingEntity entity, int poisoning, int interval) {
        if (poisoning <= 0) return;

        // The amplifier is zero-based, so level 1 gives amplifier 0. The effects are renewed on
        // each tick while the level holds.
        entity.addEffect(new MobEffectInstance(ModMobEffects.RADIATION_POISONING, EFFECT_TICKS,
                poisoning - 1, false, true, true));
        if (poisoning >= 2) {
            entity.addEffect(new MobEffectInstance(MobEffects.HUNGER, EFFECT_TICKS,
                    poisoning >= 4 ? 1 : 0, true, false, true));
        }
        if (poisoning >= 3) {
            entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EFFECT_TICKS, 0, true, false, true));
        }
        if (poisoning >= 4) {
            entity.addEffect(new MobEffectInstance(MobEffects.NAUSEA, EFFECT_TICKS, 0, true, false, true));
        }

        // poisoning is 1 to 4 here, because level() returns 0 to 4 and 0 returned above.
        int hurtInterval = HURT_INTERVAL[poisoning - 1];
        // Hurts once per hurt interval when the entity is ticked every `interval` ticks: with
        // interval 20 and hurt interval 200, only the tick landing in tickCount 0–19 of each 200
        // matches. An interval at or above the hurt interval hurts on every tick.
        if (entity.tickCount % hurtInterval < interval) {
            float damage = (float) ArcforgeConfig.RADIATION_POISONING_DAMAGE.getAsDouble()
                    * (poisoning >= 4 ? 2.0f : 1.0f);
            if (damage > 0.0f) {
                entity.hurtServer(level, ModDamageTypes.source(level, ModDamageTypes.RADIATION), damage);
            }
        }
    }

    /**
     * Warns a player carrying a dosimeter in chat when their dose reaches a higher level.
     */
    private static void warn(ServerPlayer player, double dose) {
        int reached = level(dose);
        // A missing entry counts as level 0, so the first time a player reaches level 1 they are
        // warned.
        int warned = WARNED.getOrDefault(player.getUUID(), 0);
        // Warn on the way up only, so the chat does not grow with the walk.
        if (reached < warned) {
            // Dose fell: lower the mark so the level can be warned about again.
            WARNED.put(player.getUUID(), reached);
        } else if (reached > warned) {
            // The mark rises even without a dosimeter, so picking one up later does not replay the
            // warnings for levels already passed.
            WARNED.put(player.getUUID(), reached);
            // Only players carrying a dosimeter get the warning.
            if (player.getInventory().contains(stack -> stack.is(ModItems.DOSIMETER.get()))) {
                player.sendSystemMessage(
                        Component.translatable(
                                        "message.arcforge.dosimeter.warning." + reached,
                                        Math.round(dose)
                                )
                                .withStyle(reached >= 3 ? ChatFormatting.RED : ChatFormatting.GOLD));
                // A null player plays the sound for everyone nearby, the warned player included.
                player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_BELL.value(),
                        SoundSource.PLAYERS, 0.8f, 1.6f);
            }
        }
    }

    /** Drops the player's tracking and writes their live exposure to the attachment. */
    public static void forget(Player player) {
        WARNED.remove(player.getUUID());
        // The attachment can lag the live value by up to the sync steps, so the live value is
        // written back before it is dropped.
        Exposure live = LIVE.remove(player.getUUID());
        if (live != null) {
            player.setData(EXPOSURE, live);
        }
    }

    /**
     * Clears all of the player's exposure and warnings.
     */
    public static void reset(Player player) {
        WARNED.remove(player.getUUID());
        LIVE.remove(player.getUUID());
        // Writing NONE also syncs zero to the player's client. Removing the live value alone would
        // let the stale attachment come back through exposure().
        player.setData(EXPOSURE, Exposure.NONE);
    }
}

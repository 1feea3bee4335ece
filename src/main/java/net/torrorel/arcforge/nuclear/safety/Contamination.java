package net.torrorel.arcforge.nuclear.safety;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.nuclear.HazmatSuit;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.tag.ModItemTags;

/**
 * Player-borne contamination: skin contamination stored as a player attachment, item contamination stored as a data
 * component, pickup from fallout and containment air, and washing.
 *
 * <p>
 * The skin stores a level and the time it was laid; {@link #skin} reads it decayed by the configured short half-life
 * since then, so no ticker has to walk every player.
 */
public final class Contamination {
    /** A player's skin contamination and the game time it was recorded. */
    public record Skin(float level, long time) {
        /** No contamination. */
        public static final Skin NONE = new Skin(0f, 0L);

        /**
         * Missing fields decode to 0, which gives the same values as Skin.NONE.
         */
        public static final Codec<Skin> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.optionalFieldOf("level", 0f).forGetter(Skin::level),
            Codec.LONG.optionalFieldOf("time", 0L).forGetter(Skin::time)
        ).apply(i, Skin::new));

        /**
         * The level remaining at {@code now}, halved once per configured half-life in days (24000 ticks each) since
         * it was recorded.
         */
        public double at(long now) {
            // A zero or negative level, or a time at or before the record time, returns the stored
            // level unchanged.
            if (this.level <= 0f || now <= this.time) return this.level;
            double days = (now - this.time) / 24000.0;
            // For example, with a 2-day half-life, 48000 ticks is 2 days, giving a factor of 0.5.
            return this.level * Math.pow(0.5, days / ArcforgeConfig.FALLOUT_SHORT_HALF_LIFE.getAsDouble());
        }
    }

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
        DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "arcforge");

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Skin>> SKIN = ATTACHMENT_TYPES.register(
        "contamination",
        () -> AttachmentType.builder(() -> Skin.NONE)
            .serialize(Skin.CODEC.fieldOf("contamination"), skin -> skin.level() > 0f)
            .build()
    );

    /** Below this a level counts clean. */
    public static final double CLEAN = 0.001;

    private static final EquipmentSlot[] ARMOUR = {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    private Contamination() {
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }

    /** The player's skin contamination now, decayed since it was recorded. */
    public static double skin(Player player) {
        return player.getData(SKIN).at(player.level().getGameTime());
    }

    public static void setSkin(Player player, double level) {
        // The time is re-stamped on every write, so decay restarts from the level passed in.
        // Levels below CLEAN reset to NONE.
        player.setData(SKIN, level < CLEAN ? Skin.NONE : new Skin((float) level, player.level().getGameTime()));
    }

    /** The contamination stored on an item, or 0 if none. */
    public static double of(ItemStack stack) {
        Float stored = stack.get(ModDataComponents.CONTAMINATED.get());
        return stored != null ? stored.floatValue() : 0.0;
    }

    public static void set(ItemStack stack, double level) {
        // Removing the component below CLEAN keeps isContaminated false for trace amounts.
        if (level < CLEAN) stack.remove(ModDataComponents.CONTAMINATED.get());
        else stack.set(ModDataComponents.CONTAMINATED.get(), (float) level);
    }

    public static boolean isContaminated(ItemStack stack) {
        return stack.has(ModDataComponents.CONTAMINATED.get());
    }

    /**
     * One player's pickup over the interval: ground fallout while on the ground or in water, plus half the
     * containment air activity, spread over worn suit pieces, a single held item and the skin.
     */
    public static void tick(ServerLevel level, Player player, double seconds) {
        if (player.isCreative() || player.isSpectator()) return;
        Vec3 at = player.position();
        double source = 0;
        // Fallout is picked up only on the ground or in water, while containment air applies
        // anywhere inside.
        if (player.onGround() || player.isInWater()) source += Fallout.ambient(level, at);
        source += Containments.airDose(level, player.blockPosition()) * 0.5;
        if (source <= 0) return;

        double picked = source * ArcforgeConfig.CONTAMINATION_PICKUP.getAsDouble() * seconds;
        int pieces = HazmatSuit.pieces(player);
        // The suit catches 90% at four pieces, proportionally less with fewer.
        double onSuit = picked * 0.9 * pieces / 4.0;
        if (pieces > 0) {
            for (EquipmentSlot slot : ARMOUR) {
                ItemStack piece = player.getItemBySlot(slot);
                if (piece.is(ModItemTags.HAZMAT_SUIT)) set(piece, of(piece) + onSuit / pieces);
            }
        }

        // A quarter of the remainder lands on a single held item, the rest on the skin.
        double rest = picked - onSuit;
        ItemStack held = player.getMainHandItem();
        // A held stack of more than one item takes none, so the whole remainder goes to the skin.
        if (!held.isEmpty() && held.getCount() == 1) {
            set(held, of(held) + rest * 0.25);
            rest *= 0.75;
        }
        setSkin(player, skin(player) + rest);
    }

    /**
     * Washes the given share off the player's skin and every inventory item.
     * @return the total amount removed, counting each item in a stack
     */
    public static double wash(Player player, double share) {
        // The share is the fraction removed, so 1 removes everything. The skin is read at the
        // current tick before being rewritten.
        double removed = skin(player) * share;
        setSkin(player, skin(player) - removed);
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            double on = of(stack);
            if (on > 0) {
                // The stored level applies to each item in the stack, so the amount removed scales
                // with the count.
                removed += on * share * stack.getCount();
                set(stack, on * (1.0 - share));
            }
        }
        return removed;
    }
}

/*
 * Defines the arcforge:produced advancement criterion. Instances decoded by CODEC may restrict the
 * item, the fluid and the process name. trigger tests each of the player's listening instances
 * against what a machine just made. Every absent condition matches anything, so an instance with
 * no fields fires on each production.
 */
package net.torrorel.arcforge.advancement;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/** {@code arcforge:produced}: a machine near a player made an item or fluid, by a named process. */
public final class ProducedTrigger extends SimpleCriterionTrigger<ProducedTrigger.Instance> {
    public void trigger(ServerPlayer player, ItemStack item, @Nullable Fluid fluid, @Nullable String process) {
        // A stack matches when it is of the wanted item. The fluid is compared by identity, so a
        // wanted fluid never matches a null fluid. A wanted process never matches a null process,
        // because equals on the wanted string returns false.
        trigger(player, instance -> instance.item().map(item::is).orElse(true)
                && instance.fluid().map(wanted -> wanted == fluid).orElse(true)
                && instance.process().map(wanted -> wanted.equals(process)).orElse(true));
    }

    @Override
    public Codec<Instance> codec() {
        return Instance.CODEC;
    }

    /** The conditions, each matching anything when absent. */
    public record Instance(Optional<Item> item, Optional<Fluid> fluid, Optional<String> process)
            implements SimpleCriterionTrigger.SimpleInstance {
        /**
         * Item and fluid are read by registry name; all three fields are optional and decode to an
         * empty Optional when missing.
         */
        public static final Codec<Instance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BuiltInRegistries.ITEM.byNameCodec().optionalFieldOf("item").forGetter(Instance::item),
                BuiltInRegistries.FLUID.byNameCodec().optionalFieldOf("fluid").forGetter(Instance::fluid),
                Codec.STRING.optionalFieldOf("process").forGetter(Instance::process)
        ).apply(instance, Instance::new));
    }
}

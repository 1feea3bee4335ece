// Stand-in for Minecraft's Criterion: a trigger and its conditions, as advancements and quest data name them.
package net.minecraft.advancements.triggers;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.BuiltInRegistries;

/** Reads {@code {trigger: "<id>", conditions: {...}}}, the conditions through the trigger's own codec. */
public record Criterion<T extends CriterionTriggerInstance>(CriterionTrigger<T> trigger, T triggerInstance) {
    public static final Codec<Criterion<?>> CODEC = BuiltInRegistries.TRIGGER_TYPES.byNameCodec()
            .dispatch("trigger", Criterion::trigger, Criterion::conditionsCodec);

    private static <T extends CriterionTriggerInstance> MapCodec<Criterion<T>> conditionsCodec(CriterionTrigger<T> trigger) {
        return trigger.codec().fieldOf("conditions").xmap(instance -> new Criterion<>(trigger, instance),
                Criterion::triggerInstance);
    }
}

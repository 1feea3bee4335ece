// Stand-in for Minecraft's CriterionTrigger: a registered kind of advancement criterion.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

import net.minecraft.advancements.triggers.CriterionTriggerInstance;
import net.minecraft.server.PlayerAdvancements;

/** A trigger type, registered in {@code Registries.TRIGGER_TYPE}: players listen to it for their criteria. */
public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    void addPlayerListener(PlayerAdvancements player, Listener<T> listener);

    /** The codec of the trigger's conditions. */
    Codec<T> codec();

    /** One criterion of one advancement waiting for this trigger. */
    record Listener<T>(T trigger, AdvancementHolder advancement, String criterion) {
        public void run(PlayerAdvancements player) {
            player.award(advancement, criterion);
        }
    }
}

// Stand-in for Minecraft's PlayerAdvancements: one player's advancement progress and trigger listeners.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.triggers.Criterion;
import net.minecraft.advancements.triggers.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;

/** The advancements of one player: progress per advancement, granted by the triggers it listens to. */
public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, holder -> new AdvancementProgress(holder.value().requirements()));
    }

    /** Grants one criterion; returns whether it was new. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        return getOrStartProgress(advancement).grant(criterion);
    }

    private void registerListeners(AdvancementHolder advancement) {
        advancement.value().criteria().forEach((name, criterion) -> listen(advancement, name, criterion));
    }

    private <T extends CriterionTriggerInstance> void listen(AdvancementHolder advancement, String name, Criterion<T> criterion) {
        criterion.trigger().addPlayerListener(this, new CriterionTrigger.Listener<>(criterion.triggerInstance(), advancement, name));
    }
}

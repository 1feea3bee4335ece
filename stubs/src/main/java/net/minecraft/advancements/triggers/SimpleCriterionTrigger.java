// Stand-in for Minecraft's SimpleCriterionTrigger: a trigger that checks each listening criterion's conditions when fired.
package net.minecraft.advancements.triggers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

/** Keeps each player's listening criteria and grants those whose conditions pass when the trigger fires. */
public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final Map<PlayerAdvancements, Set<Listener<T>>> players = new HashMap<>();

    @Override
    public void addPlayerListener(PlayerAdvancements player, Listener<T> listener) {
        players.computeIfAbsent(player, key -> new LinkedHashSet<>()).add(listener);
    }

    /** Grants, to {@code player}, every listening criterion whose conditions pass {@code test}. */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        PlayerAdvancements advancements = player.getAdvancements();
        List<Listener<T>> passed = new ArrayList<>();
        for (Listener<T> listener : players.getOrDefault(advancements, Set.of())) {
            if (test.test(listener.trigger())) passed.add(listener);
        }
        passed.forEach(listener -> listener.run(advancements));
    }

    /** The conditions of a simple trigger's criterion. */
    public interface SimpleInstance extends CriterionTriggerInstance {
    }
}

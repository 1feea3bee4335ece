// Stand-in for Minecraft's AdvancementRequirements: which criteria complete an advancement.
package net.minecraft.advancements;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/** Groups of criteria: the advancement is done when every group has a granted criterion. */
public record AdvancementRequirements(List<List<String>> requirements) {
    public static AdvancementRequirements allOf(Collection<String> criteria) {
        return new AdvancementRequirements(criteria.stream().map(List::of).toList());
    }

    public boolean test(Predicate<String> granted) {
        return !requirements.isEmpty() && requirements.stream().allMatch(group -> group.stream().anyMatch(granted));
    }
}

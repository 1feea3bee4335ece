// Stand-in for Minecraft's AdvancementProgress: one player's granted criteria of one advancement.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

/** The criteria granted so far. */
public final class AdvancementProgress {
    private final AdvancementRequirements requirements;
    private final Set<String> granted = new HashSet<>();

    public AdvancementProgress(AdvancementRequirements requirements) {
        this.requirements = requirements;
    }

    public boolean grant(String criterion) {
        return granted.add(criterion);
    }

    public boolean isDone() {
        return requirements.test(granted::contains);
    }
}

// Stand-in for Minecraft's Advancement: criteria, requirements and rewards.
package net.minecraft.advancements;

import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.triggers.Criterion;
import net.minecraft.resources.Identifier;

/** An advancement; its display is not modelled. */
public record Advancement(Optional<Identifier> parent, Optional<?> display, AdvancementRewards rewards,
        Map<String, Criterion<?>> criteria, AdvancementRequirements requirements, boolean sendsTelemetryEvent) {
}

// Stand-in for Minecraft's CriterionTrigger: a registered kind of advancement criterion.
package net.minecraft.advancements;

/** A trigger type; registered in {@code Registries.TRIGGER_TYPE}. */
public interface CriterionTrigger<T> {
}

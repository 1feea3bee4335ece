// Stand-in for Minecraft's CriterionTriggerInstance: the conditions of one criterion.
package net.minecraft.advancements.triggers;

/** The conditions a trigger checks for one criterion. */
public interface CriterionTriggerInstance {
}

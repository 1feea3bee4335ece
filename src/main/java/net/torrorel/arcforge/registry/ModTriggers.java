/*
 * Registers the mod's advancement criterion triggers under the arcforge namespace. Each
 * constructor reference runs once, when the trigger registry is built, after register has attached
 * TRIGGERS to the mod event bus. The holders stay unbound until then.
 */
package net.torrorel.arcforge.registry;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.torrorel.arcforge.advancement.MachineLinkedTrigger;
import net.torrorel.arcforge.advancement.MultiblockFormedTrigger;
import net.torrorel.arcforge.advancement.ProducedTrigger;
import net.torrorel.arcforge.advancement.TurbineFullSpeedTrigger;

/** Registry for the mod's advancement triggers. */
public final class ModTriggers {
    private static final DeferredRegister<CriterionTrigger<?>> TRIGGERS = DeferredRegister.create(Registries.TRIGGER_TYPE, "arcforge");

    /**
     * The path becomes the trigger id, here arcforge:multiblock_formed, which advancement
     * definitions name in their criteria. Renaming a path breaks every advancement that refers to
     * the old id.
     */
    public static final DeferredHolder<CriterionTrigger<?>, MultiblockFormedTrigger> MULTIBLOCK_FORMED =
            TRIGGERS.register("multiblock_formed", MultiblockFormedTrigger::new);
    public static final DeferredHolder<CriterionTrigger<?>, TurbineFullSpeedTrigger> TURBINE_FULL_SPEED =
            TRIGGERS.register("turbine_full_speed", TurbineFullSpeedTrigger::new);
    public static final DeferredHolder<CriterionTrigger<?>, ProducedTrigger> PRODUCED =
            TRIGGERS.register("produced", ProducedTrigger::new);
    public static final DeferredHolder<CriterionTrigger<?>, MachineLinkedTrigger> MACHINE_LINKED =
            TRIGGERS.register("machine_linked", MachineLinkedTrigger::new);

    private ModTriggers() {
    }

    /**
     * Must run during mod setup, or no trigger is registered.
     */
    public static void register(IEventBus modEventBus) {
        TRIGGERS.register(modEventBus);
    }
}

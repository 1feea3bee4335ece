/*
 * Queues the radiation poisoning effect in an "arcforge" deferred register, and register attaches
 * it to the mod event bus.
 */
package net.torrorel.arcforge.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.torrorel.arcforge.nuclear.RadiationPoisoningEffect;

/** Registry for the nuclear system's status effects. */
public final class ModMobEffects {
    private static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "arcforge");

    /**
     * Only the constructor reference is stored here; the effect object is built when the register
     * fires.
     */
    public static final DeferredHolder<MobEffect, MobEffect> RADIATION_POISONING =
            MOB_EFFECTS.register("radiation_poisoning", RadiationPoisoningEffect::new);

    private ModMobEffects() {
    }

    public static void register(IEventBus modEventBus) {
        MOB_EFFECTS.register(modEventBus);
    }
}

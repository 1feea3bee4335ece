/*
 * Registers the mod's sound events under the arcforge namespace. Each holder resolves to its event
 * only after register has attached SOUNDS to the mod event bus.
 */
package net.torrorel.arcforge.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registry for the mod's sound events. */
public final class ModSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "arcforge");

    /**
     * createVariableRangeEvent takes the id built from this path, here arcforge:geiger_click. Its
     * hearing range grows with the volume it is played at, rather than being fixed. The path must
     * match an entry in the mod's sound definitions for the event to play audio.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> GEIGER_CLICK = SOUNDS.register("geiger_click",
            SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> CENTRIFUGE_CASCADE_RUN =
            SOUNDS.register("centrifuge_cascade_run", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> DIESEL_GENERATOR_RUN =
            SOUNDS.register("diesel_generator_run", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> FISSION_REACTOR_RUN =
            SOUNDS.register("fission_reactor_run", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> REACTOR_ALARM =
            SOUNDS.register("reactor_alarm", SoundEvent::createVariableRangeEvent);

    private ModSounds() {
    }

    /**
     * Without this call none of the sound events exist and every holder stays unbound.
     */
    public static void register(IEventBus modEventBus) {
        SOUNDS.register(modEventBus);
    }
}

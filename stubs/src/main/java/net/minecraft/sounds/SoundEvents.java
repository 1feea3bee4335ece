// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod names, registered in BuiltInRegistries.SOUND_EVENT.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The vanilla sound events the mod uses. */
public final class SoundEvents {
    /**
     * Only these vanilla sounds are registered in this stub, unlike Minecraft, where every vanilla
     * sound event is in the registry.
     */
    public static final SoundEvent ANVIL_LAND = register("block.anvil.land");
    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = registerForHolder("item.armor.equip_leather");
    public static final SoundEvent BOOK_PAGE_TURN = register("item.book.page_turn");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = registerForHolder("entity.generic.explode");
    public static final SoundEvent IRON_DOOR_CLOSE = register("block.iron_door.close");
    public static final SoundEvent IRON_DOOR_OPEN = register("block.iron_door.open");
    public static final SoundEvent IRON_TRAPDOOR_OPEN = register("block.iron_trapdoor.open");
    public static final SoundEvent LAVA_EXTINGUISH = register("block.lava.extinguish");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = registerForHolder("ui.button.click");
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = registerForHolder("block.note_block.bell");
    public static final SoundEvent WEATHER_RAIN = register("weather.rain");

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder<SoundEvent> registerForHolder(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}

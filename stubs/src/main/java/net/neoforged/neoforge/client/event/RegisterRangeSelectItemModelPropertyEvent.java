// Stand-in for NeoForge's RegisterRangeSelectItemModelPropertyEvent: mod-bus registration of numeric item-model properties.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Registers range-select item-model property types by id. */
public class RegisterRangeSelectItemModelPropertyEvent extends Event implements IModBusEvent {
    private final Map<Identifier, MapCodec<? extends RangeSelectItemModelProperty>> properties = new LinkedHashMap<>();

    public RegisterRangeSelectItemModelPropertyEvent() {}

    public void register(Identifier id, MapCodec<? extends RangeSelectItemModelProperty> codec) {
        if (properties.putIfAbsent(id, codec) != null) {
            throw new IllegalStateException("Duplicate item model property " + id);
        }
    }

    /** The property types registered so far. */
    public Map<Identifier, MapCodec<? extends RangeSelectItemModelProperty>> getProperties() {
        return properties;
    }
}

/*
 * Builds one map decoration type per DepositKind in a static initializer, queues each in an
 * "arcforge" deferred register, and keeps the returned holders in an EnumMap for oil(kind) to look
 * up. The holders exist as soon as the class loads, but the types are only created once register
 * passes the register to the mod event bus.
 */
package net.torrorel.arcforge.registry;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.torrorel.arcforge.oil.DepositKind;

/**
 * The oil map-marker types, one per {@link DepositKind}, each registered as {@code oil_<kind>}.
 */
public final class ModMapDecorations {
    private static final DeferredRegister<MapDecorationType> TYPES =
            DeferredRegister.create(Registries.MAP_DECORATION_TYPE, "arcforge");

    private static final Map<DepositKind, DeferredHolder<MapDecorationType, MapDecorationType>> OIL =
            new EnumMap<>(DepositKind.class);

    static {
        // Iterating every enum constant means each DepositKind gets a holder, so oil never finds a
        // missing key.
        for (DepositKind kind : DepositKind.values()) {
            String name = "oil_" + kind.getSerializedName();
            // The asset identifier reuses the same "oil_" name as the registry entry.
            OIL.put(kind, TYPES.register(name, () -> new MapDecorationType(
                    Identifier.fromNamespaceAndPath("arcforge", name), true, false)));
        }
    }

    private ModMapDecorations() {
    }

    /** The map-marker type for a deposit kind. */
    public static DeferredHolder<MapDecorationType, MapDecorationType> oil(DepositKind kind) {
        return OIL.get(kind);
    }

    public static void register(IEventBus modEventBus) {
        TYPES.register(modEventBus);
    }
}

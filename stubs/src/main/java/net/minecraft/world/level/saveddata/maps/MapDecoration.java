// Stand-in for Minecraft's MapDecoration: one marker drawn on a map.
package net.minecraft.world.level.saveddata.maps;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

/** One marker on a map: its type, map-local position, rotation and optional name. */
public record MapDecoration(Holder<MapDecorationType> type, byte x, byte y, byte rot, Optional<Component> name) {
}

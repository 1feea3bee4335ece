// Stand-in for Minecraft's MapDecorationType: a kind of map marker, registered in Registries.MAP_DECORATION_TYPE.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.Identifier;

/** A kind of map marker: its sprite id, whether item frames show it, whether it is counted. */
public record MapDecorationType(Identifier assetId, boolean showOnItemFrame, boolean trackCount) {
}

// Stand-in for Minecraft's MapColor: the colour a block shows on maps (plain: maps are not drawn).
package net.minecraft.world.level.material;

/** A map colour; only a name here. */
public enum MapColor {
    NONE, STONE, DEEPSLATE, DIRT, SAND, CLAY, WOOD, METAL, WATER, FIRE, SNOW, QUARTZ,
    COLOR_BLACK, COLOR_GRAY, COLOR_LIGHT_GRAY, COLOR_LIGHT_BLUE, COLOR_BLUE, COLOR_CYAN, COLOR_GREEN,
    COLOR_LIGHT_GREEN, COLOR_YELLOW, COLOR_ORANGE, COLOR_RED, COLOR_PURPLE, COLOR_BROWN
}

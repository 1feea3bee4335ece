// Stand-in for Minecraft's SoundType: the sound set of a block (plain: sounds are not played).
package net.minecraft.world.level.block;

/** A block's sound set; only a name here. */
public enum SoundType {
    EMPTY, STONE, DEEPSLATE, WOOD, GRAVEL, SAND, GLASS, METAL, COPPER, NETHERITE_BLOCK, WOOL
}

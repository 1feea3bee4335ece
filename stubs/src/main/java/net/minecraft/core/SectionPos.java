// Stand-in for Minecraft's SectionPos: 16x16x16 chunk-section coordinates.
package net.minecraft.core;

/** A chunk-section position, and block/section coordinate conversions. */
public class SectionPos extends Vec3i {
    public static final int SECTION_BITS = 4;
    public static final int SECTION_SIZE = 16;
    public static final int SECTION_MASK = 15;

    SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    public static SectionPos of(BlockPos pos) {
        return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }

    public static int blockToSectionCoord(int block) {
        return block >> SECTION_BITS;
    }

    public static int blockToSectionCoord(double block) {
        return (int) Math.floor(block) >> SECTION_BITS;
    }

    public static int sectionToBlockCoord(int section) {
        return section << SECTION_BITS;
    }

    public static int sectionToBlockCoord(int section, int offset) {
        return (section << SECTION_BITS) + offset;
    }

    public static int sectionRelative(int block) {
        return block & SECTION_MASK;
    }

    public int x() {
        return getX();
    }

    public int y() {
        return getY();
    }

    public int z() {
        return getZ();
    }

    public int minBlockX() {
        return sectionToBlockCoord(getX());
    }

    public int minBlockY() {
        return sectionToBlockCoord(getY());
    }

    public int minBlockZ() {
        return sectionToBlockCoord(getZ());
    }

    public BlockPos origin() {
        return new BlockPos(minBlockX(), minBlockY(), minBlockZ());
    }
}

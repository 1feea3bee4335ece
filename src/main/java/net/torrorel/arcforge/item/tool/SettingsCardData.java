package net.torrorel.arcforge.item.tool;

/**
 * What a settings card holds about the structure it was copied from.
 */
public final class SettingsCardData {
    /** The size of a multiblock whose settings were copied. */
    public record StructureSize(int width, int height, int depth) {
    }

    private SettingsCardData() {
    }
}

// Stand-in for Minecraft's PlacementInfo: how a recipe places into the recipe book grid.
package net.minecraft.world.item.crafting;

/** Recipe-book placement; the stand-in has no recipe book, so only "not placeable" exists. */
public final class PlacementInfo {
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo();

    private PlacementInfo() {
    }
}

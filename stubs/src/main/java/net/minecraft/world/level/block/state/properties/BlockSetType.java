// Stand-in for Minecraft's BlockSetType: the material family of doors and trapdoors.
package net.minecraft.world.level.block.state.properties;

/** A door/trapdoor family: its name and whether a hand can open it. */
public record BlockSetType(String name, boolean canOpenByHand) {
    public static final BlockSetType IRON = new BlockSetType("iron", false);
}

// Stand-in for Minecraft's Abilities: what a player may do (fly, build instantly, take no damage).
package net.minecraft.world.entity.player;

/** The player's ability flags; the game mode sets them. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}

package net.torrorel.arcforge.security;

import net.minecraft.world.inventory.ContainerLevelAccess;

/** A menu whose block's security rules apply to the buttons pressed in it. */
public interface SecuredMenu {
    ContainerLevelAccess securityAccess();
}

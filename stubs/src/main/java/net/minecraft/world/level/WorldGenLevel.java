// Stand-in for Minecraft's WorldGenLevel: the level a feature places into.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

/** The level features place into; here always backed by a {@link ServerLevel}. */
public interface WorldGenLevel extends LevelAccessor {
    ServerLevel getLevel();

    long getSeed();
}

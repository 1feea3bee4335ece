// Stand-in for Jade's Accessor: what the player is looking at, with the level and the looking player.
package snownee.jade.api;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** The looked-at target's context. */
public interface Accessor {
    Level getLevel();

    @Nullable Player getPlayer();
}

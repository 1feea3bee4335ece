// Stand-in for Minecraft's PlayerAdvancements: one player's advancement progress.
package net.minecraft.server;

import net.minecraft.server.level.ServerPlayer;

/** The advancements of one player. */
public class PlayerAdvancements {
    private final ServerPlayer player;

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }
}

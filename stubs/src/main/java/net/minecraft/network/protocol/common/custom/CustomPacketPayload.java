// Stand-in for Minecraft's CustomPacketPayload: a mod's own network message, identified by its type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A mod payload; its {@link Type} names it and keys its codec and handler. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The id of a payload type. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}

// Stand-in for Minecraft's RegistryFriendlyByteBuf: a FriendlyByteBuf that also knows the registries.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.util.function.Function;
import net.minecraft.core.RegistryAccess;

/** A {@link FriendlyByteBuf} with the registry access that registry-aware stream codecs use. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** Wraps plain buffers with the given registries. */
    public static Function<ByteBuf, RegistryFriendlyByteBuf> decorator(RegistryAccess registryAccess) {
        return buf -> buf instanceof RegistryFriendlyByteBuf r ? r : new RegistryFriendlyByteBuf(buf, registryAccess);
    }
}

// Stand-in for Jade's StreamServerDataProvider: server data sent to the client through a stream codec.
package snownee.jade.api;

import io.netty.buffer.Unpooled;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jspecify.annotations.Nullable;

/**
 * Computes {@code D} on the server ({@link #streamData}) and sends it with {@link #streamCodec()}. In the
 * stand-in the server and client share a process: {@link #decodeFromData} computes the data for the accessor and
 * sends it through the codec into a buffer and back, as the network would.
 */
public interface StreamServerDataProvider<A extends Accessor, D> extends IServerDataProvider<A> {
    @Nullable D streamData(A accessor);

    StreamCodec<RegistryFriendlyByteBuf, D> streamCodec();

    /** The data as the client receives it; empty when the server side gave none. */
    default Optional<D> decodeFromData(A accessor) {
        D data = streamData(accessor);
        if (data == null) {
            return Optional.empty();
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), accessor.getLevel().registryAccess());
        try {
            streamCodec().encode(buf, data);
            return Optional.of(streamCodec().decode(buf));
        } finally {
            buf.release();
        }
    }
}

// Stand-in for Jade's StreamServerDataProvider: server data sent to the client through a stream codec.
package snownee.jade.api;

import io.netty.buffer.Unpooled;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jspecify.annotations.Nullable;

import snownee.jade.impl.WailaRegistration;

/** Server data sent to the client with {@link #streamCodec()}; here both sides share the process. */
public interface StreamServerDataProvider<A extends Accessor, D> extends IServerDataProvider<A> {
    @Nullable D streamData(A accessor);

    StreamCodec<RegistryFriendlyByteBuf, D> streamCodec();

    /** The data computed for the accessor, sent through the codec and back; empty when there is none or none is sent. */
    default Optional<D> decodeFromData(A accessor) {
        D data = accessor instanceof BlockAccessor block && !WailaRegistration.serves(this, block) ? null : streamData(accessor);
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

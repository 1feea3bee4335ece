// Stand-in for Minecraft's Component: a text component (contents, style, siblings).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** Text made of contents, a style and appended siblings; {@link #getString()} resolves translations. */
public interface Component extends Message {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text: own contents, then every sibling. */
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(getContents().resolveString());
        for (Component sibling : getSiblings()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** A copy with its own sibling list. */
    default MutableComponent copy() {
        MutableComponent copy = MutableComponent.create(getContents()).setStyle(getStyle());
        copy.getSiblings().addAll(getSiblings());
        return copy;
    }

    static MutableComponent empty() {
        return MutableComponent.create(PlainTextContents.EMPTY);
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(new PlainTextContents.LiteralContents(text));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }
}

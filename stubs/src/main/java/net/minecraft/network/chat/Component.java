// Stand-in for Minecraft's Component: a text component (contents, style, siblings).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;
import org.jspecify.annotations.Nullable;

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

    /** A copy of the contents only, without style or siblings. */
    default MutableComponent plainCopy() {
        return MutableComponent.create(getContents());
    }

    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.of(this);
    }

    static MutableComponent empty() {
        return MutableComponent.create(PlainTextContents.EMPTY);
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(PlainTextContents.create(text));
    }

    static Component nullToEmpty(@Nullable String text) {
        return text != null ? literal(text) : empty();
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback) {
        return MutableComponent.create(new TranslatableContents(key, fallback, new Object[0]));
    }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }
}

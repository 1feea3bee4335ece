// Stand-in for Minecraft's ComponentSerialization: the codecs of text components.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Components as trees: a bare string for plain literal text, else a map with {@code text} or
 * {@code translate} (+ {@code fallback}, {@code with}), the style flags and {@code color}, and {@code extra} siblings.
 * Translation arguments that are strings, numbers or booleans stay so (numbers as int or double).
 */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new ComponentCodec();
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private ComponentSerialization() {
    }

    private static final class ComponentCodec implements Codec<Component> {
        @Override
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            return read(ops, input).map(c -> Pair.of(c, input));
        }

        private <T> DataResult<Component> read(DynamicOps<T> ops, T input) {
            DataResult<String> text = ops.getStringValue(input);
            if (text.isSuccess()) {
                return DataResult.success(Component.literal(text.getOrThrow()));
            }
            // A list input fails here as not a component, unlike Minecraft, which reads a list as
            // its first element with the remaining elements appended as siblings.
            DataResult<MapLike<T>> map = ops.getMap(input);
            if (map.isError()) {
                return DataResult.error(() -> "Not a component: " + input);
            }
            MapLike<T> m = map.getOrThrow();
            MutableComponent component;
            T translate = m.get("translate");
            T literal = m.get("text");
            if (translate != null) {
                DataResult<String> key = ops.getStringValue(translate);
                if (key.isError()) {
                    return DataResult.error(() -> "Bad translate key: " + translate);
                }
                String fallback = null;
                T fallbackValue = m.get("fallback");
                if (fallbackValue != null) {
                    fallback = ops.getStringValue(fallbackValue).result().orElse(null);
                }
                List<Object> args = new ArrayList<>();
                T with = m.get("with");
                if (with != null) {
                    DataResult<List<T>> argList = ops.getList(with);
                    if (argList.isError()) {
                        return DataResult.error(() -> "Bad translation arguments: " + with);
                    }
                    for (T arg : argList.getOrThrow()) {
                        DataResult<Object> value = readArg(ops, arg);
                        if (value.isError()) {
                            return DataResult.error(() -> value.error().orElseThrow().message());
                        }
                        args.add(value.getOrThrow());
                    }
                }
                component = MutableComponent.create(new TranslatableContents(key.getOrThrow(), fallback, args.toArray()));
            } else if (literal != null) {
                DataResult<String> s = ops.getStringValue(literal);
                if (s.isError()) {
                    return DataResult.error(() -> "Bad text: " + literal);
                }
                component = Component.literal(s.getOrThrow());
            } else {
                component = Component.empty();
            }
            DataResult<Style> style = readStyle(ops, m);
            if (style.isError()) {
                return DataResult.error(() -> style.error().orElseThrow().message());
            }
            component.setStyle(style.getOrThrow());
            T extra = m.get("extra");
            if (extra != null) {
                DataResult<List<T>> siblings = ops.getList(extra);
                if (siblings.isError()) {
                    return DataResult.error(() -> "Bad extra: " + extra);
                }
                for (T sibling : siblings.getOrThrow()) {
                    DataResult<Component> s = read(ops, sibling);
                    if (s.isError()) {
                        return s;
                    }
                    component.append(s.getOrThrow());
                }
            }
            return DataResult.success(component);
        }

        private <T> DataResult<Object> readArg(DynamicOps<T> ops, T arg) {
            DataResult<String> s = ops.getStringValue(arg);
            if (s.isSuccess() && ops.getNumberValue(arg).isError()) {
                return DataResult.success(s.getOrThrow());
            }
            DataResult<Number> n = ops.getNumberValue(arg);
            if (n.isSuccess()) {
                double d = n.getOrThrow().doubleValue();
                return DataResult.success(d == (int) d ? (Object) (int) d : (Object) d);
            }
            DataResult<Boolean> b = ops.getBooleanValue(arg);
            if (b.isSuccess()) {
                return DataResult.success(b.getOrThrow());
            }
            return read(ops, arg).map(c -> c);
        }

        private <T> DataResult<Style> readStyle(DynamicOps<T> ops, MapLike<T> m) {
            // Reads only the colour and the five format flags, unlike Minecraft, which also reads
            // keys such as click_event, hover_event, insertion and font.
            Style style = Style.EMPTY;
            T color = m.get("color");
            if (color != null) {
                DataResult<TextColor> parsed = TextColor.CODEC.parse(ops, color);
                if (parsed.isError()) {
                    return DataResult.error(() -> "Bad color: " + parsed.error().orElseThrow().message());
                }
                style = style.withColor(parsed.getOrThrow());
            }
            style = style.withBold(flag(ops, m, "bold"))
                    .withItalic(flag(ops, m, "italic"))
                    .withUnderlined(flag(ops, m, "underlined"))
                    .withStrikethrough(flag(ops, m, "strikethrough"))
                    .withObfuscated(flag(ops, m, "obfuscated"));
            return DataResult.success(style);
        }

        private static <T> Boolean flag(DynamicOps<T> ops, MapLike<T> m, String key) {
            T value = m.get(key);
            return value == null ? null : ops.getBooleanValue(value).result().orElse(null);
        }

        @Override
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            Style style = input.getStyle();
            boolean plainStyle = style == null || style.isEmpty();
            if (input.getContents() instanceof PlainTextContents plain && plainStyle && input.getSiblings().isEmpty()
                    && (prefix == null || prefix.equals(ops.empty()))) {
                return DataResult.success(ops.createString(plain.text()));
            }
            Map<String, T> out = new LinkedHashMap<>();
            if (input.getContents() instanceof TranslatableContents translatable) {
                out.put("translate", ops.createString(translatable.getKey()));
                if (translatable.getFallback() != null) {
                    out.put("fallback", ops.createString(translatable.getFallback()));
                }
                if (translatable.getArgs().length > 0) {
                    List<T> args = new ArrayList<>();
                    for (Object arg : translatable.getArgs()) {
                        DataResult<T> encoded = writeArg(ops, arg);
                        if (encoded.isError()) {
                            return encoded;
                        }
                        args.add(encoded.getOrThrow());
                    }
                    out.put("with", ops.createList(args.stream()));
                }
            } else if (input.getContents() instanceof PlainTextContents plain) {
                out.put("text", ops.createString(plain.text()));
            } else {
                // Other contents are flattened to their resolved text, unlike Minecraft, which
                // writes keybind, score, selector and nbt contents under their own keys.
                out.put("text", ops.createString(input.getContents().resolveString()));
            }
            // Writes no click event even when the style holds one, and putFlag writes only true
            // flags, whereas Minecraft also writes click_event and an explicit false.
            if (!plainStyle) {
                if (style.getColor() != null) {
                    out.put("color", ops.createString(style.getColor().serialize()));
                }
                putFlag(ops, out, "bold", style.isBold());
                putFlag(ops, out, "italic", style.isItalic());
                putFlag(ops, out, "underlined", style.isUnderlined());
                putFlag(ops, out, "strikethrough", style.isStrikethrough());
                putFlag(ops, out, "obfuscated", style.isObfuscated());
            }
            if (!input.getSiblings().isEmpty()) {
                List<T> siblings = new ArrayList<>();
                for (Component sibling : input.getSiblings()) {
                    DataResult<T> encoded = encodeStart(ops, sibling);
                    if (encoded.isError()) {
                        return encoded;
                    }
                    siblings.add(encoded.getOrThrow());
                }
                out.put("extra", ops.createList(siblings.stream()));
            }
            return ops.mergeToMap(prefix, out);
        }

        private static <T> void putFlag(DynamicOps<T> ops, Map<String, T> out, String key, boolean value) {
            if (value) {
                out.put(key, ops.createBoolean(true));
            }
        }

        private <T> DataResult<T> writeArg(DynamicOps<T> ops, Object arg) {
            return switch (arg) {
                case null -> DataResult.success(ops.createString("null"));
                case Component component -> encodeStart(ops, component);
                case String s -> DataResult.success(ops.createString(s));
                case Boolean b -> DataResult.success(ops.createBoolean(b));
                case Number n -> DataResult.success(ops.createNumeric(n));
                default -> DataResult.success(ops.createString(String.valueOf(arg)));
            };
        }
    }
}

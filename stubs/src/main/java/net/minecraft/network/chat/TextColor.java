// Stand-in for Minecraft's TextColor: an RGB text colour, optionally named after a ChatFormatting colour.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Locale;
import net.minecraft.ChatFormatting;
import org.jspecify.annotations.Nullable;

/** An RGB colour for text; serializes as its colour name or "#RRGGBB". */
public final class TextColor {
    public static final Codec<TextColor> CODEC = Codec.STRING.flatXmap(TextColor::parseColor, c -> DataResult.success(c.serialize()));

    private final int value;
    private final @Nullable String name;

    private TextColor(int value, @Nullable String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb, null);
    }

    public static @Nullable TextColor fromLegacyFormat(ChatFormatting format) {
        Integer color = format.getColor();
        return color != null ? new TextColor(color, format.getName()) : null;
    }

    private static DataResult<TextColor> parseColor(String text) {
        if (text.startsWith("#")) {
            try {
                // Any hex value is accepted and masked to 24 bits by the constructor, so "#-1"
                // gives 0xFFFFFF, whereas Minecraft rejects values outside 0 to 0xFFFFFF.
                return DataResult.success(fromRgb(Integer.parseInt(text.substring(1), 16)));
            } catch (NumberFormatException e) {
                return DataResult.error(() -> "Invalid color value: " + text);
            }
        }
        ChatFormatting format = ChatFormatting.getByName(text);
        TextColor color = format != null ? fromLegacyFormat(format) : null;
        return color != null ? DataResult.success(color) : DataResult.error(() -> "Invalid color name: " + text);
    }

    public String serialize() {
        return name != null ? name : String.format(Locale.ROOT, "#%06X", value);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof TextColor c && value == c.value);
    }

    @Override
    public int hashCode() {
        return value;
    }
}

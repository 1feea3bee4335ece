// Stand-in for Minecraft's ChatFormatting: the legacy text colours and formats.
package net.minecraft;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;
import org.jspecify.annotations.Nullable;

/** A text colour or format code. */
public enum ChatFormatting implements StringRepresentable {
    BLACK('0', 0x000000),
    DARK_BLUE('1', 0x0000AA),
    DARK_GREEN('2', 0x00AA00),
    DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000),
    DARK_PURPLE('5', 0xAA00AA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    OBFUSCATED('k'),
    BOLD('l'),
    STRIKETHROUGH('m'),
    UNDERLINE('n'),
    ITALIC('o'),
    RESET('r');

    public static final char PREFIX_CODE = '\u00a7';

    private final char code;
    private final boolean isFormat;
    private final @Nullable Integer color;

    ChatFormatting(char code, int color) {
        this.code = code;
        this.isFormat = false;
        this.color = color;
    }

    ChatFormatting(char code) {
        this.code = code;
        this.isFormat = this.ordinal() != 21;
        this.color = null;
    }

    public char getChar() {
        return code;
    }

    public boolean isFormat() {
        return isFormat;
    }

    public boolean isColor() {
        return !isFormat && this != RESET;
    }

    public @Nullable Integer getColor() {
        return color;
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String getSerializedName() {
        return getName();
    }

    public static @Nullable ChatFormatting getByName(@Nullable String name) {
        if (name == null) {
            return null;
        }
        for (ChatFormatting f : values()) {
            if (f.getName().equals(name.toLowerCase(Locale.ROOT))) {
                return f;
            }
        }
        return null;
    }

    public static @Nullable ChatFormatting getByCode(char code) {
        char lower = Character.toLowerCase(code);
        for (ChatFormatting f : values()) {
            if (f.code == lower) {
                return f;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "" + PREFIX_CODE + code;
    }
}

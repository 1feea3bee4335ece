// Stand-in for Minecraft's TagParser: parses SNBT (stringified NBT) text into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * An SNBT parser: compounds, lists, typed arrays ({@code [B;..]}, {@code [I;..]}, {@code [L;..]}), quoted and bare
 * strings, numbers with the {@code b s L f d} suffixes, and {@code true}/{@code false}.
 * Entries may be separated by commas or just by whitespace/newlines; a trailing comma is allowed.
 */
public final class TagParser {
    private static final SimpleCommandExceptionType ERROR = new SimpleCommandExceptionType(new LiteralMessage("Invalid SNBT"));
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_SUFFIXED = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern INTEGER = Pattern.compile("[-+]?[0-9]+[bsli]?", Pattern.CASE_INSENSITIVE);

    private final String input;
    private int cursor;

    private TagParser(String input) {
        this.input = input;
    }

    /** Parses a whole string that must be exactly one compound (whitespace around it is fine). */
    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        parser.skipWhitespace();
        if (!parser.canRead() || parser.peek() != '{') {
            throw parser.error("Expected '{' at the start of a compound");
        }
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.canRead()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(ERROR, new LiteralMessage(message), input, cursor);
    }

    private boolean canRead() {
        return cursor < input.length();
    }

    private char peek() {
        return input.charAt(cursor);
    }

    private void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) {
            cursor++;
        }
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead() || peek() != c) {
            throw error("Expected '" + c + "'");
        }
        cursor++;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) {
            throw error("Expected a value");
        }
        char c = peek();
        if (c == '{') {
            return readCompound();
        }
        if (c == '[') {
            return readListOrArray();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(readQuoted());
        }
        String bare = readBare();
        if (bare.isEmpty()) {
            throw error("Expected a value");
        }
        return typed(bare);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (canRead() && peek() != '}') {
            int start = cursor;
            String key = readKey();
            if (key.isEmpty() && cursor == start) {
                throw error("Expected a key");
            }
            expect(':');
            tag.put(key, readValue());
            if (!readSeparator('}')) {
                break;
            }
        }
        expect('}');
        return tag;
    }

    /** Skips a comma (or plain whitespace) between elements; false when the closing bracket follows. */
    private boolean readSeparator(char close) throws CommandSyntaxException {
        int before = cursor;
        skipWhitespace();
        if (!canRead()) {
            throw error("Expected '" + close + "'");
        }
        if (peek() == ',') {
            cursor++;
            skipWhitespace();
            return true;
        }
        if (peek() == close) {
            return false;
        }
        if (cursor > before) {
            return true;
        }
        throw error("Expected ',' or '" + close + "'");
    }

    private String readKey() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) {
            throw error("Expected a key");
        }
        char c = peek();
        if (c == '"' || c == '\'') {
            return readQuoted();
        }
        return readBare();
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        if (cursor + 2 < input.length() && input.charAt(cursor + 2) == ';' && "BILbil".indexOf(input.charAt(cursor + 1)) >= 0) {
            char type = Character.toUpperCase(input.charAt(cursor + 1));
            cursor += 3;
            return readArray(type);
        }
        expect('[');
        List<Tag> list = new ArrayList<>();
        skipWhitespace();
        while (canRead() && peek() != ']') {
            list.add(readValue());
            if (!readSeparator(']')) {
                break;
            }
        }
        expect(']');
        return new ListTag(list);
    }

    private Tag readArray(char type) throws CommandSyntaxException {
        List<Number> values = new ArrayList<>();
        skipWhitespace();
        while (canRead() && peek() != ']') {
            int start = cursor;
            Tag value = readValue();
            if (!(value instanceof NumericTag number) || value instanceof FloatTag || value instanceof DoubleTag) {
                cursor = start;
                throw error("Expected an integer in a typed array");
            }
            values.add(number.box());
            if (!readSeparator(']')) {
                break;
            }
        }
        expect(']');
        return switch (type) {
            case 'B' -> {
                byte[] data = new byte[values.size()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = values.get(i).byteValue();
                }
                yield new ByteArrayTag(data);
            }
            case 'I' -> new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
            default -> new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
        };
    }

    private String readBare() {
        int start = cursor;
        while (canRead() && SnbtKeys.isBareChar(peek())) {
            cursor++;
        }
        return input.substring(start, cursor);
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = peek();
        cursor++;
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = input.charAt(cursor++);
            if (c == quote) {
                return out.toString();
            }
            if (c != '\\') {
                out.append(c);
                continue;
            }
            if (!canRead()) {
                break;
            }
            char e = input.charAt(cursor++);
            switch (e) {
                case '\\', '"', '\'' -> out.append(e);
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'r' -> out.append('\r');
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                case 's' -> out.append(' ');
                case 'x' -> out.appendCodePoint(hex(2));
                case 'u' -> out.appendCodePoint(hex(4));
                case 'U' -> out.appendCodePoint(hex(8));
                default -> {
                    cursor--;
                    throw error("Invalid escape sequence \\" + e);
                }
            }
        }
        throw error("Unclosed quoted string");
    }

    private int hex(int digits) throws CommandSyntaxException {
        if (cursor + digits > input.length()) {
            throw error("Truncated escape sequence");
        }
        try {
            int value = Integer.parseUnsignedInt(input.substring(cursor, cursor + digits), 16);
            cursor += digits;
            return value;
        } catch (NumberFormatException e) {
            throw error("Invalid escape sequence");
        }
    }

    /** A bare token as a number, boolean or string. */
    private static Tag typed(String token) {
        if (token.equalsIgnoreCase("true")) {
            return ByteTag.ONE;
        }
        if (token.equalsIgnoreCase("false")) {
            return ByteTag.ZERO;
        }
        String plain = token.replace("_", "");
        try {
            if (INTEGER.matcher(plain).matches()) {
                char type = Character.toLowerCase(plain.charAt(plain.length() - 1));
                long v = Long.parseLong(Character.isDigit(type) ? plain : plain.substring(0, plain.length() - 1));
                switch (type) {
                    case 'b' -> {
                        if (v == (byte) v) {
                            return ByteTag.valueOf((byte) v);
                        }
                    }
                    case 's' -> {
                        if (v == (short) v) {
                            return ShortTag.valueOf((short) v);
                        }
                    }
                    case 'l' -> {
                        return LongTag.valueOf(v);
                    }
                    default -> {
                        if (v == (int) v) {
                            return IntTag.valueOf((int) v);
                        }
                    }
                }
            }
            if (FLOAT.matcher(plain).matches()) {
                return FloatTag.valueOf(Float.parseFloat(plain.substring(0, plain.length() - 1)));
            }
            if (DOUBLE_SUFFIXED.matcher(plain).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(plain.substring(0, plain.length() - 1)));
            }
            if (DOUBLE.matcher(plain).matches() && plain.chars().anyMatch(Character::isDigit)) {
                return DoubleTag.valueOf(Double.parseDouble(plain));
            }
        } catch (NumberFormatException ignored) {
            // not a number after all: a string
        }
        return StringTag.valueOf(token);
    }
}

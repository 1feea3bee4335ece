// Stand-in helper for Minecraft's SNBT writer and parser: which key characters may stay unquoted.
package net.minecraft.nbt;

/** Writes compound keys for SNBT. */
final class SnbtKeys {
    private SnbtKeys() {
    }

    static boolean isBareChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    static String key(String key) {
        if (key.isEmpty()) {
            return "\"\"";
        }
        for (int i = 0; i < key.length(); i++) {
            if (!isBareChar(key.charAt(i))) {
                return StringTag.quoteAndEscape(key);
            }
        }
        return key;
    }
}

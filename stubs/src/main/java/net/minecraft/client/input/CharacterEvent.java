// Stand-in for Minecraft's CharacterEvent: a character typed on the keyboard, with the modifiers held.
package net.minecraft.client.input;

/** A typed character as a Unicode code point. */
public record CharacterEvent(int codepoint, int modifiers) {
    /** Whether chat allows the character: printable, not the section sign, not DEL. */
    public boolean isAllowedChatCharacter() {
        return codepoint != 167 && codepoint >= 32 && codepoint != 127;
    }

    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}

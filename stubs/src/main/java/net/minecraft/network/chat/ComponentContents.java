// Stand-in for Minecraft's ComponentContents: what a text component shows (literal text or a translation).
package net.minecraft.network.chat;

/** The content of one text component, without its siblings or style. */
public interface ComponentContents {
    /** The plain text this content resolves to, translations applied. */
    String resolveString();
}

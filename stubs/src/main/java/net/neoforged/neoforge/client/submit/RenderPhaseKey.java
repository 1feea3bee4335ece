// Stand-in for NeoForge's render phase key: names the point of the frame a special submit node is drawn in.
package net.neoforged.neoforge.client.submit;

/** A named render phase. */
public record RenderPhaseKey(String name) {}

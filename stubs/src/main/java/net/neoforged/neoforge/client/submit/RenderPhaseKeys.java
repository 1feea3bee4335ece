// Stand-in for NeoForge's RenderPhaseKeys: the standard render phases.
package net.neoforged.neoforge.client.submit;

/** The standard phases special nodes can be submitted in. */
public final class RenderPhaseKeys {
    public static final RenderPhaseKey SOLID = new RenderPhaseKey("solid");

    private RenderPhaseKeys() {}
}

// Stand-in for Minecraft's OitStage: the order-independent transparency passes.
package net.minecraft.client.renderer.oit;

/** Order-independent transparency stages; {@code null} stands for the opaque pass. */
public enum OitStage {
    ACCUMULATE,
    RESOLVE
}

// Stand-in for Minecraft's BlockStateModelPart: one baked piece of a block model (quads plus flags).
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** A baked model part: its quads per cull face ({@code null} = unculled). */
public interface BlockStateModelPart {
    List<BakedQuad> getQuads(@Nullable Direction side);

    /** The OR of the unculled quads' material flags. */
    default @BakedQuad.MaterialFlags int materialFlags() {
        int flags = 0;
        for (BakedQuad quad : getQuads(null)) {
            flags |= quad.materialFlags();
        }
        return flags;
    }
}

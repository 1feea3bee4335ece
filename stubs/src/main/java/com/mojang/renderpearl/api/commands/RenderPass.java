// Stand-in for RenderPearl's RenderPass: records the draws issued in it.
package com.mojang.renderpearl.api.commands;

import java.util.ArrayList;
import java.util.List;

/** A render pass; draws are recorded as text lines instead of reaching a GPU. */
public class RenderPass {
    private final List<String> draws = new ArrayList<>();

    /** Records one draw. */
    public void recordDraw(String draw) {
        draws.add(draw);
    }

    /** The draws issued in this pass, in order. */
    public List<String> draws() {
        return draws;
    }
}

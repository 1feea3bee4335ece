// Stand-in for RenderPearl's BlendFunction: how a colour target blends what is drawn with what is there.
package com.mojang.renderpearl.api.pipeline;

/** The blend modes that the mod asks for. */
public enum BlendFunction {
    TRANSLUCENT
}

// Stand-in for RenderPearl's BindGroupLayout: the named resource bindings a pipeline expects.
package com.mojang.renderpearl.api.pipeline;

/** A named bind-group layout. */
public record BindGroupLayout(String name) {}

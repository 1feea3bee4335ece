// Stand-in for RenderPearl's BindGroupLayout: the named resource bindings a pipeline expects.
package com.mojang.renderpearl.api.pipeline;

import java.util.List;

/** The samplers and uniforms a pipeline binds. */
public record BindGroupLayout(String name, List<String> bindings) {}

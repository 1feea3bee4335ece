// Stand-in for Brigadier's ParsedCommandNode: a tree node matched at a span of the input.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** A node of the command tree and the span of input it matched. */
public record ParsedCommandNode<S>(CommandNode<S> node, StringRange range) {
}

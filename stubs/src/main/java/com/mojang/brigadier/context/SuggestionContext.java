// Stand-in for Brigadier's SuggestionContext: the node whose children complete the input at a cursor.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** The parent node to suggest children of, and where the completed word starts. */
public record SuggestionContext<S>(CommandNode<S> parent, int startPos) {
}

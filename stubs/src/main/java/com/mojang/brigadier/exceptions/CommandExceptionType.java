// Stand-in for Brigadier's CommandExceptionType: marker for the kinds of command errors.
package com.mojang.brigadier.exceptions;

/** The kind of a {@link CommandSyntaxException}. */
public interface CommandExceptionType {
}

// Stand-in for Brigadier's Message: a text that can be shown to the user.
package com.mojang.brigadier;

/** A message shown to the user, e.g. in a command error. */
public interface Message {
    String getString();
}

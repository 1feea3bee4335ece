// Stand-in for NeoForge's Resource: an immutable kind of thing that handlers hold (an item or fluid with components).
package net.neoforged.neoforge.transfer;

/** An immutable resource kind; the empty resource stands for "nothing". */
public interface Resource {
    boolean isEmpty();
}

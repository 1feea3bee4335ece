// Stand-in for Minecraft's BooleanOp: how two shapes are combined.
package net.minecraft.world.phys.shapes;

/** A boolean operator applied cell by cell when shapes are joined. */
@FunctionalInterface
public interface BooleanOp {
    BooleanOp ONLY_FIRST = (a, b) -> a && !b;
    BooleanOp AND = (a, b) -> a && b;
    BooleanOp OR = (a, b) -> a || b;

    boolean apply(boolean first, boolean second);
}

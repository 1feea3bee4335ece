// Stand-in for Minecraft's InteractionResult: the outcome of using an item or a block.
package net.minecraft.world;

/** The outcome of an interaction: success, consume, fail, pass, or "try again with an empty hand". */
public interface InteractionResult {
    InteractionResult SUCCESS = new Success(true);
    InteractionResult SUCCESS_SERVER = new Success(true);
    InteractionResult CONSUME = new Success(false);
    InteractionResult FAIL = new Fail();
    InteractionResult PASS = new Pass();
    InteractionResult TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    /** Whether the interaction used the action up (no further handler runs). */
    default boolean consumesAction() {
        return false;
    }

    /** The interaction happened; {@code swingHand} says whether the arm swings. */
    record Success(boolean swingHand) implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    /** The interaction was refused and stops here. */
    record Fail() implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    /** Nothing happened; the next handler may try. */
    record Pass() implements InteractionResult {
    }

    /** A block asks to be used as if the hand were empty. */
    record TryEmptyHandInteraction() implements InteractionResult {
    }
}

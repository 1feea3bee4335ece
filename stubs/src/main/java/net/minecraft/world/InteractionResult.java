// Stand-in for Minecraft's InteractionResult: the outcome of using an item or a block.
package net.minecraft.world;

/** The outcome of an interaction: success, fail, pass, or "try again with an empty hand". */
public interface InteractionResult {
    InteractionResult SUCCESS = new Success();
    InteractionResult FAIL = new Fail();
    InteractionResult PASS = new Pass();
    InteractionResult TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    /** The interaction happened. */
    record Success() implements InteractionResult {
    }

    /** The interaction was refused and stops here. */
    record Fail() implements InteractionResult {
    }

    /** Nothing happened; the next handler may try. */
    record Pass() implements InteractionResult {
    }

    /** A block asks to be used as if the hand were empty. */
    record TryEmptyHandInteraction() implements InteractionResult {
    }
}

/*
 * Item that places a cover on one side of a conduit. Using it on a conduit side with no facade
 * sets that side's facade. The facade shows the block state stored in the stack's component, or is
 * blank when the stack has none. One item is then used up.
 */
package net.torrorel.arcforge.item.conduit;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.blockentity.conduit.ConduitBlockEntity;
import net.torrorel.arcforge.conduit.ConduitFacades;
import net.torrorel.arcforge.registry.ModDataComponents;

/** A conduit facade: used on a conduit's side, it covers that side with its block, or blank without one. */
public class ConduitFacadeItem extends Item {

    public ConduitFacadeItem(Item.Properties properties) {
        super(properties);
    }

    /** A facade stack showing {@code target}. */
    public static ItemStack of(Item facadeItem, BlockState target) {
        ItemStack stack = new ItemStack(facadeItem);
        stack.set(ModDataComponents.FACADE_TARGET.get(), target);
        return stack;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Returns PASS, leaving the use to other handlers, when the clicked block is not a conduit
        // or the clicked side already has a facade.
        if (!(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof ConduitBlockEntity conduit)
                || conduit.getFacades().has(context.getClickedFace())) {
            return InteractionResult.PASS;
        }
        // Only the server changes the conduit and the stack. Both sides still return SUCCESS, so
        // the client also reports the use as handled.
        if (!context.getLevel().isClientSide()) {
            ItemStack stack = context.getItemInHand();
            // A stack without the FACADE_TARGET component yields null here, which gives the BLANK
            // facade.
            BlockState target = stack.get(ModDataComponents.FACADE_TARGET.get());
            conduit.setFacade(context.getClickedFace(),
                    target == null ? ConduitFacades.Facade.BLANK : new ConduitFacades.Facade(target));
            stack.consume(1, context.getPlayer());
        }
        return InteractionResult.SUCCESS;
    }
}

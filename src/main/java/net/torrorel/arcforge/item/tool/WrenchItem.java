package net.torrorel.arcforge.item.tool;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.torrorel.arcforge.multiblock.MultiblockPart;

/** The wrench: used on a block of a machine shell, it hands the use to that part. */
public class WrenchItem extends Item {
    public WrenchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return context.getLevel().getBlockState(context.getClickedPos()).getBlock() instanceof MultiblockPart part
                ? part.useWrench(context) : InteractionResult.PASS;
    }
}

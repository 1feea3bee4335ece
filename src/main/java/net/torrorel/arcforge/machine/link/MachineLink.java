package net.torrorel.arcforge.machine.link;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * A machine's tie to a link block: the machine block the link sits on, the
 * face it sits on, and the position of the link block.
 */
public record MachineLink(BlockPos anchor, Direction face, BlockPos linkPos) {
    /**
     * These field names are stored in saved block data, so renaming them drops existing links on
     * load.
     */
    public static final Codec<MachineLink> CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    BlockPos.CODEC.fieldOf("anchor").forGetter(MachineLink::anchor),
                    Direction.CODEC.fieldOf("face").forGetter(MachineLink::face),
                    BlockPos.CODEC.fieldOf("link").forGetter(MachineLink::linkPos)
            ).apply(instance, MachineLink::new));

    /** True when the link sits on that block's side. */
    public boolean isFace(BlockPos pos, Direction side) {
        // Matches only the exact block and face. The same face on another block of a multiblock
        // does not match.
        return anchor.equals(pos) && face == side;
    }
}

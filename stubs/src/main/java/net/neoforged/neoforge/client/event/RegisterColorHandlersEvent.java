// Stand-in for NeoForge's RegisterColorHandlersEvent: mod-bus registration of block tint sources.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Tint registration events. */
public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    protected RegisterColorHandlersEvent() {}

    /** Registers the tint source of blocks (models with a tint index use it) into the client's {@link BlockColors}. */
    public static class Block extends RegisterColorHandlersEvent {
        private final BlockColors blockColors;

        public Block() {
            this(Minecraft.getInstance().getBlockColors());
        }

        public Block(BlockColors blockColors) {
            this.blockColors = blockColors;
        }

        public void register(BlockTintSource source, net.minecraft.world.level.block.Block... blocks) {
            blockColors.register(source, blocks);
        }

        public BlockColors getBlockColors() {
            return blockColors;
        }
    }
}

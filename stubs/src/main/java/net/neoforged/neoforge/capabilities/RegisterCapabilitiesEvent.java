// Stand-in for NeoForge's RegisterCapabilitiesEvent: the mod-bus event where capability providers are registered.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted once on the mod bus after registration; providers registered here answer capability lookups. */
public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    public RegisterCapabilitiesEvent() {
    }

    /** Offers {@code capability} on every block entity of {@code type}. */
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability,
            BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        capability.registerBlockEntity(type, provider);
    }

    /** Offers {@code capability} on the given blocks, block entity or not. */
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider,
            Block... blocks) {
        if (blocks.length == 0) {
            throw new IllegalArgumentException("No blocks given for " + capability);
        }
        for (Block block : blocks) {
            capability.registerBlock(provider, block);
        }
    }

    /** Offers {@code capability} on stacks of the given items. */
    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider,
            ItemLike... items) {
        if (items.length == 0) {
            throw new IllegalArgumentException("No items given for " + capability);
        }
        for (ItemLike item : items) {
            capability.register(item.asItem(), provider);
        }
    }

}

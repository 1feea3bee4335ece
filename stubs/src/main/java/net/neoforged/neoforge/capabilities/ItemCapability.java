// Stand-in for NeoForge's ItemCapability: a capability of an item stack, with the providers registered for it.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

/** An item capability: one instance per name; providers are registered per item. */
public final class ItemCapability<T, C> {
    private static final Map<Identifier, ItemCapability<?, ?>> BY_NAME = new HashMap<>();

    /**
     * The name and both classes are stored here but never exposed; NeoForge's item capabilities
     * offer them through name(), typeClass() and contextClass() accessors, which this stub lacks.
     */
    private final Identifier name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final Map<Item, List<ICapabilityProvider<ItemStack, C, T>>> providers = new IdentityHashMap<>();

    private ItemCapability(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T, C> ItemCapability<T, C> create(Identifier name, Class<T> typeClass, Class<C> contextClass) {
        ItemCapability<?, ?> existing = BY_NAME.get(name);
        if (existing != null) {
            return (ItemCapability<T, C>) existing;
        }
        ItemCapability<T, C> capability = new ItemCapability<>(name, typeClass, contextClass);
        BY_NAME.put(name, capability);
        return capability;
    }

    void register(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
        providers.computeIfAbsent(item, i -> new ArrayList<>()).add(provider);
    }

    /** The capability of a stack, or null when none of its item's providers offers it. */
    public @Nullable T getCapability(ItemStack stack, C context) {
        if (stack.isEmpty()) {
            return null;
        }
        List<ICapabilityProvider<ItemStack, C, T>> forItem = providers.get(stack.getItem());
        if (forItem != null) {
            for (ICapabilityProvider<ItemStack, C, T> provider : forItem) {
                T found = provider.getCapability(stack, context);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "ItemCapability[" + name + "]";
    }
}

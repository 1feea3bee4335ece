// Stand-in for Minecraft's CreativeModeTab: a creative inventory tab with its title, icon and items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;
import org.jspecify.annotations.Nullable;

/** A creative tab; its items come from the display-items generator when {@link #buildContents} runs. */
public final class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();

    private CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator displayItemsGenerator) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    public ItemStack getIconItem() {
        return iconGenerator.get();
    }

    /** Runs the generator and keeps the items it lists. */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        displayItemsGenerator.accept(parameters, new Output() {
            @Override
            public void accept(ItemStack stack, TabVisibility visibility) {
                if (stack.getCount() != 1) {
                    throw new IllegalArgumentException("Stack size must be exactly 1");
                }
                items.add(stack);
            }
        });
        displayItems = List.copyOf(items);
    }

    public Collection<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public boolean contains(ItemStack stack) {
        return displayItems.stream().anyMatch(s -> ItemStack.isSameItemSameComponents(s, stack));
    }

    /** What a tab's generator is told. */
    public record ItemDisplayParameters(boolean hasPermissions, HolderLookup.@Nullable Provider holders) {
    }

    /** Lists a tab's items. */
    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    /** Where a tab's items go. */
    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }

    /** Receives a tab's items. */
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) {
            accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void accept(ItemLike item) {
            accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void acceptAll(Collection<ItemStack> stacks) {
            stacks.forEach(this::accept);
        }
    }

    /** Builds a {@link CreativeModeTab}. */
    public static final class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> { };

        Builder() {
        }

        public Builder title(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder icon(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator displayItemsGenerator) {
            this.displayItemsGenerator = displayItemsGenerator;
            return this;
        }

        @SafeVarargs
        public final Builder withTabsBefore(net.minecraft.resources.ResourceKey<CreativeModeTab>... tabs) {
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator);
        }
    }
}

// Stand-in for Minecraft's ItemStack: an item, a count and the stack's data components.
package net.minecraft.world.item;

import java.util.Objects;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/** A mutable stack: item, count, and components patched over the item's defaults. */
public final class ItemStack implements DataComponentGetter {
    /** The empty stack; never modify it. */
    public static final ItemStack EMPTY = new ItemStack();

    /** A non-empty stack: {@code {id, count, components}}. */
    public static final Codec<ItemStack> CODEC = ItemStackCodecs.codec();
    /** Like {@link #CODEC}, also accepting the empty stack (written as an empty map). */
    public static final Codec<ItemStack> OPTIONAL_CODEC = ItemStackCodecs.optionalCodec(CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = ItemStackCodecs.optionalStreamCodec();
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = ItemStackCodecs.streamCodec(OPTIONAL_STREAM_CODEC);

    private final @Nullable Item item;
    private final PatchedDataComponentMap components;
    private int count;

    private ItemStack() {
        this.item = null;
        this.components = new PatchedDataComponentMap(DataComponentMap.EMPTY);
        this.count = 0;
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new PatchedDataComponentMap(item.asItem().components()));
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count, new PatchedDataComponentMap(item.value().components()));
        this.components.applyPatch(patch);
    }

    private ItemStack(Item item, int count, PatchedDataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem());
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes {@code amount} off the stack unless the entity has infinite materials (creative). */
    public void consume(int amount, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.getAbilities().instabuild) {
            shrink(amount);
        }
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) {
            setCount(max);
        }
    }

    /** Splits {@code amount} off into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        return new ItemStack(item, count, components.copy());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    public boolean is(Holder<Item> item) {
        return getItem() == item.value();
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        // Only the max stack size counts here, while Minecraft also treats a damaged damageable
        // stack as not stackable.
        return getMaxStackSize() > 1;
    }

    // ---- components ----

    @Override
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return components.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return components.has(type);
    }

    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        if (this == EMPTY) {
            return null;
        }
        return components.set(type, value);
    }

    public <T> @Nullable T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) {
            return null;
        }
        return components.remove(type);
    }

    /**
     * Returns the live map even for an empty stack, unlike Minecraft, which gives the empty
     * component map for an empty stack.
     */
    public DataComponentMap getComponents() {
        return components;
    }

    /**
     * Builds the patch even for an empty stack, unlike Minecraft, which returns the empty patch in
     * that case.
     */
    public DataComponentPatch getComponentsPatch() {
        return components.asPatch();
    }

    /**
     * Applies the patch without then asking the item to verify the components, which Minecraft
     * does after applying them.
     */
    public void applyComponents(DataComponentPatch patch) {
        if (this != EMPTY) {
            components.applyPatch(patch);
        }
    }

    public void applyComponents(DataComponentMap values) {
        if (this != EMPTY) {
            components.setAll(values);
        }
    }

    // ---- enchantments, tools, names ----

    /** Adds an enchantment at {@code level} (keeps a higher level already present). */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments current = getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        set(DataComponents.ENCHANTMENTS, current.with(enchantment, Math.max(level, current.getLevel(enchantment))));
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    public boolean canFitInsideContainerItems() {
        return getItem().canFitInsideContainerItems(this);
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    // ---- hooks ----

    /** Runs the item's inventory tick; server levels only. */
    public void inventoryTick(Level level, Entity entity, @Nullable EquipmentSlot slot) {
        if (!isEmpty() && level instanceof ServerLevel serverLevel) {
            getItem().inventoryTick(this, serverLevel, entity, slot);
        }
    }

    public boolean overrideStackedOnOther(Slot slot, ClickAction action, Player player) {
        return getItem().overrideStackedOnOther(this, slot, action, player);
    }

    // ---- comparisons ----

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.getItem() == b.getItem() && a.getComponentsPatch().equals(b.getComponentsPatch());
    }

    /** Same item, components and count. */
    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || (a.getCount() == b.getCount() && isSameItemSameComponents(a, b));
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    /** Hash over item and components (not count), matching {@link #isSameItemSameComponents}. */
    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : Objects.hash(stack.getItem(), stack.getComponentsPatch());
    }
}

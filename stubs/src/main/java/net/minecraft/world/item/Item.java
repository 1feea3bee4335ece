// Stand-in for Minecraft's Item: an item kind with its default components and the hooks stacks call.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import org.jspecify.annotations.Nullable;

/** An item kind: default components from its {@link Properties}, and the use/tick/tooltip hooks. */
public class Item implements ItemLike {
    /** The item of each block, filled by {@link BlockItem}s as they are made; read by {@code Block.asItem()}. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final DataComponentMap components;
    private final @Nullable Item craftingRemainder;
    private final @Nullable ResourceKey<Item> id;
    private final boolean blockDescriptionPrefix;

    public Item(Properties properties) {
        this.components = properties.components.build();
        this.craftingRemainder = properties.craftingRemainder;
        this.id = properties.id;
        this.blockDescriptionPrefix = properties.blockDescriptionPrefix;
    }

    /** The item of a block, or air when the block has none. */
    public static Item byBlock(Block block) {
        Item item = BY_BLOCK.get(block);
        return item != null ? item : Items.AIR;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** A stack of one of this item. */
    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** The default components of stacks of this item. */
    public DataComponentMap components() {
        return components;
    }

    public @Nullable Item getCraftingRemainder() {
        return craftingRemainder;
    }

    public String getDescriptionId() {
        Identifier key = id != null ? id.identifier() : registeredId();
        String prefix = blockDescriptionPrefix ? "block" : "item";
        return key == null ? prefix + ".unregistered" : prefix + "." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    // ---- hooks ----

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Called each tick for a stack in an entity's inventory on the server; {@code slot} is null outside equipment slots. */
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
    }

    /** Handles a click with {@code stack} on the cursor onto {@code slot}; true if handled. */
    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) {
        return false;
    }

    /** Whether stacks of this item may go inside container items (shulker boxes, bundles). */
    public boolean canFitInsideContainerItems() {
        return true;
    }

    /** Per-stack form of {@link #canFitInsideContainerItems()}; {@link ItemStack} asks this one. */
    public boolean canFitInsideContainerItems(ItemStack stack) {
        return canFitInsideContainerItems();
    }

    public boolean isBarVisible(ItemStack stack) {
        return false;
    }

    public int getBarWidth(ItemStack stack) {
        return 13;
    }

    public int getBarColor(ItemStack stack) {
        return 0xFFFFFF;
    }

    /** The registry id, or null when unregistered (the item registry's default is not used). */
    private @Nullable Identifier registeredId() {
        return BuiltInRegistries.ITEM.getResourceKey(this).map(ResourceKey::identifier).orElse(null);
    }

    @Override
    public String toString() {
        Identifier key = registeredId();
        return key != null ? key.toString() : super.toString();
    }

    /** Context for tooltips: the level the stack is shown in, if any. */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        @Nullable Level level();
    }

    /** The settings an item is made with. */
    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder();
        private @Nullable Item craftingRemainder;
        private @Nullable ResourceKey<Item> id;
        private boolean blockDescriptionPrefix;

        public Properties() {
            components.set(DataComponents.MAX_STACK_SIZE, 64);
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            return component(DataComponents.MAX_STACK_SIZE, maxStackSize);
        }

        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainder = item;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        /** A pickaxe of the given material: correct for {@code #mineable/pickaxe} blocks its tier can drop. */
        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            durability(material.durability());
            return component(DataComponents.TOOL, Tool.pickaxe(material));
        }

        /** A piece of humanoid armor of the given material. */
        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            durability(type.getDurability(material.durability()));
            return this;
        }
    }
}

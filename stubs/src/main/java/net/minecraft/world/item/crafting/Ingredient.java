// Stand-in for Minecraft's Ingredient: the items one recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Accepts the stacks of an item tag ({@code "#ns:tag"}) or of listed items ({@code "ns:item"} or a list of
 * them). The network form lists the items the ingredient stands for.
 */
public final class Ingredient implements Predicate<ItemStack> {
    private static final Codec<Either<TagKey<Item>, Holder<Item>>> ENTRY = Codec.STRING.comapFlatMap(
            Ingredient::readEntry,
            entry -> entry.map(tag -> "#" + tag.location(), item -> item.getRegisteredName()));
    /**
     * A list may mix tags and items here, while Minecraft's ingredient codec takes either one tag
     * or a list of item ids.
     */
    public static final Codec<Ingredient> CODEC = Codec.either(ENTRY, ENTRY.listOf(1, Integer.MAX_VALUE)).xmap(
            either -> either.map(entry -> new Ingredient(List.of(entry)), Ingredient::new),
            ingredient -> ingredient.entries.size() == 1 ? Either.left(ingredient.entries.getFirst())
                    : Either.right(ingredient.entries));
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC =
            ByteBufCodecs.holderRegistry(Registries.ITEM).apply(ByteBufCodecs.list())
                    .map(items -> new Ingredient(items.stream()
                            .<Either<TagKey<Item>, Holder<Item>>>map(Either::right).toList()), Ingredient::items);

    private final List<Either<TagKey<Item>, Holder<Item>>> entries;

    private Ingredient(List<Either<TagKey<Item>, Holder<Item>>> entries) {
        this.entries = List.copyOf(entries);
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(java.util.Arrays.stream(items)
                .<Either<TagKey<Item>, Holder<Item>>>map(item -> Either.right(
                        BuiltInRegistries.ITEM.wrapAsHolder(item.asItem()))).toList());
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(Either.left(tag)));
    }

    /** Every item this ingredient accepts, tags expanded. */
    public List<Holder<Item>> items() {
        return entries.stream().flatMap(entry -> entry.map(
                tag -> java.util.stream.StreamSupport.stream(BuiltInRegistries.ITEM.getTagOrEmpty(tag).spliterator(), false),
                java.util.stream.Stream::of)).toList();
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (Either<TagKey<Item>, Holder<Item>> entry : entries) {
            if (entry.map(stack::is, stack::is)) return true;
        }
        return false;
    }

    private static DataResult<Either<TagKey<Item>, Holder<Item>>> readEntry(String text) {
        if (text.startsWith("#")) {
            Identifier id = Identifier.tryParse(text.substring(1));
            return id == null ? DataResult.error(() -> "Bad tag id " + text)
                    : DataResult.success(Either.left(TagKey.create(Registries.ITEM, id)));
        }
        Identifier id = Identifier.tryParse(text);
        // Any registered id is accepted here, air included, while Minecraft's ingredient codec
        // refuses air.
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return DataResult.error(() -> "Unknown item " + text);
        return DataResult.success(Either.right(BuiltInRegistries.ITEM.get(id).orElseThrow()));
    }
}

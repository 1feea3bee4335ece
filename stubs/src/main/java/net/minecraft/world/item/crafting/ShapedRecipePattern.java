// Stand-in for Minecraft's ShapedRecipePattern: a shaped recipe's grid of ingredients.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * A width × height grid of ingredients (empty cells accept only empty slots). It matches a crafting grid
 * when placed at some offset, plain or mirrored, with every other slot empty.
 */
public final class ShapedRecipePattern {
    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipePattern> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, pattern -> pattern.width,
            ByteBufCodecs.VAR_INT, pattern -> pattern.height,
            ByteBufCodecs.optional(Ingredient.CONTENTS_STREAM_CODEC).apply(ByteBufCodecs.list()), pattern -> pattern.cells,
            ShapedRecipePattern::new);

    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> cells;

    private ShapedRecipePattern(int width, int height, List<Optional<Ingredient>> cells) {
        this.width = width;
        this.height = height;
        this.cells = List.copyOf(cells);
    }

    /** Builds the grid from rows of key characters; a space is an empty cell. */
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, List<String> pattern) {
        return unpack(key, pattern).getOrThrow();
    }

    private static DataResult<ShapedRecipePattern> unpack(Map<Character, Ingredient> key, List<String> pattern) {
        int height = pattern.size();
        int width = height == 0 ? 0 : pattern.getFirst().length();
        // Rows and columns of spaces at the edges are kept, and key symbols the pattern never uses
        // are accepted; Minecraft trims such edges and rejects unused symbols.
        List<Optional<Ingredient>> cells = new ArrayList<>();
        for (String row : pattern) {
            if (row.length() != width) return DataResult.error(() -> "Pattern rows differ in width");
            for (char symbol : row.toCharArray()) {
                if (symbol == ' ') {
                    cells.add(Optional.empty());
                } else if (key.containsKey(symbol)) {
                    cells.add(Optional.of(key.get(symbol)));
                } else {
                    return DataResult.error(() -> "Pattern uses '" + symbol + "' but the key doesn't define it");
                }
            }
        }
        return DataResult.success(new ShapedRecipePattern(width, height, cells));
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public boolean matches(CraftingInput input) {
        // Every offset is tried because CraftingInput here keeps the whole grid; Minecraft crops
        // the input and compares it with the pattern at one position.
        for (int x = 0; x + width <= input.width(); x++) {
            for (int y = 0; y + height <= input.height(); y++) {
                if (matches(input, x, y, false) || matches(input, x, y, true)) return true;
            }
        }
        return false;
    }

    private boolean matches(CraftingInput input, int left, int top, boolean mirrored) {
        for (int gx = 0; gx < input.width(); gx++) {
            for (int gy = 0; gy < input.height(); gy++) {
                ItemStack stack = input.getItem(gx, gy);
                int px = gx - left;
                int py = gy - top;
                Optional<Ingredient> cell = Optional.empty();
                if (px >= 0 && py >= 0 && px < width && py < height) {
                    cell = cells.get((mirrored ? width - 1 - px : px) + py * width);
                }
                if (cell.isPresent() ? !cell.get().test(stack) : !stack.isEmpty()) return false;
            }
        }
        return true;
    }

    /** The data form: a key of characters to ingredients and the rows. */
    public record Data(Map<Character, Ingredient> key, List<String> pattern) {
        private static final Codec<Character> SYMBOL = Codec.STRING.comapFlatMap(
                text -> text.length() == 1 && !text.equals(" ") ? DataResult.success(text.charAt(0))
                        : DataResult.error(() -> "Bad key symbol '" + text + "'"),
                String::valueOf);
        private static final MapCodec<Data> FIELDS = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.unboundedMap(SYMBOL, Ingredient.CODEC).fieldOf("key").forGetter(Data::key),
                Codec.STRING.listOf(1, 3).fieldOf("pattern").forGetter(Data::pattern)
        ).apply(i, Data::new));
        public static final MapCodec<Data> MAP_CODEC =
                FIELDS.validate(data -> unpack(data.key, data.pattern).map(pattern -> data));
    }
}

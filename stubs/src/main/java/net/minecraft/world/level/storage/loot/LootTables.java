// Stand-in for Minecraft's block loot tables: reads data/<ns>/loot_table/blocks/*.json and answers Block.getDrops.
package net.minecraft.world.level.storage.loot;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Block loot tables. Pools roll their entries ({@code minecraft:item}, {@code minecraft:alternatives}) under the
 * conditions {@code minecraft:match_tool} (by enchantment level), {@code minecraft:inverted},
 * {@code minecraft:block_state_property} (exact values) and {@code minecraft:survives_explosion}, with the functions
 * {@code minecraft:set_count}, {@code minecraft:apply_bonus} (fortune's ore drops) and
 * {@code minecraft:copy_components} (from the block entity); {@code minecraft:explosion_decay} changes nothing here.
 * A block without a table, or built with {@code noLootTable()}, drops nothing.
 */
public final class LootTables {
    private static final Logger LOGGER = LoggerFactory.getLogger("LootTables");
    private static final Map<Identifier, JsonObject> TABLES = new HashMap<>();

    private LootTables() {
    }

    /** Reads every block table and lets them answer {@link Block#getDrops}. */
    public static void load(ResourceManager resources) {
        TABLES.clear();
        for (Map.Entry<Identifier, Resource> entry : resources.listResources("loot_table/blocks",
                id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = entry.getKey().getPath();
            try (Reader reader = entry.getValue().openAsReader()) {
                TABLES.put(entry.getKey().withPath(path.substring("loot_table/".length(), path.length() - 5)),
                        JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read loot table {}", entry.getKey(), e);
            }
        }
        Block.dropsHook = LootTables::drops;
    }

    private static List<ItemStack> drops(BlockState state, ServerLevel level, BlockPos pos,
            @Nullable BlockEntity blockEntity, @Nullable Entity breaker, ItemStack tool) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        JsonObject table = id == null || !state.getBlock().properties().hasLootTable() ? null
                : TABLES.get(Identifier.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
        if (table == null) return List.of();
        Context context = new Context(state, level.getRandom(), tool, blockEntity);
        List<ItemStack> out = new ArrayList<>();
        for (JsonElement pool : array(table, "pools")) {
            JsonObject object = pool.getAsJsonObject();
            if (!passes(object, context)) continue;
            // Vanilla rolls may be a number provider, such as a uniform range, plus bonus_rolls;
            // only a plain integer is read here.
            int rolls = object.has("rolls") ? object.get("rolls").getAsInt() : 1;
            for (int roll = 0; roll < rolls; roll++) {
                // Every passing entry is added on each roll, whereas vanilla picks one passing
                // entry per roll by weight.
                for (JsonElement entry : array(object, "entries")) {
                    ItemStack made = entry(entry.getAsJsonObject(), context);
                    if (made != null && !made.isEmpty()) out.add(made);
                }
            }
        }
        return out;
    }

    private record Context(BlockState state, RandomSource random, ItemStack tool, @Nullable BlockEntity blockEntity) {
    }

    private static @Nullable ItemStack entry(JsonObject entry, Context context) {
        if (!passes(entry, context)) return null;
        String type = entry.has("type") ? entry.get("type").getAsString() : "minecraft:item";
        if (type.equals("minecraft:alternatives")) {
            for (JsonElement child : array(entry, "children")) {
                ItemStack made = entry(child.getAsJsonObject(), context);
                if (made != null) return made;
            }
            return null;
        }
        Identifier item = Identifier.parse(entry.get("name").getAsString());
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(item));
        for (JsonElement function : array(entry, "functions")) {
            // Conditions on a function are not tested here, unlike vanilla, so a set_count meant
            // only for double slabs also applies to single ones.
            stack = apply(function.getAsJsonObject(), stack, context);
        }
        return stack;
    }

    private static boolean passes(JsonObject holder, Context context) {
        for (JsonElement condition : array(holder, "conditions")) {
            if (!test(condition.getAsJsonObject(), context)) return false;
        }
        return true;
    }

    private static boolean test(JsonObject condition, Context context) {
        return switch (condition.get("condition").getAsString()) {
            case "minecraft:inverted" -> !test(condition.getAsJsonObject("term"), context);
            case "minecraft:match_tool" -> matchesTool(condition.getAsJsonObject("predicate"), context.tool());
            case "minecraft:block_state_property" -> matchesState(condition, context.state());
            // Other conditions, such as random_chance or table_bonus, always pass here, while
            // vanilla evaluates them.
            default -> true;
        };
    }

    /** A tool predicate by enchantments: each listed enchantment at least its minimum level. */
    private static boolean matchesTool(JsonObject predicate, ItemStack tool) {
        // Only enchantments are checked; other fields such as items are ignored, so a predicate
        // naming only shears passes for any tool, unlike vanilla.
        JsonObject predicates = predicate.has("predicates") ? predicate.getAsJsonObject("predicates")
                : new JsonObject();
        for (JsonElement wanted : array(predicates, "minecraft:enchantments")) {
            JsonObject object = wanted.getAsJsonObject();
            int min = object.has("levels") ? object.getAsJsonObject("levels").get("min").getAsInt() : 1;
            if (enchantment(tool, object.get("enchantments").getAsString()) < min) return false;
        }
        return true;
    }

    /** The state is of the named block and has each listed property at the listed value. */
    private static boolean matchesState(JsonObject condition, BlockState state) {
        if (!state.is(BuiltInRegistries.BLOCK.getValue(Identifier.parse(condition.get("block").getAsString())))) return false;
        JsonObject properties = condition.has("properties") ? condition.getAsJsonObject("properties") : new JsonObject();
        for (Map.Entry<String, JsonElement> wanted : properties.entrySet()) {
            if (!hasValue(state, state.getBlock().getStateDefinition().getProperty(wanted.getKey()),
                    wanted.getValue().getAsString())) return false;
        }
        return true;
    }

    private static <T extends Comparable<T>> boolean hasValue(BlockState state, @Nullable Property<T> property, String value) {
        return property != null && property.getName(state.getValue(property)).equals(value);
    }

    private static int enchantment(ItemStack tool, String id) {
        return tool.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY)
                .getLevel(ResourceKey.create(Registries.ENCHANTMENT, Identifier.parse(id)));
    }

    private static ItemStack apply(JsonObject function, ItemStack stack, Context context) {
        switch (function.get("function").getAsString()) {
            case "minecraft:set_count" -> stack.setCount(count(function.get("count"), context.random()));
            case "minecraft:apply_bonus" -> {
                int fortune = enchantment(context.tool(), function.get("enchantment").getAsString());
                // The ore_drops formula is used whatever formula the function names. With fortune
                // 3, nextInt(5) minus 1, floored at 0, gives multipliers 1, 1, 2, 3 or 4.
                int bonus = fortune > 0 ? Math.max(0, context.random().nextInt(fortune + 2) - 1) : 0;
                stack.setCount(stack.getCount() * (1 + bonus));
            }
            case "minecraft:copy_components" -> {
                if (context.blockEntity() != null) copy(context.blockEntity().collectComponents(), function, stack);
            }
            default -> { }
        }
        return stack;
    }

    private static void copy(DataComponentMap from, JsonObject function, ItemStack stack) {
        for (JsonElement id : array(function, "include")) {
            Identifier component = Identifier.parse(id.getAsString());
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(component);
            if (type != null) set(stack, type, from);
        }
    }

    private static <T> void set(ItemStack stack, DataComponentType<T> type, DataComponentMap from) {
        T value = from.get(type);
        if (value != null) stack.set(type, value);
    }

    private static int count(JsonElement count, RandomSource random) {
        if (count.isJsonPrimitive()) return count.getAsInt();
        JsonObject range = count.getAsJsonObject();
        int min = range.get("min").getAsInt();
        int max = range.get("max").getAsInt();
        return min + random.nextInt(max - min + 1);
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }
}

/*
 * Checks the quest pack shipped in the mod's resources from inside a running game test server.
 * Quest files are read from SNBT resources into compound tags, chapters are keyed by their own id
 * field, and packLoads cross-checks ids, references, items and criteria, collecting messages
 * instead of stopping at the first. The trigger tests pull one criterion out of a chapter, attach
 * it to a mock player through a throwaway advancement, then fire the trigger or build the
 * structure and read that advancement's progress. The recipe test looks up the Wrench recipe and
 * tries it against two hand-built 3x3 grids.
 */
package net.torrorel.arcforge.gametest;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.triggers.Criterion;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.level.GameType;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.registry.ModTriggers;

/**
 * Game tests for the Hibiscus quest pack: the pack loads whole and agrees with the items it points at,
 * two of the mod's triggers complete the tasks that watch them, and the Wrench recipe is an early one.
 */
public final class QuestPackGameTests {
    /**
     * Root resource folder of the pack in the arcforge namespace; read strips it plus the
     * following slash from each path, so its length must match the folder name exactly.
     */
    private static final String DIRECTORY = "hibiscusquests";

    private QuestPackGameTests() {}

    /**
     * Used with matches(), so the whole id must be lowercase letters, digits and underscores:
     * arcforge_steam passes, Arcforge-Steam fails.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9_]+");

    /**
     * Reads every quest file in the resources of one directory, keyed by its path below the quest
     * directory. Files that don't parse are reported in {@code errors} and left out.
     */
    private static Map<String, CompoundTag> read(GameTestHelper helper, String path, List<String> errors) {
        var resources = helper.getLevel().getServer().getResourceManager();
        Map<String, CompoundTag> files = new TreeMap<>();
        // Only arcforge resources ending in .snbt are kept; other namespaces and file types under
        // the same folder are ignored.
        var found = resources.listResources(
                path, id -> id.getNamespace().equals("arcforge") && id.getPath().endsWith(".snbt"));
        for (var entry : found.entrySet()) {
            // The key is the path with the hibiscusquests/ prefix removed, e.g.
            // hibiscusquests/chapters/arcforge_steam.snbt becomes chapters/arcforge_steam.snbt.
            String name = entry.getKey().getPath().substring(DIRECTORY.length() + 1);
            try (var reader = entry.getValue().openAsReader()) {
                // The lines are joined back into one string so the parser gets the whole file as a
                // single input.
                files.put(name, TagParser.parseCompoundFully(reader.lines().collect(Collectors.joining("\n"))));
            } catch (IOException | CommandSyntaxException e) {
                // A read or parse failure costs only that file; the loop goes on with the rest.
                errors.add(name + " doesn't read: " + e.getMessage());
            }
        }
        return files;
    }

    private static Map<String, CompoundTag> chapters(GameTestHelper helper, List<String> errors) {
        Map<String, CompoundTag> chapters = new TreeMap<>();
        // Re-keys by the id field inside each file, not by its file name; files are visited in
        // file-name order, so when two files share an id the later name replaces the earlier one.
        read(helper, DIRECTORY + "/chapters", errors).forEach((name, chapter) -> chapters.put(chapter.getStringOr("id", ""), chapter));
        return chapters;
    }

    private static List<CompoundTag> compounds(CompoundTag tag, String key) {
        // A missing key gives an empty list, so callers can loop without a null check.
        return tag.getListOrEmpty(key).compoundStream().toList();
    }

    private static boolean isItem(String id) {
        // tryParse returns null for text that isn't a valid identifier, which counts as not an
        // item; an id without a namespace resolves under minecraft, so iron_ingot means
        // minecraft:iron_ingot.
        Identifier parsed = Identifier.tryParse(id);
        return parsed != null && BuiltInRegistries.ITEM.containsKey(parsed);
    }

    /**
     * Checks the whole pack: chapter ids, groups and icons; every requirement names a chapter or quest that
     * exists and every dependency a quest that exists; every icon names an item that exists; every task is
     * either an item task for a known item or a criterion that parses; and every item reward is a known item.
     */
    static void packLoads(GameTestHelper helper) {
        List<String> errors = new ArrayList<>();
        // Group ids declared in chapter_groups.snbt.
        Set<String> groups = new HashSet<>();
        // If chapter_groups.snbt is absent or unreadable the group set stays empty, and every
        // chapter is then reported for an unknown group.
        read(helper, DIRECTORY, errors).getOrDefault("chapter_groups.snbt", new CompoundTag())
                .getListOrEmpty("groups").compoundStream()
                .forEach(group -> groups.add(group.getStringOr("id", "")));

        Map<String, CompoundTag> chapters = chapters(helper, errors);
        // assertTrue throws on failure, so a pack with fewer than 20 chapters ends the test here
        // before any other check runs.
        helper.assertTrue(chapters.size() >= 20, "Only " + chapters.size() + " chapters loaded");

        // Every quest is recorded as chapterId/questId before the main loop, so requirements and
        // dependencies can point at quests in chapters that are checked later.
        Set<String> quests = new HashSet<>();
        chapters.forEach((id, chapterTag) -> compounds(chapterTag, "quests").forEach(
                questTag -> quests.add(id + "/" + questTag.getStringOr("id", ""))));

        // RegistryOps lets the criterion codec resolve registry entries such as items against this
        // level's registries, which plain NbtOps can't do.
        var ops = RegistryOps.create(
                NbtOps.INSTANCE, helper.getLevel().registryAccess());

        for (var entry : chapters.entrySet()) {
            String chapterId = entry.getKey();
            CompoundTag chapter = entry.getValue();

            if (!chapterId.startsWith("arcforge_") || !ID.matcher(chapterId).matches()) {
                errors.add("Chapter id \"" + chapterId + "\" isn't arcforge_<id>");
            }
            if (!groups.contains(chapter.getStringOr("group", ""))) {
                errors.add(chapterId + ": unknown group " + chapter.getStringOr("group", ""));
            }
            if (!isItem(chapter.getStringOr("icon", ""))) {
                errors.add(chapterId + ": unknown icon " + chapter.getStringOr("icon", ""));
            }
            // A requirement may be a chapter id or a full chapterId/questId key; a bare quest id
            // matches neither.
            for (Tag required : chapter.getListOrEmpty("requires")) {
                String ref = required.asString().orElse("");
                if (!chapters.containsKey(ref) && !quests.contains(ref)) {
                    errors.add(chapterId + " requires unknown " + ref);
                }
            }

            // Reset for each chapter, so a quest id may repeat across chapters but not within one;
            // seen.add only runs when the id is well formed, because || short-circuits.
            Set<String> seen = new HashSet<>();
            for (CompoundTag quest : compounds(chapter, "quests")) {
                String where = chapterId + "/" + quest.getStringOr("id", "");
                if (!ID.matcher(quest.getStringOr("id", "")).matches()
                        || !seen.add(quest.getStringOr("id", ""))) {
                    errors.add(where + ": missing, bad or repeated id");
                }
                // Quest icons are optional and checked only when present, unlike chapter icons,
                // which must name an item.
                quest.getString("icon").filter(icon -> !isItem(icon))
                        .ifPresent(icon -> errors.add(where + ": unknown icon " + icon));
                for (Tag dependency : quest.getListOrEmpty("dependencies")) {
                    String ref = dependency.asString().orElse("");
                    // A dependency without a slash is taken as a quest in the same chapter: boiler
                    // inside arcforge_steam is looked up as arcforge_steam/boiler.
                    if (!quests.contains(ref.contains("/") ? ref : chapterId + "/" + ref)) {
                        errors.add(where + ": unknown dependency " + ref);
                    }
                }

                var tasks = compounds(quest, "tasks");
                if (tasks.isEmpty()) {
                    errors.add(where + ": no tasks");
                }
                for (CompoundTag task : tasks) {
                    task.getString("icon").filter(icon -> !isItem(icon))
                            .ifPresent(icon -> errors.add(where + ": unknown task icon " + icon));
                    // Only item and criterion tasks are accepted; anything else, including a
                    // missing type, is reported.
                    switch (task.getStringOr("type", "")) {
                        case "item" -> {
                            if (!isItem(task.getStringOr("item", ""))) {
                                errors.add(where + ": unknown item " + task.getStringOr("item", ""));
                            }
                        }
                        case "criterion" -> {
                            var parsed = Criterion.CODEC.parse(
                                    ops, task.getCompoundOrEmpty("criterion"));
                            // A failed parse records the codec's message and the loop continues;
                            // the decoded value itself is discarded.
                            parsed.error().ifPresent(error -> errors.add(
                                    where + ": criterion won't load: " + error.message()));
                        }
                        default -> errors.add(where + ": unexpected task type " + task.getStringOr("type", ""));
                    }
                }
                for (CompoundTag reward : compounds(quest, "rewards")) {
                    // Only item rewards are checked; rewards of any other type pass without a
                    // check.
                    if (reward.getStringOr("type", "").equals("item")
                            && !isItem(reward.getStringOr("item", ""))) {
                        errors.add(where + ": unknown reward " + reward.getStringOr("item", ""));
                    }
                }
            }
        }

        // Reports the total count but lists at most the first eight messages, keeping the failure
        // text short.
        helper.assertTrue(errors.isEmpty(), errors.size() + " problems in the quest pack: "
                + errors.subList(0, Math.min(8, errors.size())));
        helper.succeed();
    }

    /**
     * Loads the chapters afresh and ignores read errors, which packLoads reports. It picks the
     * first task, among quests with the given id, whose criterion names the trigger, then decodes
     * it with RegistryOps; each assertTrue ends the test before a null is used, and getOrThrow
     * throws if the criterion doesn't decode.
     */
    private static Criterion<?> criterion(
            GameTestHelper helper, String chapter, String quest, String trigger) {
        CompoundTag file = chapters(helper, new ArrayList<>()).get(chapter);
        helper.assertTrue(file != null, "No chapter " + chapter);
        CompoundTag task = compounds(file, "quests").stream()
                .filter(q -> q.getStringOr("id", "").equals(quest))
                .flatMap(q -> compounds(q, "tasks").stream())
                .filter(t -> t.getCompoundOrEmpty("criterion").getStringOr("trigger", "").equals(trigger))
                .findFirst().orElse(null);
        helper.assertTrue(task != null, chapter + "/" + quest + " has no " + trigger + " task");
        var ops = RegistryOps.create(
                NbtOps.INSTANCE, helper.getLevel().registryAccess());
        return Criterion.CODEC.parse(
                ops, task.getCompoundOrEmpty("criterion")).getOrThrow();
    }

    /**
     * Wraps the criterion in an advancement with no parent or display whose only requirement is
     * the task criterion, so the advancement is done exactly when that criterion is granted. The
     * advancement is never added to the server's advancements here; it reaches the game only
     * through the listeners registered on this one player.
     */
    private static AdvancementHolder listen(
            ServerPlayer player, Criterion<?> criterion) {
        Identifier id = Identifier.fromNamespaceAndPath("arcforge", "gametest/quest_task");
        AdvancementHolder holder = new AdvancementHolder(
                id, new Advancement(
                        Optional.empty(), Optional.empty(),
                        AdvancementRewards.EMPTY, Map.of("task", criterion),
                        AdvancementRequirements.allOf(List.of("task")), false));
        // registerListeners isn't public, so it is reached by reflection to hook the
        // criterion up to the player's triggers.
        try {
            var register = PlayerAdvancements.class.getDeclaredMethod(
                    "registerListeners", AdvancementHolder.class);
            // Without setAccessible the invoke would fail with IllegalAccessException, which the
            // catch turns into an IllegalStateException.
            register.setAccessible(true);
            register.invoke(player.getAdvancements(), holder);
            return holder;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't listen to advancement triggers", e);
        }
    }

    private static boolean done(ServerPlayer player,
                                AdvancementHolder holder) {
        // getOrStartProgress creates fresh progress when the player has none for this holder yet,
        // so a holder whose criterion was never granted reads as not done.
        return player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    private static ServerPlayer player(GameTestHelper helper, BlockPos standRelative) {
        var player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        BlockPos stand = helper.absolutePos(standRelative);
        // snapTo takes world coordinates, hence absolutePos; adding 0.5 to x and z centres the
        // player on the block, so relative (4,1,1) stands in the middle of that cell at its floor
        // height.
        player.snapTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
        return player;
    }

    /**
     * Building a 3x3x3 cube of Arc Crushing Array casing next to the player completes the "arrays" task.
     */
    static void multiblockFormedTrigger(GameTestHelper helper) {
        var player = player(helper, new BlockPos(4, 1, 1));
        var task = listen(player, criterion(helper, "arcforge_processing", "arrays",
                "arcforge:multiblock_formed"));
        // Guards against a criterion that is already satisfied, which would make the later check
        // prove nothing.
        helper.assertFalse(done(player, task), "The task starts done");

        // Relative corners (0,1,0) and (2,3,2) span 3 by 3 by 3, which is 27 casings ending two
        // blocks short of the player's x of 4. immutable is needed because betweenClosed reuses
        // one mutable position for each step.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(0, 1, 0), new BlockPos(2, 3, 2))) {
            helper.setBlock(pos.immutable(), ModBlocks.ARC_CRUSHING_ARRAY_CASING.get());
        }
        // The check waits three ticks instead of running at once; the assertion inside thenExecute
        // fails the test if the task still isn't done by then.
        helper.startSequence().thenIdle(3)
                .thenExecute(() -> helper.assertTrue(done(player, task),
                        "Forming an Arc Crushing Array didn't count"))
                .thenSucceed();
    }

    /**
     * A 3-long turbine at full speed doesn't complete "nine_stage_spin"; a 9-long one does.
     */
    static void turbineFullSpeedNeedsLength(GameTestHelper helper) {
        var player = player(helper, new BlockPos(1, 1, 1));
        var task = listen(player, criterion(helper, "arcforge_steam", "nine_stage_spin",
                "arcforge:turbine_full_speed"));
        Identifier turbine = Identifier.fromNamespaceAndPath("arcforge", "steam_turbine_array");

        // Both calls use the same turbine id and the same last argument, so only the length, 3
        // then 9, differs between them.
        ModTriggers.TURBINE_FULL_SPEED.get().trigger(player, turbine, 3, 15);
        // Checked with no wait, so the trigger has to grant the criterion within the call itself.
        helper.assertFalse(done(player, task), "A 3-long turbine counted for nine_stage_spin");

        ModTriggers.TURBINE_FULL_SPEED.get().trigger(player, turbine, 9, 15);
        helper.assertTrue(done(player, task), "A 9-long turbine didn't count for nine_stage_spin");
        helper.succeed();
    }

    /**
     * The Wrench crafts from iron ingots and a copper ingot, and not from steel.
     */
    static void wrenchRecipeIsEarly(GameTestHelper helper) {
        var holder = helper.getLevel().recipeAccess().recipeMap().byKey(
                ResourceKey.create(
                        Registries.RECIPE,
                        Identifier.fromNamespaceAndPath("arcforge", "crafting/wrench")));
        // Fails if the key has no recipe or the recipe isn't a crafting one, so the cast below
        // can't throw.
        helper.assertTrue(holder != null && holder.value() instanceof CraftingRecipe,
                "No Wrench recipe");
        var recipe = (CraftingRecipe) holder.value();

        var iron = new ItemStack(Items.IRON_INGOT);
        var copper = new ItemStack(Items.COPPER_INGOT);
        // Row-major 3x3: iron in the two top corners and the bottom middle, copper in the centre.
        var grid = CraftingInput.of(3, 3, List.of(
                iron, ItemStack.EMPTY, iron,
                ItemStack.EMPTY, copper, ItemStack.EMPTY,
                ItemStack.EMPTY, iron, ItemStack.EMPTY));
        helper.assertTrue(recipe.matches(grid, helper.getLevel()), "Iron and copper don't make a Wrench");
        // assemble builds the result for this grid; is compares only the item, not count or
        // components.
        helper.assertTrue(recipe.assemble(grid).is(ModItems.WRENCH.get()), "The recipe doesn't make a Wrench");

        var steel = new ItemStack(ModItems.STEEL_INGOT.get());
        // Same shape with steel in place of iron and copper kept, so a match here would mean the
        // recipe accepts steel in the iron slots.
        var steelGrid = CraftingInput.of(3, 3, List.of(
                steel, ItemStack.EMPTY, steel,
                ItemStack.EMPTY, copper, ItemStack.EMPTY,
                ItemStack.EMPTY, steel, ItemStack.EMPTY));
        helper.assertFalse(recipe.matches(steelGrid, helper.getLevel()), "The Wrench recipe takes steel");
        helper.succeed();
    }
}

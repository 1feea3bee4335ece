// Stand-in for Minecraft's Tool component: the rules that make a tool correct for a block's drops.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Rules checked in order; the first whose block tag matches and that has a drop verdict decides. */
public record Tool(List<Rule> rules, float defaultMiningSpeed) {
    /** A pickaxe of a tier: refuses its tier's incorrect blocks, then drops {@code #mineable/pickaxe}. */
    public static Tool pickaxe(ToolMaterial material) {
        List<Rule> rules = new ArrayList<>();
        for (TagKey<Block> incorrect : material.incorrectBlocksForDrops()) {
            rules.add(new Rule(incorrect, Optional.empty(), Optional.of(false)));
        }
        rules.add(new Rule(TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("mineable/pickaxe")),
                Optional.of(material.speed()), Optional.of(true)));
        return new Tool(List.copyOf(rules), 1.0F);
    }

    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules) {
            if (rule.correctForDrops().isPresent() && state.is(rule.blocks())) {
                return rule.correctForDrops().get();
            }
        }
        return false;
    }

    /** One rule of a tool. */
    public record Rule(TagKey<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
    }
}

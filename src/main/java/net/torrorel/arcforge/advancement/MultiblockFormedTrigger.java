/*
 * Defines the arcforge:multiblock_formed criterion. trigger checks each listening instance of the
 * player against the formed multiblock's id, and an instance without a multiblock field matches
 * any id.
 */
package net.torrorel.arcforge.advancement;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** {@code arcforge:multiblock_formed}: a player saw a multiblock form, optionally a given one. */
public final class MultiblockFormedTrigger extends SimpleCriterionTrigger<MultiblockFormedTrigger.Instance> {
    public void trigger(ServerPlayer player, Identifier multiblock) {
        // Ids are compared with equals, so a criterion naming one multiblock fires only for that
        // exact id.
        trigger(player, instance -> instance.multiblock().map(multiblock::equals).orElse(true));
    }

    @Override
    public Codec<Instance> codec() {
        return Instance.CODEC;
    }

    /** The conditions: the multiblock's id, any when absent. */
    public record Instance(Optional<Identifier> multiblock) implements SimpleCriterionTrigger.SimpleInstance {
        /**
         * The single field is optional and decodes as an Identifier, empty when left out.
         */
        public static final Codec<Instance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.optionalFieldOf("multiblock").forGetter(Instance::multiblock)
        ).apply(instance, Instance::new));
    }
}

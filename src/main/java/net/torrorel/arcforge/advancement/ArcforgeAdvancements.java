package net.torrorel.arcforge.advancement;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.torrorel.arcforge.registry.ModTriggers;

import org.jspecify.annotations.Nullable;

/** Fires the mod's advancement triggers for the players near a block. */
public final class ArcforgeAdvancements {
    /** How far from a block a player still counts as there. */
    private static final double RADIUS = 16.0;

    private ArcforgeAdvancements() {
    }

    /** The players within {@link #RADIUS} blocks of a position. */
    public static List<ServerPlayer> nearby(ServerLevel level, BlockPos pos) {
        return level.players().stream()
                .filter(player -> player.distanceToSqr(pos.getCenter()) <= RADIUS * RADIUS)
                .toList();
    }

    /** A multiblock formed; its id is the controller's block entity type unless given. */
    public static void formed(ServerLevel level, BlockEntity controller, @Nullable Identifier multiblock) {
        Identifier id = multiblock != null ? multiblock : BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(controller.getType());
        if (id == null) {
            return;
        }
        for (ServerPlayer player : nearby(level, controller.getBlockPos())) {
            ModTriggers.MULTIBLOCK_FORMED.get().trigger(player, id);
        }
    }

    /** A machine made something; {@code process} names how, e.g. {@code "compacting"}. */
    public static void produced(BlockEntity source, ItemStack item, @Nullable Fluid fluid, @Nullable String process) {
        if (source.getLevel() instanceof ServerLevel level) {
            for (ServerPlayer player : nearby(level, source.getBlockPos())) {
                ModTriggers.PRODUCED.get().trigger(player, item, fluid, process);
            }
        }
    }

    /** A wired machine link linked a machine over a cable of {@code distance} blocks. */
    public static void machineLinked(BlockEntity link, boolean multiblock, int distance) {
        if (link.getLevel() instanceof ServerLevel level) {
            for (ServerPlayer player : nearby(level, link.getBlockPos())) {
                ModTriggers.MACHINE_LINKED.get().trigger(player, multiblock, distance);
            }
        }
    }
}

/*
 * Builds oilfield readouts for Jade on the server, and the nested Client enum decodes and appends
 * them. A well-head short-circuits to the deposit readout, and the pumpjack reuses the same
 * deposit helper at its well's position. Other blocks are resolved to a derrick, pumpjack or
 * distillation array, either directly or through the two structure controller lookups. Streaming
 * runs only on a ServerLevel, and a block that resolves to none of the three machines returns
 * null.
 */
package net.torrorel.arcforge.compat.jade;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.torrorel.arcforge.block.multiblock.WellHeadBlock;
import net.torrorel.arcforge.blockentity.multiblock.DistillationArrayBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.OilDerrickBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.PumpjackBlockEntity;
import net.torrorel.arcforge.item.tool.SeismicSurveyToolItem;
import net.torrorel.arcforge.multiblock.DistillationStructure;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.oil.OilDeposits;

import org.jspecify.annotations.Nullable;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.StreamServerDataProvider;
import snownee.jade.api.config.IPluginConfig;

/**
 * Oilfield readouts: the derrick's depth, target, pipe cost and status; the pumpjack's deposit,
 * rate and status; the distillation array's size, temperature and status; and the deposit under a
 * well-head. Structure blocks are resolved to their controller. Anything that isn't ours reports
 * nothing.
 */
public enum OilfieldProvider implements StreamServerDataProvider<BlockAccessor, List<Component>> {
    INSTANCE;

    public static final Identifier UID = Identifier.fromNamespaceAndPath("arcforge", "oilfield");
    private static final StreamCodec<RegistryFriendlyByteBuf, List<Component>> CODEC =
            ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list());

    @Override
    public @Nullable List<Component> streamData(BlockAccessor accessor) {
        // The deposit and structure lookups need the server level, so any other level yields null.
        if (!(accessor.getLevel() instanceof ServerLevel level)) return null;
        List<Component> out = new ArrayList<>();
        // A well-head is matched by block before any entity is looked at, and always produces one
        // line: the deposit, drained or none line.
        if (accessor.getBlock() instanceof WellHeadBlock) {
            deposit(out, level, accessor);
            return out;
        }
        // Typed as Object because the controller lookups below may replace it with whatever they
        // find.
        Object unit = accessor.getBlockEntity();
        if (!(unit instanceof OilDerrickBlockEntity) && !(unit instanceof PumpjackBlockEntity)
                && !(unit instanceof DistillationArrayBlockEntity)) {
            // The oilfield lookup runs first, and the distillation lookup only when it finds
            // nothing; if both return null, unit stays null and the method returns null.
            unit = OilfieldStructures.findController(level, accessor.getPosition());
            if (unit == null) unit = DistillationStructure
                    .findController(level, accessor.getPosition());
        }
        if (unit instanceof OilDerrickBlockEntity derrick) {
            if (derrick.isFormed()) {
                // A target above 0 means the derrick has oil to reach and shows depth over target.
                // Otherwise only the gray no-oil line appears, and the pipe line is skipped.
                out.add(derrick.getTarget() > 0
                        ? Component.translatable("jade.arcforge.oil_derrick.depth", derrick.getDepth(), derrick.getTarget())
                        : Component.translatable("jade.arcforge.oil_derrick.no_oil").withStyle(ChatFormatting.GRAY));
                if (derrick.getTarget() > 0)
                    out.add(Component.translatable("jade.arcforge.oil_derrick.pipes",
                            derrick.pipesNeeded()).withStyle(ChatFormatting.GRAY));
            }
            // Added whether or not the structure is formed, so an unformed derrick still shows its
            // status.
            out.add(derrick.getStatus().getDescription());
        } else if (unit instanceof PumpjackBlockEntity pump) {
            if (pump.isFormed()) {
                // A formed pumpjack may have no unit; then neither deposit nor rate is shown, only
                // the status.
                if (pump.getUnit() != null) {
                    // The deposit is read at the unit's well position, not at the pumpjack's own
                    // position.
                    deposit(out, level, pump.getUnit().well());
                    out.add(Component.translatable("jade.arcforge.pumpjack.rate",
                            String.format(Locale.ROOT, "%.1f", pump.getRate())).withStyle(ChatFormatting.GOLD));
                }
            }
            out.add(pump.getStatus().getDescription());
        } else if (unit instanceof DistillationArrayBlockEntity still) {
            if (still.isFormed()) {
                out.add(Component.translatable("jade.arcforge.distillation_array.size",
                        still.getWidth(), still.getHeight(), still.feedRate()));
                out.add(Component.translatable("jade.arcforge.distillation_array.temperature",
                        still.getHeat().getTemperature()).withStyle(ChatFormatting.GOLD));
            }
            out.add(still.getStatus().getDescription());
        } else return null;
        // Every matched machine adds at least its status line, so a returned list is never empty.
        return out;
    }

    /** The deposit readout at the accessor's position. */
    private static void deposit(List<Component> out, ServerLevel level, BlockAccessor accessor) {
        deposit(out, level, accessor.getPosition());
    }

    private static void deposit(List<Component> out, ServerLevel level, BlockPos pos) {
        // With no deposit at the position, a single gray none line is added.
        OilDeposits.Deposit deposit = OilDeposits.at(level, pos);
        if (deposit == null) {
            out.add(Component.translatable("jade.arcforge.oil.none").withStyle(ChatFormatting.GRAY));
            return;
        }
        // The remaining amount comes from the server-wide deposit store, looked up by the deposit.
        long remaining = OilDeposits.get(level.getServer()).remaining(deposit);
        // copy gives a MutableComponent to append to, leaving the component from getDescription
        // unchanged.
        MutableComponent oil = deposit.kind().getDescription().copy();
        // Only deposits generated with caverns get the surveyed traits in parentheses, as "kind
        // (traits)".
        if (OilDeposits.generatedWithCaverns(level, pos))
            oil = oil.append(" (")
                    .append(SeismicSurveyToolItem.traits(SeismicSurveyToolItem.survey(level, pos)))
                    .append(")");
        // A remaining amount of 0 or less reads as drained. Otherwise the rough bucket count is
        // shown with grouping commas.
        out.add(remaining > 0
                ? Component.translatable("jade.arcforge.oil.deposit", oil,
                String.format(Locale.ROOT, "%,d", OilDeposits.roughBuckets(remaining)))
                : Component.translatable("jade.arcforge.oil.drained", oil));
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, List<Component>> streamCodec() {
        return CODEC;
    }

    @Override
    public Identifier getUid() {
        return UID;
    }

    /** Client half: appends whatever the server decoded. */
    public enum Client implements IBlockComponentProvider {
        INSTANCE;

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            OilfieldProvider.INSTANCE.decodeFromData(accessor).ifPresent(lines -> lines.forEach(tooltip::add));
        }

        @Override
        public Identifier getUid() {
            return UID;
        }
    }
}

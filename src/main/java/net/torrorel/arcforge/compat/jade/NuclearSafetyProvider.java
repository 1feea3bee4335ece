/*
 * Builds Jade tooltip lines for the nuclear safety blocks on the server and hands them to the
 * client half. The server provider switches on the block entity's type to pick translated, colored
 * lines. When there is no block entity, or it is none of the handled types, it falls back to
 * block-state checks for corium, fallout and nearby sealed containments. The list of components
 * travels through one list codec under one identifier, and the nested Client enum decodes that
 * list and appends each line in order. When no line applies, the server returns null rather than
 * an empty list.
 */
package net.torrorel.arcforge.compat.jade;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.block.nuclear.CoriumBlock;
import net.torrorel.arcforge.blockentity.nuclear.DecontaminationShowerBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.DrainTankBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.DryCaskBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.EccsAccumulatorBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.EccsPumpBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.FreezePlugBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.GeologicalRepositoryBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.SaltProcessingUnitBlockEntity;
import net.torrorel.arcforge.blockentity.nuclear.SpentFuelRackBlockEntity;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.nuclear.safety.Containment;
import net.torrorel.arcforge.nuclear.safety.Containments;
import net.torrorel.arcforge.nuclear.safety.Fallout;
import net.torrorel.arcforge.registry.ModBlocks;

import org.jspecify.annotations.Nullable;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.StreamServerDataProvider;
import snownee.jade.api.config.IPluginConfig;

/**
 * Server-side readouts for the nuclear safety blocks: rack and cask rod counts, the spent fuel
 * pool's depth rating, the decontamination shower's tank and filter life, the ECCS accumulator and
 * pump, the freeze plug's state and energy, drain tank and salt processing contents, and the
 * geological repository's holds and site validity. Other blocks fall back to corium, fallout and
 * sealed containment readouts. When nothing is worth showing, streamData returns null.
 */
public enum NuclearSafetyProvider implements StreamServerDataProvider<BlockAccessor, List<Component>> {
    INSTANCE;

    /**
     * Shared by the server and client halves; both getUid methods return it, which is how Jade
     * pairs the streamed data with the tooltip provider.
     */
    public static final Identifier UID = Identifier.fromNamespaceAndPath("arcforge", "nuclear_safety");
    /**
     * Encodes the tooltip lines as a list, each element through the vanilla component stream
     * codec, so translation keys, arguments and styles reach the client intact.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, List<Component>> CODEC =
            ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list());

    /** A value in the given format and the ROOT locale. */
    private static String number(String format, double value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the server's default locale
        // is, e.g. "%.1f" with 12.34 gives "12.3".
        return String.format(Locale.ROOT, format, value);
    }

    @Override
    public @Nullable List<Component> streamData(BlockAccessor accessor) {
        List<Component> out = new ArrayList<>();
        Level level = accessor.getLevel();
        // The current game time is passed to decayHeat so the rack's reading is taken at this
        // tick.
        long now = level.getGameTime();
        // Pattern switch on the block entity; a missing entity reaches the case null branch
        // instead of throwing.
        switch (accessor.getBlockEntity()) {
            case SpentFuelRackBlockEntity rack -> {
                out.add(Component.translatable("jade.arcforge.spent_fuel_rack.rods",
                        rack.count(), 4,
                        number("%.1f", rack.decayHeat(now)), number("%.0f", rack.getTemperature())).withStyle(ChatFormatting.GRAY));
                // Rating from the water depth over the rack, measured against the configured pool depth.
                int depth = SpentFuelRackBlockEntity.waterDepth(level, accessor.getPosition(), accessor.getBlockState());
                // A rack that is not underwater is "dry" whatever the depth. Otherwise, a depth
                // below the configured pool depth is "shallow": with a setting of 3, depth 2 is
                // shallow and depth 3 is deep.
                String rating = !rack.isUnderwater() ? "dry"
                        : depth < ArcforgeConfig.POOL_DEPTH.getAsInt() ? "shallow" : "deep";
                // The rating doubles as the suffix of the translation key; only deep is aqua,
                // while dry and shallow are gold.
                out.add(Component.translatable("jade.arcforge.spent_fuel_rack." + rating).withStyle(
                        rating.equals("deep") ? ChatFormatting.AQUA : ChatFormatting.GOLD));
            }
            case DryCaskBlockEntity cask -> out.add(Component.translatable(
                    "jade.arcforge.dry_cask.rods", cask.count(), 7).withStyle(ChatFormatting.GRAY));
            // Filter state picks both the key and the color. Remaining uses are the configured
            // uses minus uses so far, e.g. 64 configured and 10 used shows 54. The tank amount is
            // grouped with commas, e.g. 12,000.
            case DecontaminationShowerBlockEntity shower -> out.add(Component.translatable(
                    shower.hasGoodFilter() ? "jade.arcforge.shower.filter" : "jade.arcforge.shower.no_filter",
                    String.format(Locale.ROOT, "%,d", shower.getTank().getAmount()),
                    ArcforgeConfig.FILTER_USES.getAsInt() - shower.getUses())
                    .withStyle(shower.hasGoodFilter() ? ChatFormatting.GRAY : ChatFormatting.GOLD));
            case EccsAccumulatorBlockEntity accumulator -> out.add(Component.translatable(
                    "jade.arcforge.eccs_accumulator.water", String.format(Locale.ROOT, "%,d", accumulator.getTank().getAmount()))
                    .withStyle(ChatFormatting.GRAY));
            case EccsPumpBlockEntity pump -> out.add(Component.translatable(
                    pump.isRunning() ? "jade.arcforge.eccs_pump.running" : "jade.arcforge.eccs_pump.ready",
                    String.format(Locale.ROOT, "%,d", pump.getEnergy().getAmountAsInt())).withStyle(ChatFormatting.GRAY));
            // A melted plug is red and a frozen one aqua; the energy amount is shown in both
            // cases.
            case FreezePlugBlockEntity plug -> out.add(Component.translatable(
                    plug.isMelted() ? "jade.arcforge.freeze_plug.melted" : "jade.arcforge.freeze_plug.frozen",
                    String.format(Locale.ROOT, "%,d", plug.getEnergy().getAmountAsInt()))
                    .withStyle(plug.isMelted() ? ChatFormatting.RED : ChatFormatting.AQUA));
            case DrainTankBlockEntity tank -> out.add(Component.translatable(
                    "jade.arcforge.drain_tank.salt", String.format(Locale.ROOT, "%,d", tank.getTank().getAmount()))
                    .withStyle(ChatFormatting.GRAY));
            // The waste amount is always shown; only the color depends on whether the unit is
            // running.
            case SaltProcessingUnitBlockEntity unit -> out.add(Component.translatable(
                    "jade.arcforge.salt_processing_unit.waste", String.format(Locale.ROOT, "%,d", unit.getWaste().getAmount()))
                    .withStyle(unit.isRunning() ? ChatFormatting.AQUA : ChatFormatting.GRAY));
            case GeologicalRepositoryBlockEntity vault -> {
                out.add(Component.translatable("jade.arcforge.geological_repository.holds",
                        vault.logs(), vault.casks()).withStyle(ChatFormatting.GRAY));
                // Site validity is recomputed from the level on every request, and the warning
                // line is added only for an invalid site.
                if (!GeologicalRepositoryBlockEntity.isValidSite(level, accessor.getPosition()))
                    out.add(Component.translatable("gui.arcforge.geological_repository.invalid").withStyle(ChatFormatting.GOLD));
            }
            // Catches both a missing block entity and any other entity type, so plain blocks such
            // as corium and fallout still get readouts.
            case null, default -> blockLines(out, accessor);
        }
        // An empty list becomes null, so blocks with no readout produce no data.
        return out.isEmpty() ? null : out;
    }

    /** Block-state readouts -- corium, fallout, and any sealed containment next to a position. */
    private static void blockLines(List<Component> out, BlockAccessor accessor) {
        BlockState state = accessor.getBlockState();
        Level level = accessor.getLevel();
        BlockPos pos = accessor.getPosition();
        // Corium reads its cooling and depth straight from block-state properties; no block entity
        // is involved.
        if (state.getBlock() instanceof CoriumBlock) {
            out.add(Component.translatable("jade.arcforge.corium",
                    state.getValue(CoriumBlock.COOLING), state.getValue(CoriumBlock.DEPTH)).withStyle(ChatFormatting.GOLD));
        } else if (state.is(ModBlocks.FALLOUT.get()) && level instanceof ServerLevel server) {
            // The chunk position comes from an arithmetic shift by 4, which floors for negatives:
            // x = -17 gives chunk -2, the same as floor division by 16.
            out.add(Component.translatable("jade.arcforge.fallout",
                    number("%.2f", Fallout.ground(server, new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4)).total()))
                    .withStyle(ChatFormatting.GOLD));
        } else {
            // Reached for every other block, including fallout when the level is not a
            // ServerLevel. It scans every containment against each of the six neighbors of the
            // position, so a block touching a sealed volume reports it.
            for (Containment containment : Containments.all(level)) {
                for (Direction face : Direction.values()) {
                    if (containment.sealed() && containment.contains(pos.relative(face))) {
                        // Air volume uses grouping commas, hydrogen percent two decimals and
                        // activity one.
                        out.add(Component.translatable("jade.arcforge.containment",
                                String.format(Locale.ROOT, "%,d", containment.airVolume()),
                                number("%.2f", containment.hydrogenPercent()),
                                number("%.1f", containment.activity)).withStyle(ChatFormatting.DARK_AQUA));
                        // Returns on the first match, so at most one containment line is added
                        // even when several sealed containments touch the block.
                        return;
                    }
                }
            }
        }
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
            // ifPresent adds each decoded line in the server's order; with no decoded data the
            // tooltip is left as it is.
            NuclearSafetyProvider.INSTANCE.decodeFromData(accessor).ifPresent(lines -> lines.forEach(tooltip::add));
        }

        @Override
        public Identifier getUid() {
            return UID;
        }
    }
}

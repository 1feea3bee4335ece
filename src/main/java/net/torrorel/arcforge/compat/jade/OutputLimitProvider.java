/*
 * Streams a machine's output limit to Jade as three integers and rebuilds the tooltip line on the
 * client. The server uses the block entity when it is OutputLimited, and otherwise the controller
 * that MultiblockNameProvider finds at the position. It then asks that limit what to show at the
 * current game time, sending null when there is no machine or nothing to show. The client maps the
 * unit ordinal back to the enum and renders the line from an OutputLimit.Shown.
 */
package net.torrorel.arcforge.compat.jade;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.torrorel.arcforge.machine.output.OutputLimit;
import net.torrorel.arcforge.machine.output.OutputLimited;
import net.torrorel.arcforge.multiblock.MultiblockController;

import org.jspecify.annotations.Nullable;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.StreamServerDataProvider;
import snownee.jade.api.config.IPluginConfig;

/**
 * Any machine's output limit, as the server reports it.
 *
 * <p>Uses the block entity when it is output-limited itself, otherwise the multiblock controller
 * at the position. Nothing is shown when neither has a limit to show.
 */
public enum OutputLimitProvider implements StreamServerDataProvider<BlockAccessor, OutputLimitProvider.Data> {
    INSTANCE;

    public static final Identifier UID = Identifier.fromNamespaceAndPath("arcforge", "output_limit");

    /** The given and possible output, with the unit's ordinal. */
    public record Data(int given, int could, int unit) {
        /**
         * Three var-ints in field order; the unit travels as an ordinal, so both sides must share
         * the same Unit ordering.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Data> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Data::given,
                ByteBufCodecs.VAR_INT, Data::could,
                ByteBufCodecs.VAR_INT, Data::unit, Data::new);
    }

    @Override
    public @Nullable Data streamData(BlockAccessor accessor) {
        // The entity's own limit wins; the controller is consulted only when the entity is absent
        // or not output-limited.
        OutputLimited machine = accessor.getBlockEntity() instanceof OutputLimited self ? self : null;
        if (machine == null) {
            MultiblockController controller = MultiblockNameProvider.controllerAt(
                    accessor.getLevel(), accessor.getPosition(), accessor.getBlock());
            machine = controller instanceof OutputLimited own ? own : null;
        }
        // shown takes the game time and may return null, which is passed on as no data.
        OutputLimit.Shown limit = machine != null
                ? machine.getOutputLimit().shown(accessor.getLevel().getGameTime()) : null;
        return limit != null ? new Data(limit.given(), limit.could(), limit.unit().ordinal()) : null;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, Data> streamCodec() {
        return Data.STREAM_CODEC;
    }

    @Override
    public Identifier getUid() {
        return UID;
    }

    /** Client half -- renders the server's line in gold; an unknown unit ordinal is clamped. */
    public enum Client implements IBlockComponentProvider {
        INSTANCE;

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            OutputLimitProvider.INSTANCE.decodeFromData(accessor).ifPresent(data -> {
                OutputLimit.Unit[] units = OutputLimit.Unit.values();
                // Clamping keeps the index in range: with three units, ordinal 7 picks index 2 and
                // a negative ordinal picks 0.
                OutputLimit.Unit unit = units[Math.clamp(data.unit(), 0, units.length - 1)];
                // The copy gives a mutable component so the gold ARGB color, with full alpha, can
                // be set on it.
                tooltip.add(new OutputLimit.Shown(data.given(), data.could(), unit).line()
                        .copy().withColor(0xFFFFD24A));
            });
        }

        @Override
        public Identifier getUid() {
            return UID;
        }
    }
}

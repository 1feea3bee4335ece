/*
 * Shows whether a water intake structure has enough water and how much it pumps. Unlike the
 * list-based providers, the server sends only a small Data record of three values, and the client
 * builds the lines itself. It reads the minimum water and the open-water multiplier from config on
 * the client side. Nothing is sent when no formed controller is found.
 */
package net.torrorel.arcforge.compat.jade;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.torrorel.arcforge.block.multiblock.WaterIntakeCasingBlock;
import net.torrorel.arcforge.blockentity.multiblock.WaterIntakeBlockEntity;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.config.ArcforgeConfig;

import org.jspecify.annotations.Nullable;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.StreamServerDataProvider;
import snownee.jade.api.config.IPluginConfig;

/** Water intake readout: the water blocks counted against the configured
 * minimum, the open-water multiplier when it applies, and how much is being
 * pumped. */
public enum WaterIntakeProvider implements StreamServerDataProvider<BlockAccessor, WaterIntakeProvider.Data> {
    INSTANCE;

    public static final Identifier UID = Identifier.fromNamespaceAndPath("arcforge", "water_intake");

    /**
     * The codec writes waterBlocks, openWater and pumped in that order and rebuilds the record
     * through the constructor in the same order. Both counts are sent as variable-length ints.
     */
    public record Data(int waterBlocks, boolean openWater, int pumped) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Data> STREAM_CODEC =
            StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Data::waterBlocks,
                ByteBufCodecs.BOOL, Data::openWater,
                ByteBufCodecs.VAR_INT, Data::pumped,
                Data::new);
    }

    @Override
    public @Nullable Data streamData(BlockAccessor accessor) {
        // The structure finds the controller from any casing block, so this
        // works for whatever the player is actually aiming at.
        WaterIntakeBlockEntity intake = WaterIntakeCasingBlock.STRUCTURE
            .findController(accessor.getLevel(), accessor.getPosition());
        // A missing or unformed controller yields null, so no tooltip lines appear.
        return intake != null && intake.isFormed()
            ? new Data(intake.getWaterBlocks(), intake.isOpenWater(), intake.getPumped())
            : null;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, Data> streamCodec() {
        return Data.STREAM_CODEC;
    }

    @Override
    public Identifier getUid() {
        return UID;
    }

    /** The client half: turns the data the server sent into tooltip lines. */
    public enum Client implements IBlockComponentProvider {
        INSTANCE;

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            WaterIntakeProvider.INSTANCE.decodeFromData(accessor).ifPresent(data -> {
                // The body line turns gold when the counted water is below the configured minimum,
                // so 80 against 100 shows in gold, and 100 or more shows in grey.
                int needed = ArcforgeConfig.WATER_INTAKE_MIN_WATER.getAsInt();
                tooltip.add(Component.translatable("jade.arcforge.water_intake.body",
                    ArcforgeGui.grouped(data.waterBlocks()), ArcforgeGui.grouped(needed))
                    .withStyle(data.waterBlocks() >= needed ? ChatFormatting.GRAY : ChatFormatting.GOLD));
                if (data.openWater()) {
                    // The multiplier is printed to two decimals, then trailing zeros and a
                    // trailing dot are stripped, so 1.50 becomes "1.5" and 2.00 becomes "2".
                    tooltip.add(Component.translatable("jade.arcforge.water_intake.open_water",
                        String.format(Locale.ROOT, "%.2f",
                            ArcforgeConfig.WATER_INTAKE_OPEN_WATER_MULTIPLIER.getAsDouble())
                            .replaceAll("0+$", "").replaceAll("\\.$", ""))
                        .withColor(0xFF6FA8FF));
                }
                // The pumping line appears only while the amount pumped is positive.
                if (data.pumped() > 0) {
                    tooltip.add(Component.translatable("jade.arcforge.water_intake.pumping",
                        ArcforgeGui.grouped(data.pumped())));
                }
            });
        }

        @Override
        public Identifier getUid() {
            return UID;
        }
    }
}

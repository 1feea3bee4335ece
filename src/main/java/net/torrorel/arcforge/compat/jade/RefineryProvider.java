/*
 * Builds the status lines for the oilfield or refining block a player is looking at and ships them
 * to the client tooltip. On the server, streamData picks lines by the type of the block entity
 * that was hit. For a block of a multiblock, it picks them by the type of the structure's
 * controller. The list is encoded with CODEC. On the client, the nested Client enum decodes the
 * list and adds each line to the tooltip, and both halves share UID so the data reaches the right
 * provider. A null result means no lines are sent for that block.
 */
package net.torrorel.arcforge.compat.jade;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.torrorel.arcforge.blockentity.machine.FlareStackBlockEntity;
import net.torrorel.arcforge.blockentity.machine.GasWellheadBlockEntity;
import net.torrorel.arcforge.blockentity.machine.RefiningMachineBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.CrackingUnitBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.DieselGeneratorBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.SteamCrackerBlockEntity;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.refining.RefiningCore;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.oil.OilDeposits;
import net.torrorel.arcforge.recipe.RefiningProcess;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;

import org.jspecify.annotations.Nullable;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.StreamServerDataProvider;
import snownee.jade.api.config.IPluginConfig;

/** Oilfield and refining status lines: flare stack burn, gas wellhead rate and
 * what is left in the deposit, refining progress, a cracking unit's mode and
 * leftover products, catalyst condition, and the diesel generator's engine,
 * output and fuel use. */
public enum RefineryProvider implements StreamServerDataProvider<BlockAccessor, List<Component>> {
    /**
     * The single constant makes the server half a singleton, which the Client half reaches to
     * decode the data.
     */
    INSTANCE;

    /**
     * Both halves return this same id, which ties the client tooltip to the data this server half
     * streams.
     */
    public static final Identifier UID = Identifier.fromNamespaceAndPath("arcforge", "refinery");

    /**
     * Encodes the whole list, using the vanilla component codec for each entry, so translation
     * keys, arguments and styles all reach the client intact.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, List<Component>> CODEC =
        ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list());

    @Override
    public @Nullable List<Component> streamData(BlockAccessor accessor) {
        // Wellhead deposit data needs the server and the world seed, so outside a server level
        // this returns null and nothing is sent.
        if (!(accessor.getLevel() instanceof ServerLevel level)) return null;
        List<Component> lines = new ArrayList<>();
        Object blockEntity = accessor.getBlockEntity();

        if (blockEntity instanceof FlareStackBlockEntity flare) {
            // A positive burn count shows with thousands grouping in Locale.ROOT, so 12345 reads
            // "12,345". Zero or less shows the grey idle line instead.
            lines.add(flare.getBurnt() > 0
                ? Component.translatable("jade.arcforge.flare_stack.burning",
                    String.format(Locale.ROOT, "%,d", flare.getBurnt())).withStyle(ChatFormatting.GOLD)
                : Component.translatable("jade.arcforge.flare_stack.idle").withStyle(ChatFormatting.GRAY));
            return lines;
        }
        if (blockEntity instanceof GasWellheadBlockEntity wellhead) {
            // A wellhead not placed on a well gets only the red warning, with no rate or deposit
            // lines.
            if (!wellhead.isOnWell()) {
                lines.add(Component.translatable("jade.arcforge.gas_wellhead.no_well").withStyle(ChatFormatting.RED));
                return lines;
            }
            lines.add(Component.translatable("jade.arcforge.gas_wellhead.rate",
                String.format(Locale.ROOT, "%.1f", wellhead.getRate())).withStyle(ChatFormatting.GOLD));
            // The deposit is looked up at the block under the wellhead. If none is found, only the
            // rate line is shown.
            OilDeposits.Deposit deposit = OilDeposits.at(level, wellhead.getBlockPos().below());
            if (deposit != null) {
                long left = OilDeposits.get(level.getServer())
                    .gasRemaining(deposit, level.getSeed());
                // The remaining gas comes from server-wide deposit data keyed by the deposit and
                // seed, and is shown as a rough bucket count. Zero or less shows the spent line.
                lines.add(left > 0
                    ? Component.translatable("jade.arcforge.gas_wellhead.left",
                        String.format(Locale.ROOT, "%,d", OilDeposits.roughBuckets(left)))
                        .withStyle(ChatFormatting.GRAY)
                    : Component.translatable("jade.arcforge.gas_wellhead.spent").withStyle(ChatFormatting.GRAY));
            }
            return lines;
        }
        if (blockEntity instanceof RefiningMachineBlockEntity machine) {
            // Single-block refining machines expose their core and status directly, so they need
            // no controller lookup.
            refining(lines, machine.getCore(), machine.getStatus());
            return lines;
        }

        // Any other block may be part of an oilfield structure; look up its controller.
        if (!(blockEntity instanceof CrackingUnitBlockEntity || blockEntity instanceof DieselGeneratorBlockEntity
            || blockEntity instanceof SteamCrackerBlockEntity)) {
            // The lookup may return null or an unrelated object, and both of those fall through to
            // the final branch, which returns null.
            blockEntity = OilfieldStructures.findController(level, accessor.getPosition());
        }
        if (blockEntity instanceof SteamCrackerBlockEntity cracker) {
            // A structure that is not formed shows only its status description, because its core
            // lines would mean nothing.
            if (cracker.isFormed()) refining(lines, cracker.getCore(), cracker.getStatus());
            else lines.add(cracker.getStatus().getDescription());
        } else if (blockEntity instanceof CrackingUnitBlockEntity crackingUnit) {
            if (crackingUnit.isFormed()) refining(lines, crackingUnit.getCore(), crackingUnit.getStatus());
            else lines.add(crackingUnit.getStatus().getDescription());
        } else if (blockEntity instanceof DieselGeneratorBlockEntity generator) {
            if (generator.isFormed()) {
                // The engine name is nested as its own translatable key built from the engine id.
                lines.add(Component.translatable("jade.arcforge.diesel_generator.engine",
                    Component.translatable("engine.arcforge." + generator.getEngine().id()))
                    .withStyle(ChatFormatting.GRAY));
                // The speed fraction is turned into a whole percent, so 0.75 gives 75. The amount
                // made and the maximum output are both grouped.
                lines.add(Component.translatable("jade.arcforge.diesel_generator.output",
                    String.format(Locale.ROOT, "%,d", generator.getMade()),
                    String.format(Locale.ROOT, "%,d", generator.maxOutput()),
                    Math.round(generator.getSpeed() * 100f)).withStyle(ChatFormatting.GOLD));
                // Fuel use is listed only while fuel is being burned, with two decimals.
                if (generator.getBurned() > 0) {
                    lines.add(Component.translatable("jade.arcforge.diesel_generator.fuel",
                        String.format(Locale.ROOT, "%.2f", generator.getBurned()))
                        .withStyle(ChatFormatting.GRAY));
                }
            }
            // The status line is added even when the generator is not formed, so an unformed
            // generator shows only its status.
            lines.add(generator.getStatus().getDescription());
        } else return null;
        return lines;
    }

    /** One refining machine's progress lines, ending with its status. */
    private static void refining(List<Component> lines, RefiningCore core, MachineStatus status) {
        // Only cracking cores show their mode and check for leftover products.
        if (core.process() == RefiningProcess.CRACKING) {
            lines.add(Component.translatable("jade.arcforge.cracking_unit.mode",
                core.mode().getDescription()).withStyle(ChatFormatting.AQUA));
            for (int i = 0; i < core.productCount(); i++) {
                FilteredFluidTank product = core.product(i);
                // A product tank counts as leftover when it holds fluid that differs from what the
                // current layout expects in slot i. Checking the amount first means the tank's
                // fluid is read only when the tank is not empty.
                if (product.getAmount() > 0
                    && product.getResource(0).getFluid() != core.layoutProducts().get(i)) {
                    lines.add(Component.translatable("jade.arcforge.cracking_unit.leftover",
                        product.getResource(0).getFluid().getFluidType().getDescription())
                        .withStyle(ChatFormatting.RED));
                }
            }
        }
        // The guard on total keeps the percentage from dividing by zero. For example, progress 30
        // of a total of 120 gives 25.
        if (core.total() > 0) {
            lines.add(Component.translatable("jade.arcforge.refining.progress",
                Math.round(100f * core.progress() / core.total())));
        }
        // A temperature requirement appears only for heated processes that set a positive minimum.
        if (core.process().heated() && core.minTemperature() > 0) {
            lines.add(Component.translatable("jade.arcforge.refining.needs",
                core.minTemperature()).withStyle(ChatFormatting.GOLD));
        }
        // Catalyst condition appears only when the core uses a catalyst with a positive life,
        // shown as the amount left out of that life.
        if (core.catalystLife() > 0) {
            lines.add(Component.translatable("jade.arcforge.refining.catalyst",
                core.catalystLeft(), core.catalystLife()).withStyle(ChatFormatting.GRAY));
        }
        // The status description always comes last, after any progress lines.
        lines.add(status.getDescription());
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, List<Component>> streamCodec() {
        return CODEC;
    }

    @Override
    public Identifier getUid() {
        return UID;
    }

    /** The client half: adds the lines the server sent to the tooltip. */
    public enum Client implements IBlockComponentProvider {
        INSTANCE;

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            // When the server sent nothing, the decoded value is empty and no lines are added.
            RefineryProvider.INSTANCE.decodeFromData(accessor).ifPresent(lines -> lines.forEach(tooltip::add));
        }

        @Override
        public Identifier getUid() {
            return UID;
        }
    }
}

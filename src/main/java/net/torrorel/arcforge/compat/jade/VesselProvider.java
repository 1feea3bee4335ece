/*
 * Reports the state of vessel multiblocks in the tooltip. On the server, it resolves whichever
 * controller the aimed block belongs to, writes lines for that controller's kind, and always ends
 * with the controller's status. Reactor lines also depend on the exact block aimed at: a control
 * rod channel shows its bank, while a fuel channel shows the rod loaded there. The list is encoded
 * with CODEC, and the nested Client enum decodes it and adds each line to the tooltip under the
 * shared UID.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.block.multiblock.VesselPart;
import net.torrorel.arcforge.block.nuclear.ControlRodChannelBlock;
import net.torrorel.arcforge.block.nuclear.VesselInteriorBlock;
import net.torrorel.arcforge.blockentity.multiblock.FissionReactorBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.HeavyWaterTowerBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.PurexBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.SteamGeneratorBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.VesselControllerBlockEntity;
import net.torrorel.arcforge.item.nuclear.FuelRodItem;
import net.torrorel.arcforge.nuclear.Enrichment;
import net.torrorel.arcforge.nuclear.FuelRod;
import net.torrorel.arcforge.nuclear.reactor.ReactorSim;
import net.torrorel.arcforge.nuclear.safety.Containment;
import net.torrorel.arcforge.nuclear.safety.ReactorAlarm;

import org.jspecify.annotations.Nullable;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.StreamServerDataProvider;
import snownee.jade.api.config.IPluginConfig;

/** Vessel multiblock readout: for a fission reactor its power and criticality,
 * temperatures, rod counts, trip, coolant, containment, alarms and the lines for
 * the exact channel aimed at; for the other vessels their main figures; and
 * always the controller's status. */
public enum VesselProvider implements StreamServerDataProvider<BlockAccessor, List<Component>> {
    INSTANCE;

    /**
     * Both halves return this id, which pairs the streamed lines with the client tooltip.
     */
    public static final Identifier UID = Identifier.fromNamespaceAndPath("arcforge", "vessel");

    private static final StreamCodec<RegistryFriendlyByteBuf, List<Component>> CODEC =
        ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list());

    /**
     * Finds the controller whether the player aims at the controller itself, a casing part or an
     * interior block. Parts and interior blocks ask their structure to search from the aimed
     * position, and that search can return null. Any other block gives null.
     */
    private static @Nullable VesselControllerBlockEntity controller(BlockAccessor accessor) {
        if (accessor.getBlockEntity() instanceof VesselControllerBlockEntity own) return own;
        Block block = accessor.getBlock();
        if (block instanceof VesselPart part) {
            return part.structure().findController(accessor.getLevel(), accessor.getPosition());
        }
        if (block instanceof VesselInteriorBlock inside) {
            return inside.structure().findController(accessor.getLevel(), accessor.getPosition());
        }
        return null;
    }

    @Override
    public @Nullable List<Component> streamData(BlockAccessor accessor) {
        VesselControllerBlockEntity vessel = controller(accessor);
        // When no controller is found, nothing is sent and the block has no tooltip lines from
        // this provider.
        if (vessel == null) return null;
        List<Component> lines = new ArrayList<>();
        // The switch picks lines by controller subtype. A vessel with no matching case adds
        // nothing here, but still gets the status line below.
        switch (vessel) {
            case FissionReactorBlockEntity reactor -> reactor(lines, reactor, accessor);
            // Shows the tube count and the last steam amount, with the amount grouped by
            // thousands.
            case SteamGeneratorBlockEntity generator -> lines.add(
                Component.translatable("jade.arcforge.steam_generator.steam",
                    generator.getTubes(), String.format(Locale.ROOT, "%,d", generator.getLastSteam()))
                    .withStyle(ChatFormatting.GRAY));
            case HeavyWaterTowerBlockEntity tower -> lines.add(
                Component.translatable("jade.arcforge.heavy_water_tower.trays",
                    tower.getTrays(), String.format(Locale.ROOT, "%,d", tower.getOutput().getAmount()))
                    .withStyle(ChatFormatting.GRAY));
            // The mode name is nested as its own translatable key built from the mode's serialized
            // name.
            case PurexBlockEntity plant -> lines.add(
                Component.translatable("jade.arcforge.purex_plant.mode",
                    Component.translatable("gui.arcforge.purex_plant." + plant.getMode().getSerializedName()),
                    String.format(Locale.ROOT, "%,d", plant.getWaste().getAmount()))
                    .withStyle(ChatFormatting.GRAY));
            default -> { }
        }
        lines.add(vessel.getStatus().getDescription());
        return lines;
    }

    private static void reactor(List<Component> lines, FissionReactorBlockEntity reactor,
                                BlockAccessor accessor) {
        ReactorSim core = reactor.sim();
        // Without a simulation, or while the reactor is not formed, no reactor lines are added,
        // and the caller adds only the status.
        if (core == null) return;
        if (!reactor.isFormed()) return;

        // Thermal power is grouped with no decimals and k is shown to four places. The line turns
        // aqua once the power fraction is above 0.01, and stays grey otherwise.
        lines.add(Component.translatable("jade.arcforge.fission_reactor.power",
            String.format(Locale.ROOT, "%,.0f", core.thermalPower),
            ReactorSim.percent(core.power), String.format(Locale.ROOT, "%.4f", core.k))
            .withStyle(core.power > 0.01 ? ChatFormatting.AQUA : ChatFormatting.GRAY));

        // Fuel, cladding and coolant temperatures are rounded to whole numbers, while pressure
        // keeps one decimal.
        lines.add(Component.translatable("jade.arcforge.fission_reactor.temperatures",
            String.format(Locale.ROOT, "%.0f", core.hottestFuel()),
            String.format(Locale.ROOT, "%.0f", core.hottestCladding()),
            String.format(Locale.ROOT, "%.0f", core.coolantTemp),
            String.format(Locale.ROOT, "%.1f", core.pressure))
            .withStyle(ChatFormatting.GRAY));

        // Loaded fuel is paired with the count of fuel channel blocks, and control cells with the
        // count of control channel blocks. The mode key is the lowercased enum name.
        lines.add(Component.translatable("jade.arcforge.fission_reactor.rods",
            reactor.loadedFuel(), reactor.fuelChannelBlocks(),
            core.controlCells().length, reactor.controlChannelBlocks(),
            Component.translatable("jade.arcforge.fission_reactor.mode."
                + core.mode.name().toLowerCase(Locale.ROOT)))
            .withStyle(ChatFormatting.GRAY));

        // The trip reason shows only while the reactor is scrammed for a named trip.
        if (core.scrammed && core.trip != ReactorSim.Trip.NONE) {
            lines.add(Component.translatable("gui.arcforge.fission_reactor.trip."
                    + core.trip.name().toLowerCase(Locale.ROOT))
                .withStyle(ChatFormatting.RED));
        }
        // A gold line flags any coolant other than water, using a key built from the coolant name.
        if (!core.coolantType.isWater()) {
            lines.add(Component.translatable("jade.arcforge.fission_reactor.core."
                + core.coolantType.name().toLowerCase(Locale.ROOT)).withStyle(ChatFormatting.GOLD));
        }

        Containment containment = reactor.getContainment();
        // Containment shows its status key and hydrogen percentage to two decimals. It is dark
        // aqua while sealed and gold otherwise.
        lines.add(Component.translatable("jade.arcforge.fission_reactor.containment",
            Component.translatable("gui.arcforge.containment." + containment.status().key()),
            String.format(Locale.ROOT, "%.2f", containment.hydrogenPercent()))
            .withStyle(containment.sealed() ? ChatFormatting.DARK_AQUA : ChatFormatting.GOLD));

        // Each alarm is decoded from the reactor's alarm value. A klaxon alarm that is not
        // silenced is red, a silenced klaxon is gold, and an alarm without a klaxon is grey.
        for (ReactorAlarm alarm : ReactorAlarm.of(reactor.getAlarms())) {
            boolean sounding = alarm.klaxon() && !alarm.in(reactor.getSilenced());
            lines.add(Component.translatable("jade.arcforge.alarm",
                Component.translatable("gui.arcforge.alarm." + alarm.key()))
                .withStyle(sounding ? ChatFormatting.RED
                    : alarm.klaxon() ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        }

        BlockState state = accessor.getBlockState();
        // The aimed block's own state decides the last line. A control rod channel shows its bank
        // name and that bank's insertion, read from the BANK property.
        if (state.getBlock() instanceof ControlRodChannelBlock) {
            int bank = state.getValue(ControlRodChannelBlock.BANK);
            lines.add(Component.translatable("jade.arcforge.fission_reactor.bank",
                ControlRodChannelBlock.bankName(bank), reactor.getBankInsertion(bank))
                .withStyle(ChatFormatting.YELLOW));
        } else {
            // Any other aimed block is looked up among the reactor's rods by position. A line is
            // added only if a fuel rod item sits there.
            ItemStack rod = reactor.rods().get(accessor.getPosition());
            if (rod != null && FuelRodItem.isFuelRod(rod)) {
                FuelRod fuel = FuelRod.of(rod);
                lines.add(Component.translatable("jade.arcforge.fission_reactor.channel",
                    Enrichment.percent(fuel.enrichment()), fuel.burnupText())
                    .withStyle(ChatFormatting.GREEN));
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

    /** The client half: adds the lines the server sent to the tooltip. */
    public enum Client implements IBlockComponentProvider {
        INSTANCE;

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            // An empty decode, which happens when the server sent null, adds no lines.
            VesselProvider.INSTANCE.decodeFromData(accessor).ifPresent(lines -> lines.forEach(tooltip::add));
        }

        @Override
        public Identifier getUid() {
            return UID;
        }
    }
}

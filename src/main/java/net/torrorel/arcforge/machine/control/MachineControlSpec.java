/*
 * Describes, for one block entity class, where the machine-control API finds a machine's item
 * slots, fluid tanks, heat, energy and progress, as functions applied to the machine when asked. A
 * spec is put together with the builder, whose setters each record a role or accessor; build then
 * freezes the slot map and tank list into unmodifiable copies. Any part whose setter is never
 * called stays null, so readers must handle a machine kind without items, heat, energy, fluid
 * automation or progress.
 */
package net.torrorel.arcforge.machine.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.api.machine.resource.EnergyRole;
import net.torrorel.arcforge.api.machine.resource.HeatRole;
import net.torrorel.arcforge.api.machine.resource.SlotRole;
import net.torrorel.arcforge.heat.HeatBuffer;
import net.torrorel.arcforge.heat.HeatHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

import org.jspecify.annotations.Nullable;

/** How the control API reaches one kind of machine's slots, tanks, energy, heat and progress. */
public record MachineControlSpec<T>(
        Class<T> type,
        Map<Integer, SlotRole> slots,
        @Nullable Function<? super T, MachineItemHandler> items,
        @Nullable Function<? super T, @Nullable ResourceHandler<ItemResource>> itemAutomation,
        List<Tank<T>> tanks,
        @Nullable Heat<T> heat,
        @Nullable Energy<T> energy,
        @Nullable Function<T, @Nullable ResourceHandler<FluidResource>> fluidAutomation,
        @Nullable ToIntFunction<T> progress,
        @Nullable ToIntFunction<T> total) {

    public record Tank<T>(SlotRole role, Function<? super T, @Nullable FilteredFluidTank> tank) {
    }

    public record Heat<T>(HeatRole role, Function<T, @Nullable HeatBuffer> buffer, ToIntFunction<T> usage,
            Function<T, @Nullable HeatHandler> input) {
    }

    public record Energy<T>(EnergyRole role, Function<T, @Nullable EnergyHandler> handler, ToIntFunction<T> rate) {
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type);
    }

    /** Collects a spec. */
    public static final class Builder<T> {
        private final Class<T> type;
        /**
         * Insertion-ordered while building, but build hands the record a Map.copyOf copy, which
         * does not keep that order.
         */
        private final Map<Integer, SlotRole> slots = new LinkedHashMap<>();
        private final List<Tank<T>> tanks = new ArrayList<>();
        private @Nullable Function<? super T, MachineItemHandler> items;
        private @Nullable Function<? super T, @Nullable ResourceHandler<ItemResource>> itemAutomation;
        private @Nullable Heat<T> heat;
        private @Nullable Energy<T> energy;
        private @Nullable Function<T, @Nullable ResourceHandler<FluidResource>> fluidAutomation;
        private @Nullable ToIntFunction<T> progress;
        private @Nullable ToIntFunction<T> total;

        private Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> slot(int slot, SlotRole role) {
            // A repeated slot number replaces its earlier role; a null role is accepted here but
            // makes build throw, since Map.copyOf rejects null values.
            slots.put(slot, role);
            return this;
        }

        public Builder<T> items(Function<? super T, MachineItemHandler> items,
                @Nullable Function<? super T, @Nullable ResourceHandler<ItemResource>> automation) {
            // Items and their automation handler are always set together, so a later call with
            // null automation clears an earlier one.
            this.items = items;
            this.itemAutomation = automation;
            return this;
        }

        public Builder<T> tank(SlotRole role, Function<? super T, @Nullable FilteredFluidTank> tank) {
            // Tanks accumulate in call order, which becomes the order of the spec's tank list; the
            // same role may be added twice.
            tanks.add(new Tank<>(role, tank));
            return this;
        }

        public Builder<T> heat(HeatRole role, Function<T, @Nullable HeatBuffer> buffer, ToIntFunction<T> usage,
                Function<T, @Nullable HeatHandler> input) {
            // A second call replaces the earlier heat description, as energy does below; only one
            // of each is kept.
            heat = new Heat<>(role, buffer, usage, input);
            return this;
        }

        public Builder<T> energy(EnergyRole role, Function<T, @Nullable EnergyHandler> handler, ToIntFunction<T> rate) {
            energy = new Energy<>(role, handler, rate);
            return this;
        }

        public Builder<T> fluidAutomation(Function<T, @Nullable ResourceHandler<FluidResource>> automation) {
            fluidAutomation = automation;
            return this;
        }

        public Builder<T> progress(ToIntFunction<T> progress, ToIntFunction<T> total) {
            // The builder only sets progress and total as a pair, so a spec it builds has both or
            // neither.
            this.progress = progress;
            this.total = total;
            return this;
        }

        public MachineControlSpec<T> build() {
            // Each build copies the current slots and tanks, so later builder calls don't change a
            // spec already built; the accessor functions themselves are shared.
            return new MachineControlSpec<>(type, Map.copyOf(slots), items, itemAutomation, List.copyOf(tanks), heat,
                    energy, fluidAutomation, progress, total);
        }
    }
}

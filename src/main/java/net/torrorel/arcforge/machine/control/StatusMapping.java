/*
 * Maps each of Arcforge's detailed machine statuses onto one of seven coarse API statuses, so
 * outside code sees running, disabled, starved, blocked, unformed, faulted or idle states without
 * knowing every machine's own reasons. toApi is a pure static function with no state, and
 * StatusMapping cannot be instantiated.
 */
package net.torrorel.arcforge.machine.control;

import net.torrorel.arcforge.machine.MachineStatus;

/**
 * Collapses Arcforge's fine-grained {@link MachineStatus} to the API's coarse
 * {@link net.torrorel.arcforge.api.machine.status.MachineStatus}. The switch is
 * total; a new {@code MachineStatus} value fails compilation here.
 */
public final class StatusMapping {
    private StatusMapping() {}

    /**
     * Returns one API status for every value. A null status would throw from the switch instead of
     * returning anything.
     */
    public static net.torrorel.arcforge.api.machine.status.MachineStatus toApi(MachineStatus status) {
        return switch (status) {
            // Every active-work state counts as running. CRITICAL is in this group, while
            // SUBCRITICAL falls under IDLE further down.
            case RUNNING, CRUSHING, SMELTING, FIBERIZING, INFUSING, BURNING, PRESSING, PUMPING, BOILING, GENERATING,
                    SPINNING_UP, TRACKING, MELTING, REACTING, SUPERHEATING, CONDENSING, SPLITTING, CRAFTING, BREAKING,
                    PLACING, COLLECTING, MINING, SCANNING, FERMENTING, SPOOLING, IGNITING, OXY_FUEL, MILLING,
                    EXTRACTING, DRYING, SEPARATING, SYNTHESIZING, DIGESTING, GROWING, EVAPORATING, VULCANIZING,
                    CHARGING, DISCHARGING, CARBONIZING, FELLING, PLANTING, RECLAIMING, GASIFYING, SIFTING,
                    VENTING, DRILLING, CRACKING, REFORMING, COKING, BLENDING, FLARING, HYDROTREATING,
                    RECOVERING_SULFUR, STEAM_REFORMING, STEAM_CRACKING, ENRICHING, CRITICAL, EXCHANGING,
                    COMPACTING, VITRIFYING, REPROCESSING ->
                    net.torrorel.arcforge.api.machine.status.MachineStatus.RUNNING;
            case DISABLED, STOPPED, NO_SIGNAL, SWITCHED_OFF ->
                    net.torrorel.arcforge.api.machine.status.MachineStatus.DISABLED;
            // Missing heat and being too cold are reported the same way as missing power, so API
            // callers cannot tell these apart.
            case NO_POWER, NO_HEAT, TOO_COLD ->
                    net.torrorel.arcforge.api.machine.status.MachineStatus.NO_POWER;
            // Every missing-ingredient reason, whether fluid, item, tool or consumable, collapses
            // to NO_INPUT.
            case NO_FUEL, NO_LAVA, NO_FLUID, NO_DIE, NO_SOURCE, NO_WATER, NO_STEAM, NO_FEED, MISSING_FLUID,
                    MISSING_ITEMS, OUT_OF_REPLACE, NO_AIR, NO_NUTRIENTS, NO_ADDITIVE, NO_SAPLINGS, NO_CATALYST,
                    NO_MESH, NO_OIL, NO_PIPE, NO_HYDROGEN, NO_OXYGEN, NO_DRUM, NO_GLASS, NO_ACID, NO_SOLVENT ->
                    net.torrorel.arcforge.api.machine.status.MachineStatus.NO_INPUT;
            // ASSAY_MISMATCH is grouped with full outputs, so API callers see it as output blocked
            // rather than as a fault.
            case FULL, OUTPUT_FULL, TANK_FULL, STEAM_FULL, FRONT_BLOCKED, ASSAY_MISMATCH ->
                    net.torrorel.arcforge.api.machine.status.MachineStatus.OUTPUT_BLOCKED;
            case NOT_FORMED ->
                    net.torrorel.arcforge.api.machine.status.MachineStatus.NOT_FORMED;
            // Conditions the machine cannot resolve on its own are faults here, including
            // WAITING_CHUNK and NO_SKY.
            case TOO_HOT, CANNOT_BREAK, CANT_GROW, NO_SKY, FLAMEOUT, INTAKE_SHUT, WAITING_CHUNK,
                    TOO_SHORT, FEED_TOO_RICH, SCRAMMED, CORE_DAMAGED, WRONG_MODE, ROD_TOO_HOT, DESTROYED ->
                    net.torrorel.arcforge.api.machine.status.MachineStatus.FAULT;
            // States where the machine is not producing but nothing is wrong land here, such as
            // HEATING, THROTTLED and FINISHED.
            case IDLE, HEATING, COASTING, NIGHT, STOWED, NO_PATTERN, NOTHING_TO_BREAK, NOTHING_TO_PLACE,
                    WAITING_PULSE, FINISHED, NO_SOIL, NO_CROPS, NO_LIGHT, GROWING_TREES, THROTTLED,
                    SUBCRITICAL ->
                    net.torrorel.arcforge.api.machine.status.MachineStatus.IDLE;
        };
    }
}

package net.torrorel.arcforge.nuclear.safety;

import java.util.ArrayList;
import java.util.List;

/**
 * Plant conditions a control room needs to hear about, packed into a flags int by {@link #bit()}.
 */
public enum ReactorAlarm {
    /**
     * Cladding temperature high.
     */
    CLADDING_HOT("cladding_hot", true),
    /**
     * Cladding failed.
     */
    CLADDING_FAILED("cladding_failed", true),
    /**
     * Fuel temperature high.
     */
    FUEL_HOT("fuel_hot", true),
    /**
     * Fuel melted.
     */
    CORE_MELT("core_melt", true),
    HIGH_PRESSURE("high_pressure", true),
    OVERPRESSURE("overpressure", true),
    POWER_RISE("power_rise", true),
    EXCURSION("excursion", true),
    LOW_COOLANT("low_coolant", true),
    /**
     * COOLANT_ACTIVITY, AIR_ACTIVITY and NO_CONTAINMENT set flags but stay out of klaxonMask.
     */
    COOLANT_ACTIVITY("coolant_activity", false),
    /**
     * Hydrogen build-up.
     */
    HYDROGEN("hydrogen", true),
    AIR_ACTIVITY("air_activity", false),
    NO_CONTAINMENT("no_containment", false),
    SALT_DRAINED("salt_drained", true),
    RUPTURED("ruptured", true);

    private final String key;
    private final boolean klaxon;

    ReactorAlarm(final String key, final boolean klaxon) {
        this.key = key;
        this.klaxon = klaxon;
    }

    public String key() {
        return this.key;
    }

    /**
     * Whether this condition sounds the klaxon.
     */
    public boolean klaxon() {
        return this.klaxon;
    }

    /**
     * The alarm's flag bit, keyed by ordinal — stored flags depend on the enum order, so append new alarms at the end.
     */
    public int bit() {
        // Flags are an int, so at most 32 alarms fit. In Java 1 << 32 wraps to 1, so a 33rd alarm
        // would share the first alarm's bit. CORE_MELT, ordinal 3, is 8.
        return 1 << this.ordinal();
    }

    public boolean in(final int flags) {
        return (flags & this.bit()) != 0;
    }

    public static List<ReactorAlarm> of(final int flags) {
        // Alarms come back in declaration order. Set bits with no alarm are ignored.
        final List<ReactorAlarm> list = new ArrayList<>();
        for (final ReactorAlarm alarm : ReactorAlarm.values())
            if (alarm.in(flags))
                list.add(alarm);
        return list;
    }

    /**
     * The bits of every alarm that sounds the klaxon.
     */
    public static int klaxonMask() {
        // Rebuilt on every call from the klaxon flags.
        int mask = 0;
        for (final ReactorAlarm alarm : ReactorAlarm.values())
            if (alarm.klaxon)
                mask |= alarm.bit();
        return mask;
    }
}

package net.torrorel.arcforge.multiblock;

/**
 * The kinds of oilfield structure.
 */
public enum PlantKind {
    /**
     * Only CRACKING_UNIT and STEAM_CRACKER get their own box sizes; the others share the
     * generator's.
     */
    DERRICK,

    PUMPJACK,

    CRACKING_UNIT,

    DIESEL_GENERATOR,

    STEAM_CRACKER
}

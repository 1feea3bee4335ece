package net.torrorel.arcforge.api.machine.resource;

/** The part an item slot or tank plays. */
public enum SlotRole {
    INPUT, OUTPUT, CATALYST, FUEL
}

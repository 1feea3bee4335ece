/*
 * Declares an empty interface, so implementing it adds a type but no methods.
 */
package net.torrorel.arcforge.machine.interaction;

public interface WrenchableMachine {
}

package net.torrorel.arcforge.heat;

/**
 * Generic heat access for any block entity that stores heat.
 *
 * <p>Simulated calls leave all state unchanged.
 */
public interface HeatHandler {

	/** Current stored heat. */
	int getHeat();

	/** Maximum heat this handler can hold. */
	int getMaxHeat();

	/** Current temperature. */
	int getTemperature();

	/**
	 * Adds heat.
	 *
	 * @return heat actually accepted
	 */
	int receiveHeat(int amount, boolean simulate);

	/**
	 * Removes heat.
	 *
	 * @return heat actually extracted
	 */
	int extractHeat(int amount, boolean simulate);
}

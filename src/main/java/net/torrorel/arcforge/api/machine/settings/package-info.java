/**
 * Makes every type use in this package non-null unless annotated nullable.
 */
@NullMarked
package net.torrorel.arcforge.api.machine.settings;

import org.jspecify.annotations.NullMarked;

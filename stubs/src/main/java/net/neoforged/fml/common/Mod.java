// Stand-in for FML's Mod annotation: marks the mod's entry class.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

/** Marks the class the loader constructs for the mod with the given id. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id. */
    String value();

    /** The sides on which the class is loaded. */
    Dist[] dist() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}

// Stand-in for FML's EventBusSubscriber: a class whose static @SubscribeEvent methods the loader registers.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

/**
 * The loader registers this class's static {@code @SubscribeEvent} methods: mod-bus events on the
 * mod bus, the others on {@code NeoForge.EVENT_BUS}, and only on the listed sides.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** The sides on which to register. */
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    /** The mod whose bus receives the mod-bus events; empty means the only mod. */
    String modid() default "";
}

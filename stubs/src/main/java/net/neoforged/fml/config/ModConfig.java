// Stand-in for FML's ModConfig: one config a mod registered (its type and spec).
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** A config spec registered by a mod. */
public record ModConfig(ModConfig.Type type, ModConfigSpec spec) {
    /** When and where a config applies. */
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }
}

// Stand-in for NeoForge's FluidType: the shared settings and name of a fluid.
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jspecify.annotations.Nullable;

/** The name and settings shared by a fluid's source and flowing forms; density below 0 is a gas. */
public class FluidType {
    private final @Nullable String descriptionId;
    private final int density;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.density = properties.density;
    }

    /** The given translation key, else {@code fluid_type.<ns>.<path>} from the registry id. */
    public String getDescriptionId() {
        if (descriptionId != null) return descriptionId;
        Identifier id = NeoForgeRegistries.FLUID_TYPES.getKey(this);
        return id == null ? "fluid_type.unregistered" : "fluid_type." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public boolean isLighterThanAir() {
        return density <= 0;
    }

    /** Settings of a fluid type, built fluently. */
    public static final class Properties {
        private @Nullable String descriptionId;
        private int density = 1000;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }
    }
}

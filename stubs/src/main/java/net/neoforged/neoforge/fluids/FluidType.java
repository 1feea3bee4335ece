// Stand-in for NeoForge's FluidType: the shared settings and name of a fluid.
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jspecify.annotations.Nullable;

/**
 * The settings of a fluid shared by its source and flowing forms: description, density,
 * temperature, viscosity and light. A negative density means lighter than air (a gas).
 */
public class FluidType {
    private final @Nullable String descriptionId;
    private final int lightLevel;
    private final int density;
    private final int temperature;
    private final int viscosity;
    private final boolean canSwim;
    private final boolean canDrown;
    private final boolean canExtinguish;
    private final boolean canConvertToSource;
    private @Nullable String derivedDescriptionId;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.lightLevel = properties.lightLevel;
        this.density = properties.density;
        this.temperature = properties.temperature;
        this.viscosity = properties.viscosity;
        this.canSwim = properties.canSwim;
        this.canDrown = properties.canDrown;
        this.canExtinguish = properties.canExtinguish;
        this.canConvertToSource = properties.canConvertToSource;
    }

    /** The translation key: the one given, else {@code fluid_type.<ns>.<path>} from the registry id. */
    public String getDescriptionId() {
        if (descriptionId != null) return descriptionId;
        if (derivedDescriptionId == null) {
            Identifier id = NeoForgeRegistries.FLUID_TYPES.getKey(this);
            if (id == null) return "fluid_type.unregistered";
            derivedDescriptionId = "fluid_type." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return derivedDescriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public int getDensity() {
        return density;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getViscosity() {
        return viscosity;
    }

    /** Whether the fluid rises rather than sinks (negative density). */
    public boolean isLighterThanAir() {
        return density <= 0;
    }

    public boolean canSwim() {
        return canSwim;
    }

    public boolean canDrown() {
        return canDrown;
    }

    public boolean canExtinguish() {
        return canExtinguish;
    }

    public boolean canConvertToSource() {
        return canConvertToSource;
    }

    @Override
    public String toString() {
        return "FluidType{" + getDescriptionId() + "}";
    }

    /** Settings of a fluid type, built fluently. Defaults are those of water. */
    public static final class Properties {
        private @Nullable String descriptionId;
        private int lightLevel;
        private int density = 1000;
        private int temperature = 300;
        private int viscosity = 1000;
        private boolean canSwim = true;
        private boolean canDrown = true;
        private boolean canExtinguish;
        private boolean canConvertToSource;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public Properties lightLevel(int lightLevel) {
            this.lightLevel = lightLevel;
            return this;
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }

        public Properties temperature(int temperature) {
            this.temperature = temperature;
            return this;
        }

        public Properties viscosity(int viscosity) {
            this.viscosity = viscosity;
            return this;
        }

        public Properties canSwim(boolean canSwim) {
            this.canSwim = canSwim;
            return this;
        }

        public Properties canDrown(boolean canDrown) {
            this.canDrown = canDrown;
            return this;
        }

        public Properties canExtinguish(boolean canExtinguish) {
            this.canExtinguish = canExtinguish;
            return this;
        }

        public Properties canConvertToSource(boolean canConvertToSource) {
            this.canConvertToSource = canConvertToSource;
            return this;
        }
    }
}

package net.torrorel.arcforge.nuclear;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.item.nuclear.FuelRodItem;
import net.torrorel.arcforge.nuclear.reactor.ReactorSim;
import net.torrorel.arcforge.registry.ModDataComponents;

/**
 * The state of a fuel rod, stored as the {@link ModDataComponents#FUEL_ROD} data component:
 * fuel type, assay (parts per 100,000), burnup, plutonium, accumulated fission products,
 * discharge heat and when it was discharged, whether damaged, and starting plutonium.
 */
public record FuelRod(FuelType type, int enrichment, float burnup, float plutonium, float fissionProducts,
        float dischargeHeat, long discharged, boolean damaged, float startPlutonium) {

    /** The fuel species currently supported. */
    public enum FuelType implements StringRepresentable {
        /**
         * These names are what the codec writes to saved data, so renaming one breaks loading of
         * existing rods.
         */
        UOX("uox"), MOX("mox"), THORIUM("thorium"), U233("u233");

        private final String name;
        FuelType(String name) { this.name = name; }
        @Override public String getSerializedName() { return name; }

        public static final Codec<FuelType> CODEC = StringRepresentable.fromEnum(FuelType::values);
    }

    /**
     * Enrichment is required and must be 1..20,000, matching Enrichment.MAX_PCM. Values out of any
     * range fail to decode. Absent optional fields take the defaults shown.
     */
    public static final Codec<FuelRod> CODEC = RecordCodecBuilder.create(i -> i.group(
            FuelType.CODEC.optionalFieldOf("type", FuelType.UOX).forGetter(FuelRod::type),
            Codec.intRange(1, Enrichment.MAX_PCM).fieldOf("enrichment").forGetter(FuelRod::enrichment),
            Codec.floatRange(0f, 1f).optionalFieldOf("burnup", 0f).forGetter(FuelRod::burnup),
            Codec.floatRange(0f, 1f).optionalFieldOf("plutonium", 0f).forGetter(FuelRod::plutonium),
            Codec.floatRange(0f, 1f).optionalFieldOf("fission_products", 0f).forGetter(FuelRod::fissionProducts),
            Codec.floatRange(0f, Float.MAX_VALUE).optionalFieldOf("discharge_heat", 0f).forGetter(FuelRod::dischargeHeat),
            Codec.LONG.optionalFieldOf("discharged", 0L).forGetter(FuelRod::discharged),
            Codec.BOOL.optionalFieldOf("damaged", false).forGetter(FuelRod::damaged),
            Codec.floatRange(0f, 1f).optionalFieldOf("start_plutonium", 0f).forGetter(FuelRod::startPlutonium)
    ).apply(i, FuelRod::new));

    /**
     * The network codec reuses the data codec, so the same ranges apply to synced rods.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FuelRod> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /** A fresh UOX rod at the given assay, in parts per 100,000. */
    public static FuelRod fresh(int pcm) {
        return fresh(FuelType.UOX, pcm, 0f);
    }

    /** A fresh rod of this type, with a starting plutonium fraction clamped to 0..0.2. */
    public static FuelRod fresh(FuelType type, int pcm, float plutonium) {
        float pu = Math.max(0, Math.min(0.20f, plutonium));
        // The clamped plutonium is both the current and the starting amount.
        return new FuelRod(type, Math.max(1, Math.min(Enrichment.MAX_PCM, pcm)), 0f, pu, 0f, 0f, 0L, false, pu);
    }

    /** This rod, marked damaged. */
    public FuelRod damage() {
        return new FuelRod(type, enrichment, burnup, plutonium, fissionProducts, dischargeHeat,
                discharged, true, startPlutonium);
    }

    /**
     * This rod burnt to the given burnup: fission products follow the burnup, plutonium moves away
     * from its starting amount (thorium rods breed their own), and the discharge heat is cleared.
     */
    public FuelRod burnt(float to) {
        float fp = Math.min(1f, to);
        // For example, a rod starting at 0.07 plutonium burnt to 1 ends at 0.07 × 0.6 + 0.004 =
        // 0.046. A thorium rod at 0.5 burnup holds 0.01.
        float pu = (type == FuelType.THORIUM) ? 0.02f * fp : startPlutonium * (1f - 0.4f * fp) + 0.004f * fp;
        // Discharge heat and discharge time are both reset to 0.
        return new FuelRod(type, enrichment, fp, pu, fp,
                0f, 0L, damaged, startPlutonium);
    }

    /** The assay left in the rod after burnup; thorium rods lose none. */
    public int remainingUranium() {
        double used = (type == FuelType.THORIUM) ? 0 : 0.45 * burnup;
        // For example, 711 pcm at burnup 1 keeps 711 × 0.55 = 391.05, which rounds to 391.
        return (int) Math.round(enrichment * (1 - used));
    }

    /** Whether this rod is a thorium blanket element. */
    public boolean isThoriumBlanket() {
        return type == FuelType.THORIUM;
    }

    /**
     * The rod a stack carries: its component if set, else a fresh rod of the item's fuel type.
     */
    public static FuelRod of(ItemStack stack) {
        FuelRod rod = stack.get(ModDataComponents.FUEL_ROD.get());
        if (rod != null) return rod;
        // A stack that isn't a FuelRodItem is treated as UOX.
        FuelType type = stack.getItem() instanceof FuelRodItem item ? item.type() : FuelType.UOX;
        return switch (type) {
            case UOX -> fresh(Enrichment.NATURAL_PCM);
            case MOX -> fresh(FuelType.MOX, 250, 0.07f);
            // Thorium takes 1, the lowest assay the codec accepts; the simulation sees 0 for
            // thorium anyway.
            case THORIUM -> fresh(FuelType.THORIUM, 1, 0f);
            case U233 -> fresh(FuelType.U233, 3000, 0f);
        };
    }

    public boolean isSpent() {
        return burnup >= 1f;
    }

    /** A rod with no burnup and no discharge heat. */
    public boolean isFresh() {
        return burnup <= 0f && dischargeHeat <= 0f;
    }

    /** The fissile fraction of this rod, the enrichment the simulation models. */
    public double enrichmentFraction() {
        return enrichment / 100_000.0;
    }

    /** The simulation's view of this rod. */
    public ReactorSim.Rod toSim() {
        ReactorSim.Rod rod = new ReactorSim.Rod(
                (type == FuelType.THORIUM) ? 0 : enrichmentFraction());
        rod.burnup = burnup;
        rod.plutonium = plutonium;
        rod.plutonium0 = startPlutonium;
        rod.fissionProducts = fissionProducts;
        rod.thorium = (type == FuelType.THORIUM || type == FuelType.U233);
        return rod;
    }

    /** This rod after the simulation has burnt it, with its discharge heat as of {@code now}. */
    public static FuelRod fromSim(FuelRod was, ReactorSim.Rod rod,
            double decayHeat, long now, boolean damaged) {
        // Fractions are capped at 1 and heat at a minimum of 0 to stay within the codec ranges.
        // Damage sticks once set.
        return new FuelRod(was.type(), was.enrichment(), (float) Math.min(1, rod.burnup),
                (float) Math.min(1, rod.plutonium), (float) Math.min(1, rod.fissionProducts),
                (float) Math.max(0, decayHeat), now, was.damaged() || damaged, was.startPlutonium());
    }

    /** This rod with its discharge heat set to {@code heat} as of {@code now}. */
    public FuelRod withHeat(double heat, long now) {
        return new FuelRod(type, enrichment, burnup, plutonium, fissionProducts,
                (float) Math.max(0, heat), now, damaged, startPlutonium);
    }

    /**
     * The decay heat this rod carries at {@code now}: 60% of the discharge heat fades on the
     * configured cooling time, the other 40% ten times slower.
     */
    public double decayHeat(long now) {
        if (dischargeHeat <= 0f) return 0;
        // A time before the discharge counts as zero elapsed.
        double t = Math.max(0, now - discharged);
        double tau = ArcforgeConfig.REACTOR_SPENT_FUEL_COOLING.getAsDouble();
        // At t = 0 this is the full discharge heat. At t = tau it is 0.6e^-1 + 0.4e^-0.1 ≈ 0.583
        // of it.
        return dischargeHeat * (0.6 * Math.exp(-t / tau) + 0.4 * Math.exp(-t / (tau * 10)));
    }

    /** Whether this rod's decay heat at {@code now} exceeds the configured hot-rod threshold. */
    public boolean isHot(long now) {
        return decayHeat(now) > ArcforgeConfig.REACTOR_HOT_ROD_HEAT.getAsDouble();
    }

    /** The dose rate of this rod: the fresh-fuel part scales with the assay's activity, the spent part
     * with the square root of the fission products, and the spent part doubles when damaged. */
    public double doseRate() {
        double fresh = ArcforgeConfig.REACTOR_FRESH_ROD_DOSE.getAsDouble() * Enrichment.activityFactor(enrichment);
        double spent = ArcforgeConfig.REACTOR_SPENT_ROD_DOSE.getAsDouble() * Math.sqrt(Math.max(0, fissionProducts));
        // Damage doubles only the spent part; the fresh part is unchanged.
        return damaged ? spent * 2 + fresh : fresh + spent;
    }

    /** The burnup as a percentage string, e.g. "3.6%". */
    public String burnupText() {
        // For example, burnup 0.036 gives "3.6%".
        return String.format(Locale.ROOT, "%.1f%%", burnup * 100.0);
    }
}

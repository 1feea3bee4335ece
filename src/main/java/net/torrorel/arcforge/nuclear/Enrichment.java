package net.torrorel.arcforge.nuclear;

import java.util.Locale;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.registry.ModFluids;

import org.jspecify.annotations.Nullable;

/**
 * The U-235 assay that uranium fluids, fuel salt and items carry as the
 * {@link ModDataComponents#U235_ASSAY} data component, in parts per 100,000 (pcm).
 *
 * <p>A uranium fluid stack without the component reads as its fluid's {@link #defaultAssay default};
 * an item without it reads as {@linkplain #NATURAL_PCM natural}.
 */
public final class Enrichment {

    /** Natural uranium, 0.711%. */
    public static final int NATURAL_PCM = 711;
    /** The default tails assay, also what depleted uranium hexafluoride carries unstamped. */
    public static final int DEFAULT_TAILS_PCM = 250;
    /** 20% assay, the highest assay that is stored. */
    public static final int MAX_PCM = 20_000;
    /** The smallest target assay. */
    public static final int MIN_TARGET_PCM = 1_000;
    /** The smallest tails assay. */
    public static final int MIN_TAILS_PCM = 100;
    /** The largest tails assay. */
    public static final int MAX_TAILS_PCM = 500;

    private Enrichment() {}

    /**
     * The assay a stack of this fluid has when it carries no component: natural for uranium
     * hexafluoride, default tails for depleted uranium hexafluoride, 0 for any other fluid.
     */
    public static int defaultAssay(Fluid fluid) {
        // Only these two fluids have a nonzero default. That makes hasAssay true for them alone,
        // and not for fuel salt.
        return fluid.isSame(ModFluids.URANIUM_HEXAFLUORIDE.get()) ? NATURAL_PCM
                : fluid.isSame(ModFluids.DEPLETED_URANIUM_HEXAFLUORIDE.get()) ? DEFAULT_TAILS_PCM : 0;
    }

    /** Whether this fluid can carry an enrichment level at all. */
    public static boolean hasAssay(Fluid fluid) {
        return defaultAssay(fluid) > 0;
    }

    /**
     * The assay the stack carries: its component if set, else what the fluid defaults to;
     * 0 for an empty stack or a fluid without an assay.
     */
    public static int assay(FluidStack stack) {
        // A fluid without an assay reads 0, even if it somehow carries a stamp.
        if (stack.isEmpty() || !hasAssay(stack.getFluid())) return 0;
        Integer set = stack.get(ModDataComponents.U235_ASSAY.get());
        return set != null ? set : defaultAssay(stack.getFluid());
    }

    /** The assay a fluid resource carries; an empty resource carries none. */
    public static int assay(FluidResource resource) {
        // The amount of 1 is arbitrary; only the fluid and its components are read.
        return resource.isEmpty() ? 0 : assay(resource.toStack(1));
    }

    /**
     * A copy of a fluid stack at an assay: {@code pcm} clamped to 1..{@link #MAX_PCM} and stamped,
     * or left unstamped when the clamped value is the fluid's own default.
     */
    public static FluidStack withAssay(FluidStack stack, int pcm) {
        FluidStack copy = stack.copy();
        // For example, 0 becomes 1 and 25,000 becomes 20,000. Dropping the stamp at the default
        // keeps a default stack's components equal to an unstamped stack's.
        int held = Math.max(1, Math.min(MAX_PCM, pcm));
        if (held == defaultAssay(copy.getFluid())) copy.remove(ModDataComponents.U235_ASSAY.get());
        else copy.set(ModDataComponents.U235_ASSAY.get(), held);
        return copy;
    }

    /** The fluid resource of this fluid at this assay. */
    public static FluidResource withAssay(Fluid fluid, int pcm) {
        return FluidResource.of(withAssay(new FluidStack(fluid, 1), pcm));
    }

    /** The assay an item stores: its stamp if it has one, else natural. */
    public static int assay(ItemStack stack) {
        // Unlike a fluid stack, an unstamped item always reads natural, whatever it is.
        return stack.getOrDefault(ModDataComponents.U235_ASSAY.get(), NATURAL_PCM);
    }

    /** Copies the clamped assay stamp of one item onto another, if the first has one and the second isn't empty. */
    public static ItemStack carry(ItemStack from, ItemStack to) {
        Integer assay = from.get(ModDataComponents.U235_ASSAY.get());
        // Without a stamp on the source, the target keeps whatever stamp it already had.
        if (assay != null && !to.isEmpty()) to.set(ModDataComponents.U235_ASSAY.get(), Math.max(1, Math.min(MAX_PCM, assay)));
        return to;
    }

    /** Stamps an item with a uranium fluid's assay, leaving it unstamped when that assay is natural. */
    public static ItemStack carry(FluidResource from, ItemStack to) {
        if (!from.isEmpty() && hasAssay(from.getFluid()) && !to.isEmpty()) {
            int assay = assay(from);
            // Natural is left unstamped because an unstamped item already reads natural. Unstamped
            // depleted hexafluoride still stamps its 250.
            if (assay != NATURAL_PCM) to.set(ModDataComponents.U235_ASSAY.get(), Math.max(1, Math.min(MAX_PCM, assay)));
        }
        return to;
    }

    /**
     * Stamps a fluid with an item's assay: fuel salt is always stamped (natural when the item carries
     * none), a uranium fluid takes the item's stamp if it has one, anything else is returned as is.
     */
    public static FluidStack carry(ItemStack from, FluidStack to) {
        if (to.isEmpty()) return to;
        // Read only from a non-empty item. Null means no stamp.
        Integer assay = from.isEmpty() ? null : from.get(ModDataComponents.U235_ASSAY.get());
        // Fuel salt is handled here because hasAssay is false for it, so the last line would
        // return it unstamped.
        if (to.getFluid().isSame(ModFluids.FUEL_SALT.get())) {
            FluidStack copy = to.copy();
            copy.set(ModDataComponents.U235_ASSAY.get(),
                    Math.max(1, Math.min(MAX_PCM, assay != null ? assay : NATURAL_PCM)));
            return copy;
        }
        return assay != null && hasAssay(to.getFluid()) ? withAssay(to, assay) : to;
    }

    /** The assay stamp of a fluid resource, or null if it is empty or carries none. */
    public static @Nullable Integer saltAssay(FluidResource resource) {
        // The raw stamp, neither clamped nor defaulted; null means unstamped.
        return resource.isEmpty() ? null : resource.toStack(1).get(ModDataComponents.U235_ASSAY.get());
    }

    /**
     * An assay as a percentage string without trailing zeros, e.g. "0.711%".
     * @param pcm assay in parts per 100,000.
     */
    public static String percent(int pcm) {
        // For example, 711 gives "0.711" and 250 gives "0.25". 20,000 gives "20.000", becomes
        // "20." and then "20"; the decimal point stops the regex eating the integer's zeros.
        String text = String.format(Locale.ROOT, "%.3f", pcm / 1000.0).replaceAll("0+$", "");
        return (text.endsWith(".") ? text.substring(0, text.length() - 1) : text) + '%';
    }

    /** The separative value function V(x) = (2x - 1) ln(x / (1 - x)) of an assay fraction x. */
    public static double value(double x) {
        // Finite only for 0 < x < 1; it is 0 at x = 0.5.
        return (2 * x - 1) * Math.log(x / (1 - x));
    }

    /**
     * The feed needed per unit of product, (x_p - x_t) / (x_f - x_t); infinite unless
     * tails &lt; feed &lt; product.
     */
    public static double feedPerProduct(int productPcm, int feedPcm, int tailsPcm) {
        // For example, product 5,000, feed 711 and tails 250 give 4,750 / 461 ≈ 10.3 feed per
        // product.
        if (tailsPcm >= feedPcm || feedPcm >= productPcm) return Double.POSITIVE_INFINITY;
        return (double) (productPcm - tailsPcm) / (feedPcm - tailsPcm);
    }

    /**
     * The separative work per unit of product: V(x_p) + (F - 1) V(x_t) - F V(x_f), with F the
     * {@linkplain #feedPerProduct feed per product} and each x the assay divided by 100,000;
     * infinite when the feed is.
     */
    public static double swuPerProduct(int productPcm, int feedPcm, int tailsPcm) {
        double feed = feedPerProduct(productPcm, feedPcm, tailsPcm);
        if (Double.isInfinite(feed)) return feed;
        // Converts pcm to fractions, e.g. 711 becomes 0.00711.
        double xp = productPcm / 100_000.0, xf = feedPcm / 100_000.0, xt = tailsPcm / 100_000.0;
        return value(xp) + (feed - 1) * value(xt) - feed * value(xf);
    }

    /**
     * The activity relative to natural-assay uranium: (pcm / 711) raised to 3/4, or 1 for a
     * non-positive assay.
     */
    public static double activityFactor(int pcm) {
        // For example, 711 gives 1.0, and 2,844 (four times natural) gives 4^0.75 ≈ 2.83.
        return pcm <= 0 ? 1.0 : Math.pow(pcm / (double) NATURAL_PCM, 0.75);
    }
}

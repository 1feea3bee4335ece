/*
 * Builds Jade tooltip lines on the server for pressurized cylinders and centrifuge cascades, and
 * streams them to the client as a list of components. streamData checks for a cylinder first, then
 * for a cascade controller, taken either directly from the block or looked up from a structure
 * member. Returning null means no data is sent for that block. The nested Client decodes the list
 * and adds each line to the tooltip, and it uses the same UID so the two sides pair up.
 */
package net.torrorel.arcforge.compat.jade;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.fluids.FluidStack;
import net.torrorel.arcforge.blockentity.multiblock.CentrifugeCascadeBlockEntity;
import net.torrorel.arcforge.blockentity.storage.PressurizedCylinderBlockEntity;
import net.torrorel.arcforge.multiblock.CentrifugeCascadeStructure;
import net.torrorel.arcforge.nuclear.Enrichment;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;

import org.jspecify.annotations.Nullable;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.StreamServerDataProvider;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade rows for the enrichment apparatus.
 *
 * <p>
 * The lines are built on the server and streamed to the client: a pressurized cylinder shows
 * its gas's assay and whether it is lined; a centrifuge cascade shows its work, its assays,
 * its filled tanks and its status.
 * </p>
 */
public enum NuclearProvider implements StreamServerDataProvider<BlockAccessor, List<Component>> {
	INSTANCE;

	public static final Identifier UID = Identifier.fromNamespaceAndPath("arcforge", "nuclear");

	/**
	 * The codec encodes the list by serializing each component in turn with the standard component
	 * codec.
	 */
	private static final StreamCodec<RegistryFriendlyByteBuf, List<Component>> CODEC =
			ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list());

	@Override
	public @Nullable List<Component> streamData(final BlockAccessor accessor) {
		// A cylinder returns here even when its result is null, so it never falls through to the
		// cascade lookup.
		if (accessor.getBlockEntity() instanceof PressurizedCylinderBlockEntity cylinder) {
			return cylinder(cylinder);
		}

		CentrifugeCascadeBlockEntity cascade;
		if (accessor.getBlockEntity() instanceof CentrifugeCascadeBlockEntity own) {
			cascade = own;
		} else {
			// Any other block looks up the controller of the structure it belongs to.
			cascade = CentrifugeCascadeStructure.findController(accessor.getLevel(), accessor.getPosition());
		}
		// Null means the block is neither a cascade nor part of one, so no tooltip data is sent.
		if (cascade == null) {
			return null;
		}

		final List<Component> lines = new ArrayList<>();
		if (!cascade.isFormed()) {
			// An unformed cascade only reports its status.
			lines.add(cascade.getStatus().getDescription());
			return lines;
		}

		// The work line shows the centrifuge count, then the last SWU value and the SWU per tick,
		// each to two decimal places.
		lines.add(Component.translatable("jade.arcforge.centrifuge_cascade.work",
				cascade.getCentrifuges(),
				String.format(Locale.ROOT, "%.2f", cascade.getLastSwu()),
				String.format(Locale.ROOT, "%.2f", cascade.swuPerTick())));
		lines.add(Component.translatable("jade.arcforge.centrifuge_cascade.assays",
				Enrichment.percent(cascade.getTarget()), Enrichment.percent(cascade.getTailsAssay()))
				.withStyle(ChatFormatting.GREEN));
		// Tanks are listed in a fixed order of feed, product and tails, and empty tanks add no
		// line.
		tank(lines, "feed", cascade.getFeed());
		tank(lines, "product", cascade.getProduct());
		tank(lines, "tails", cascade.getTails());
		// The status always comes last, after the tank lines.
		lines.add(cascade.getStatus().getDescription());
		return lines;
	}

	private static void tank(final List<Component> lines, final String key, final FilteredFluidTank tank) {
		if (tank.getAmount() <= 0) {
			return;
		}
		// The translation key is built from the tank name, for example
		// "jade.arcforge.centrifuge_cascade.feed". The "%,d" format groups digits, so 12000 shows
		// as "12,000", and the assay is read from the tank's resource at index 0.
		lines.add(Component.translatable("jade.arcforge.centrifuge_cascade." + key,
				String.format(Locale.ROOT, "%,d", tank.getAmount()),
				Enrichment.percent(Enrichment.assay(tank.getResource(0)))).withStyle(ChatFormatting.GRAY));
	}

	private static @Nullable List<Component> cylinder(final PressurizedCylinderBlockEntity cylinder) {
		final List<Component> lines = new ArrayList<>();
		final FluidStack gas = cylinder.getGas();
		final int assay = Enrichment.assay(gas);
		if (assay > 0) { // Only shown for gas with a nonzero assay.
			lines.add(Component.translatable("jade.arcforge.u235_assay", Enrichment.percent(assay))
					.withStyle(ChatFormatting.GREEN));
		}
		if (cylinder.isLined()) {
			lines.add(Component.translatable("tooltip.arcforge.pressurized_cylinder.lined")
					.withStyle(ChatFormatting.DARK_AQUA));
		}
		// An empty list becomes null, so a plain unlined cylinder with no assay sends no data at
		// all.
		return lines.isEmpty() ? null : lines;
	}

	@Override
	public StreamCodec<RegistryFriendlyByteBuf, List<Component>> streamCodec() {
		return CODEC;
	}

	@Override
	public Identifier getUid() {
		return UID;
	}

	public enum Client implements IBlockComponentProvider {
		INSTANCE;

		@Override
		public void appendTooltip(final ITooltip tooltip, final BlockAccessor accessor,
				final IPluginConfig config) {
			// decodeFromData is empty when the server sent nothing, and in that case the tooltip
			// is left unchanged.
			NuclearProvider.INSTANCE.decodeFromData(accessor)
					.ifPresent(lines -> lines.forEach(tooltip::add));
		}

		@Override
		public Identifier getUid() {
			return UID;
		}
	}
}

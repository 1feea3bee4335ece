package net.torrorel.arcforge.compat.jade;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.torrorel.arcforge.blockentity.logistics.WiredMachineLinkBlockEntity;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.machine.link.LinkableMachine;
import net.torrorel.arcforge.machine.link.MachineLink;
import net.torrorel.arcforge.machine.link.MachineLinks;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.Multiblocks;

import org.jspecify.annotations.Nullable;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.StreamServerDataProvider;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade providers for the machine link system.
 *
 * <p>
 * A wired machine link shows which machine it drives, at what side and distance, and the face
 * modes it has set; a machine, or a formed multiblock, shows the side its link is bound to and
 * the linked terminal's distance, which the server resolves and streams to the client.
 * </p>
 */
public final class MachineLinkProviders {
	private MachineLinkProviders() {
	}

	private static Identifier uid(String name) {
		return Identifier.fromNamespaceAndPath("arcforge", name);
	}

	/**
	 * Shows a wired machine link's state.
	 */
	public enum Link implements IBlockComponentProvider {
		INSTANCE;

		@Override
		public void appendTooltip(final ITooltip tooltip, final BlockAccessor accessor, final IPluginConfig config) {
			// Other block entities get no rows from this provider.
			if (!(accessor.getBlockEntity() instanceof WiredMachineLinkBlockEntity link)) {
				return;
			}

			if (link.isLinked()) {
				tooltip.add(Component.translatable("jade.arcforge.wired_machine_link.linked", link.getMachineName())
						.withStyle(ChatFormatting.LIGHT_PURPLE));

				RelativeSide side = link.getMachineSide();
				// A linked terminal can still have no side. In that case the cable line is left
				// out.
				if (side != null) {
					tooltip.add(
							Component.translatable("gui.arcforge.wired_machine_link.cable", side.getDescription(), link.getDistance())
									.withStyle(ChatFormatting.GRAY));
				}
			} else {
				tooltip.add(Component.translatable("gui.arcforge.wired_machine_link.not_linked")
						.withStyle(ChatFormatting.RED));
				tooltip.add(link.getStatus().description().copy().withStyle(ChatFormatting.GRAY));
			}

			// Set face modes are listed whether or not the link is active.
			for (final Map.Entry<RelativeSide, SideMode> face : link.setFaces()) {
				tooltip.add(Component.translatable("jade.arcforge.wired_machine_link.face", face.getKey().getDescription(),
						face.getValue().getDescription()));
			}
		}

		@Override
		public Identifier getUid() {
			return uid("wired_machine_link");
		}
	}

	/**
	 * The server-side half of the machine's tooltip: resolves the link into what the client
	 * can show - which face of the machine is linked, and how far its terminal is.
	 */
	public enum Port implements StreamServerDataProvider<BlockAccessor, Port.Data> {
		INSTANCE;

		/**
		 * @param side the {@link RelativeSide} ordinal of the linked face, relative to the machine's facing.
		 * @param distance the linked terminal's cable distance, or 0 when no terminal is found.
		 */
		public record Data(int side, int distance) {
			public static final StreamCodec<RegistryFriendlyByteBuf, Data> STREAM_CODEC = StreamCodec.composite(
					ByteBufCodecs.VAR_INT, Data::side, ByteBufCodecs.VAR_INT, Data::distance, Data::new);
		}

		@Nullable
		@Override
		public Data streamData(final BlockAccessor accessor) {
			final Level level = accessor.getLevel();
			final BlockPos pos = accessor.getPosition();

			LinkableMachine machine = null;
			// A plain machine counts as itself. Controllers are excluded here so they must pass
			// the formed check below.
			if (accessor.getBlockEntity() instanceof MachineBlockEntity own
					&& !(own instanceof MultiblockController)) {
				machine = own;
			} else {
				// Looks up by position first, so a part block of a structure resolves to its
				// controller. It falls back to the block entity when that is itself a controller.
				MultiblockController controller = Multiblocks.controllerAt(level, pos);
				if (controller == null && accessor.getBlockEntity() instanceof MultiblockController own) {
					controller = own;
				}
				if (controller instanceof LinkableMachine structure && controller.isFormed()) {
					// Only a formed structure counts as the machine.
					machine = structure;
				}
			}

			final MachineLink link = machine != null ? machine.getMachineLink() : null;
			if (machine == null || link == null) {
				// Null sends nothing, so the client shows no row.
				return null; // No data.
			}

			final Direction facing = MachineLinks.facing(machine);
			// Distance is 0 when the block at the link position is not a wired link terminal.
			final int distance = level.getBlockEntity(link.linkPos())
					instanceof WiredMachineLinkBlockEntity terminal ? terminal.getDistance() : 0;
			// The side travels as an ordinal relative to the machine's facing. The client turns it
			// back with byId, so RelativeSide's order must match on both ends.
			return new Data(RelativeSide.fromDirection(facing, link.face()).ordinal(), distance);
		}

		@Override
		public StreamCodec<RegistryFriendlyByteBuf, Data> streamCodec() {
			return Data.STREAM_CODEC;
		}

		@Override
		public Identifier getUid() {
			return uid("machine_link_port");
		}

		public enum Client implements IBlockComponentProvider {
			INSTANCE;

			@Override
			public void appendTooltip(final ITooltip tooltip, final BlockAccessor accessor, final IPluginConfig config) {
				Port.INSTANCE.decodeFromData(accessor).ifPresent(data -> tooltip
						.add(Component.translatable("jade.arcforge.machine_link_port", RelativeSide.byId(data.side()).getDescription(), data.distance())
								.withStyle(ChatFormatting.LIGHT_PURPLE)));
			}

			@Override
			public Identifier getUid() {
				// This shares its id with the server provider, which is how Jade pairs the
				// streamed data with this client row.
				return uid("machine_link_port");
			}
		}
	}
}

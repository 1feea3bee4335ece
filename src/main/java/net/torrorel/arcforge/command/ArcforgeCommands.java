/*
 * Registers an operator-only arcforge command tree when commands are registered, with a config
 * reset branch and a conduit debug branch. A reset of everything goes through preview, which lists
 * the changed settings and offers a clickable confirm, and the confirm literal then calls reset
 * with the empty path. A named path skips the preview and resets at once. The conduit debug report
 * sorts the current dimension's networks by activity and sends a summary followed by at most
 * LISTED rows. Every handler returns a count as its command result, and both kinds of list share
 * the LISTED cap.
 */
package net.torrorel.arcforge.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.torrorel.arcforge.block.conduit.ConduitBlock;
import net.torrorel.arcforge.conduit.network.ConduitNetwork;
import net.torrorel.arcforge.conduit.network.ConduitNetworkManager;
import net.torrorel.arcforge.config.ConfigReset;

/**
 * Registers the arcforge server commands.
 *
 * <p>
 * Operator-level administrative tools only.
 * </p>
 */
@EventBusSubscriber(modid = "arcforge")
public final class ArcforgeCommands {
	/**
	 * Maximum entries listed per message.
	 */
	private static final int LISTED = 10;

	private ArcforgeCommands() {
	}

	/**
	 * Registers the {@code arcforge} command tree.
	 */
	@SubscribeEvent
	static void register(final RegisterCommandsEvent event) {
		// The permission requirement sits on the root literal, so every subcommand needs admin
		// level. The path suggestions offer both section names and individual setting keys from
		// ConfigReset.
		event.getDispatcher().register(Commands.literal("arcforge")
				.requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
				.then(Commands.literal("config")
						.then(Commands.literal("reset")
								.then(Commands.literal("all")
										.executes(ArcforgeCommands::preview)
										.then(Commands.literal("confirm")
												.executes(context -> reset(context, ""))))
								.then(Commands.argument("path", StringArgumentType.string())
										.suggests((context, builder) -> SharedSuggestionProvider.suggest(
												Stream.concat(ConfigReset.sections().stream(),
														ConfigReset.settings().keySet().stream()),
												builder))
										.executes(context -> reset(context,
												StringArgumentType.getString(context, "path"))))))
				.then(Commands.literal("debug")
						.then(Commands.literal("conduits")
								.executes(ArcforgeCommands::debugConduits))));
	}

	/**
	 * {@code /arcforge debug conduits} - summarizes the conduit networks loaded in the issuing
	 * dimension, then lists the busiest ones with a clickable teleport suggestion to each one's
	 * first member.
	 */
	private static int debugConduits(final CommandContext<CommandSourceStack> context) {
		final CommandSourceStack source = context.getSource();
		final ServerLevel level = source.getLevel();

		// The manager's networks are copied into a new ArrayList so the sort below reorders only
		// this local list.
		final List<ConduitNetwork<?>> networks = new ArrayList<>(ConduitNetworkManager.get(level).getNetworks());
		// The comparator orders by insert calls and then by syncs, and the whole comparator is
		// reversed so the busiest come first. For example, networks with (calls, syncs) of (40,2),
		// (40,9) and (5,100) end up ordered (40,9), (40,2), (5,100).
		networks.sort(Comparator.comparingInt(ConduitNetwork<?>::getInsertCallsPerSecond)
				.thenComparingInt(ConduitNetwork::getSyncsPerSecond).reversed());

		// The totals cover every network, not only the rows listed below.
		final int conduits = networks.stream()
				.mapToInt(network -> network.getMembers().size()).sum();
		final int calls = networks.stream()
				.mapToInt(ConduitNetwork::getInsertCallsPerSecond).sum();
		final int syncs = networks.stream()
				.mapToInt(ConduitNetwork::getSyncsPerSecond).sum();
		// Insert calls are converted to a per-tick rate, while syncs are shown as the raw
		// per-second count. Passing false keeps the message away from other operators.
		source.sendSuccess(() -> Component.translatable("command.arcforge.debug.conduits",
				networks.size(), conduits, perTick(calls), syncs,
				level.dimension().identifier().toString()), false);

		for (final ConduitNetwork<?> network : networks.subList(0, Math.min(LISTED, networks.size()))) {
			// A network's first member serves as its location, both for the type lookup and for
			// the teleport suggestion.
			final BlockPos at = network.getMembers().getFirst();
			// If the block at that position is no longer a ConduitBlock, the type shows as "?".
			final Component type = level.getBlockState(at).getBlock() instanceof ConduitBlock conduit
					? conduit.getConduitType().getDisplayName() : Component.literal("?");
			final String coordinates = at.getX() + " " + at.getY() + " " + at.getZ();
			// Clicking suggests the teleport command rather than running it.
			final MutableComponent where = Component.literal(coordinates)
					.withStyle(style -> style.withColor(ChatFormatting.AQUA)
							.withClickEvent(new ClickEvent.SuggestCommand("/tp @s " + coordinates)));
			source.sendSuccess(() -> Component.translatable("command.arcforge.debug.conduits.network",
					type, where, network.getMembers().size(), network.getSourceCount(), network.getSinkCount(),
					perTick(network.getInsertCallsPerSecond()), network.getSyncsPerSecond()), false);
		}
		// With 13 networks, for example, 10 rows are sent and then a note that 3 more were not
		// shown.
		if (networks.size() > LISTED) {
			source.sendSuccess(() -> Component.translatable("command.arcforge.debug.conduits.more",
					networks.size() - LISTED), false);
		}
		return networks.size();
	}

	/**
	 * Formats a per-second count as a per-tick rate, one decimal place.
	 */
	private static String perTick(final int perSecond) {
		// A second is 20 ticks, so 30 per second formats as "1.5". Locale.ROOT keeps the decimal
		// separator a dot.
		return String.format(Locale.ROOT, "%.1f", perSecond / 20.0);
	}

	/**
	 * {@code /arcforge config reset all}: a preview only. It lists what would be reset and
	 * offers {@code confirm}, which does the reset.
	 */
	private static int preview(final CommandContext<CommandSourceStack> context) {
		// The empty path stands for every setting here, matching what the confirm branch passes to
		// reset.
		final List<String> changed = ConfigReset.changed("");
		final CommandSourceStack source = context.getSource();
		if (changed.isEmpty()) {
			source.sendSuccess(() -> Component.translatable("command.arcforge.config.all_default"), false);
			return 0;
		}
		final String command = "/arcforge config reset all confirm";
		// Clicking suggests the command rather than running it.
		MutableComponent confirm = Component.literal(command).withStyle(style -> style.withColor(ChatFormatting.AQUA)
				.withUnderlined(true).withClickEvent(new ClickEvent.SuggestCommand(command)));
		// The clickable confirm component is passed as a translation argument, so the message text
		// decides where it appears.
		source.sendSuccess(() -> Component.translatable("command.arcforge.config.preview",
				changed.size(), list(changed), confirm), false);
		return changed.size();
	}

	/**
	 * Restores {@code path} to its default and reports every setting that actually moved.
	 */
	private static int reset(final CommandContext<CommandSourceStack> context, final String path) {
		final CommandSourceStack source = context.getSource();
		// An unknown path is rejected before anything is reset, and the command reports failure
		// with result 0.
		if (!ConfigReset.exists(path)) {
			source.sendFailure(Component.translatable("command.arcforge.config.unknown", path));
			return 0;
		}
		final List<String> changed = ConfigReset.reset(path);
		// The empty path that confirm passes is shown to the user as "all".
		final String scope = path.isEmpty() ? "all" : path;
		if (changed.isEmpty()) {
			source.sendSuccess(() -> Component.translatable("command.arcforge.config.already_default", scope), false);
		} else {
			// Passing true lets the reset also be sent to other operators and logged.
			source.sendSuccess(() -> Component.translatable("command.arcforge.config.reset",
					changed.size(), list(changed)), true);
		}
		return changed.size();
	}

	/**
	 * Joins up to {@link #LISTED} paths, noting how many were left out.
	 */
	private static Component list(final List<String> paths) {
		// With 14 paths, for example, the first 10 are joined and the and_more message adds a
		// count of 4.
		final String shown = String.join(", ", paths.subList(0, Math.min(LISTED, paths.size())));
		return paths.size() > LISTED
				? Component.translatable("command.arcforge.config.and_more", shown, paths.size() - LISTED)
				: Component.literal(shown);
	}
}

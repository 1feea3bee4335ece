/*
 * Runs arcforge config reset commands through the server's command dispatcher from a console-like
 * source at a chosen permission level. Each test then reads back the translation keys of the
 * feedback or failure messages, and the live config value. Both tests use HEAT_PIPE_MAX_LENGTH and
 * leave it at its default when they pass, so their order does not matter.
 */
package net.torrorel.arcforge.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;
import net.torrorel.arcforge.config.ArcforgeConfig;
import org.junit.jupiter.api.Test;

/** The operator commands, typed as the console would. */
class ArcforgeCommandsTest {
    private static final MinecraftServer SERVER = StandInHost.boot(false);

    /**
     * Builds a fresh source for each call, so its feedback and failures lists hold only this
     * command's messages. Output is printed to System.out and the position is the world origin.
     */
    private static CommandSourceStack run(int permission, String command) {
        CommandSourceStack source = new CommandSourceStack(CommandSource.printing(System.out), Vec3.ZERO,
                SERVER.overworld(), permission, "Test", Component.literal("Test"), SERVER, null);
        // performPrefixedCommand takes the command with or without a leading slash, so the strings
        // below are written as typed at the console.
        SERVER.getCommands().performPrefixedCommand(source, command);
        return source;
    }

    /**
     * Casts without checking, so a message built as a literal rather than a translation fails the
     * test with a ClassCastException.
     */
    private static String key(Component message) {
        return ((TranslatableContents) message.getContents()).getKey();
    }

    @Test
    void configResetPreviewsThenResetsASection() {
        int length = ArcforgeConfig.HEAT_PIPE_MAX_LENGTH.getDefault();
        ArcforgeConfig.HEAT_PIPE_MAX_LENGTH.set(length + 5);

        // Without confirm, a reset of all only previews: the first message is the preview key and
        // the raised value (default + 5) stays in place.
        CommandSourceStack preview = run(Commands.LEVEL_ADMINS, "arcforge config reset all");
        assertEquals("command.arcforge.config.preview", key(preview.feedback().getFirst()));
        assertEquals(length + 5, ArcforgeConfig.HEAT_PIPE_MAX_LENGTH.getAsInt(), "The preview changed the value");

        // Naming a section resets it at once with no confirm, and HEAT_PIPE_MAX_LENGTH falls under
        // logistics, so it drops back to the default.
        CommandSourceStack reset = run(Commands.LEVEL_ADMINS, "arcforge config reset logistics");
        assertEquals("command.arcforge.config.reset", key(reset.feedback().getFirst()));
        assertEquals(length, ArcforgeConfig.HEAT_PIPE_MAX_LENGTH.getAsInt());

        // With every value now at its default, even a confirmed reset of all answers
        // already_default first.
        CommandSourceStack again = run(Commands.LEVEL_ADMINS, "arcforge config reset all confirm");
        assertEquals("command.arcforge.config.already_default", key(again.feedback().getFirst()));
    }

    @Test
    void configResetRefusesUnknownPathsAndNonAdmins() {
        // An unknown path is reported through failures, not feedback.
        CommandSourceStack unknown = run(Commands.LEVEL_ADMINS, "arcforge config reset nowhere");
        assertEquals("command.arcforge.config.unknown", key(unknown.failures().getFirst()));

        int length = ArcforgeConfig.HEAT_PIPE_MAX_LENGTH.getDefault();
        ArcforgeConfig.HEAT_PIPE_MAX_LENGTH.set(length + 1);
        // LEVEL_GAMEMASTERS is one level below LEVEL_ADMINS and is refused, so the value of
        // default + 1 must survive; the last line restores the default.
        CommandSourceStack player = run(Commands.LEVEL_GAMEMASTERS, "arcforge config reset logistics");
        assertTrue(!player.failures().isEmpty(), "A non-admin ran the command");
        assertEquals(length + 1, ArcforgeConfig.HEAT_PIPE_MAX_LENGTH.getAsInt());
        ArcforgeConfig.HEAT_PIPE_MAX_LENGTH.set(length);
    }
}

// Stand-in for Minecraft's CommandSource: where command feedback goes (a player, the console).
package net.minecraft.commands;

import java.io.PrintStream;
import net.minecraft.network.chat.Component;

/** Receives command feedback. */
public interface CommandSource {
    /** A source that drops all feedback. */
    CommandSource NULL = new CommandSource() {
        @Override
        public void sendSystemMessage(Component message) {
        }

        @Override
        public boolean acceptsSuccess() {
            return false;
        }

        @Override
        public boolean acceptsFailure() {
            return false;
        }

        @Override
        public boolean shouldInformAdmins() {
            return false;
        }
    };

    /** A console source that prints each feedback line's text to the stream. */
    static CommandSource printing(PrintStream out) {
        return new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                out.println(message.getString());
            }

            @Override
            public boolean acceptsSuccess() {
                return true;
            }

            @Override
            public boolean acceptsFailure() {
                return true;
            }

            @Override
            public boolean shouldInformAdmins() {
                return false;
            }
        };
    }

    void sendSystemMessage(Component message);

    boolean acceptsSuccess();

    boolean acceptsFailure();

    boolean shouldInformAdmins();
}

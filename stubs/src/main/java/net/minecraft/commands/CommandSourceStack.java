// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with what permission; feedback goes to its source.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/**
 * The context a command runs in. Success and failure feedback is sent to the {@link CommandSource}
 * (if it accepts it) and recorded in order, readable with {@link #feedback()} and {@link #failures()}.
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final Component displayName;
    private final MinecraftServer server;
    private final @Nullable Entity entity;
    private final List<Component> feedback = new ArrayList<>();
    private final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
            String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public @Nullable Entity getEntity() {
        return entity;
    }

    public @Nullable ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /**
     * Success feedback; the supplier is only asked when someone listens. {@code allowLogging} would also
     * tell other operators, which the stand-in has none of.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        Component text = message.get();
        feedback.add(text);
        if (source.acceptsSuccess()) {
            source.sendSystemMessage(text);
        }
    }

    /** Failure feedback, shown in red. */
    public void sendFailure(Component message) {
        Component text = Component.empty().append(message).withStyle(ChatFormatting.RED);
        feedback.add(text);
        failures.add(message);
        if (source.acceptsFailure()) {
            source.sendSystemMessage(text);
        }
    }

    public void sendSystemMessage(Component message) {
        feedback.add(message);
        source.sendSystemMessage(message);
    }

    /** Every feedback line sent through this stack so far, successes and failures, oldest first. */
    public List<Component> feedback() {
        return Collections.unmodifiableList(feedback);
    }

    /** The failure messages sent through this stack so far, oldest first. */
    public List<Component> failures() {
        return Collections.unmodifiableList(failures);
    }
}

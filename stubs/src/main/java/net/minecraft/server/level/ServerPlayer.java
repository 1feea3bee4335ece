// Stand-in for Minecraft's ServerPlayer: a player on the server, with a game mode, advancements and menus.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.GameType;
import org.jspecify.annotations.Nullable;

/**
 * The server side of a player. Opening a menu builds it through the provider, and also builds the
 * client's copy through the menu type's buffer factory, as the client would from the open packet.
 * Messages are recorded (see {@link Player#getSystemMessages()}).
 */
public class ServerPlayer extends Player implements CommandSource {
    private final MinecraftServer server;
    private @Nullable PlayerAdvancements advancements;
    private int containerCounter;
    private @Nullable AbstractContainerMenu clientMenu;
    private int permissionLevel = 4;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        applyGameMode(GameType.SURVIVAL);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Ticks as a player, then syncs the open menu to the client copy and closes it once it is no longer valid. */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
    }

    public GameType gameMode() {
        return gameMode;
    }

    /** Switches the game mode; false when it already was that mode. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) {
            return false;
        }
        applyGameMode(mode);
        return true;
    }

    public PlayerAdvancements getAdvancements() {
        if (advancements == null) {
            advancements = new PlayerAdvancements(this);
        }
        return advancements;
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, buf -> {
        });
    }

    /**
     * Closes any open menu, creates the provider's menu under the next container id and makes it the open
     * menu. The extra data goes through a buffer to the menu type's client factory, whose menu (made with the
     * in-process client's player, where there is one) is kept as {@link #getClientMenu()}.
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        clientMenu = null;
        MenuType<?> type = menu.getType();
        if (type != null) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
            extraDataWriter.accept(buf);
            LocalPlayer client = Minecraft.getInstance().player;
            clientMenu = type.create(containerCounter, client != null ? client.getInventory() : getInventory(), buf);
            menu.setClientCopy(clientMenu);
            menu.broadcastChanges();
        }
        return OptionalInt.of(containerCounter);
    }

    /** The menu the client side built from the last opened menu's type and extra data, if any. */
    public @Nullable AbstractContainerMenu getClientMenu() {
        return clientMenu;
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        clientMenu = null;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    /** A command source acting as this player, at its position and with its permission level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), level(), permissionLevel, getScoreboardName(), getName(),
                server, this);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        displayClientMessage(message, overlay);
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
        return true;
    }
}

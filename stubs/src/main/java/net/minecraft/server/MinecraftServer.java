// Stand-in for Minecraft's MinecraftServer: the in-process server holding the overworld and the command tree, ticked by the host.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The server: the registries, the data packs loaded from the classpath, the command tree and one
 * overworld. {@link #start()} loads the data, posts {@code RegisterCommandsEvent}, creates the
 * overworld and posts its {@code LevelEvent.Load}; {@link #tickServer} ticks every level once.
 */
public class MinecraftServer {
    private final Path worldPath;
    private final Commands commands = new Commands();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private RegistryAccess registryAccess;
    private ResourceManager resourceManager;
    private RecipeManager recipeManager;
    private int tickCount;
    private boolean running;

    /** A server whose world files live under {@code worldPath}. */
    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
    }

    /** Loads the data, registers the commands, creates the overworld. */
    public void start() {
        if (running) throw new IllegalStateException("Server already started");
        registryAccess = RegistryAccess.fromBuiltIn();
        resourceManager = ResourceManager.fromClasspath();
        recipeManager = new RecipeManager(registryAccess);
        recipeManager.reload(resourceManager);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);
        levels.put(Level.OVERWORLD, overworld);
        running = true;
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(overworld));
    }

    /** Unloads the levels (posting {@code LevelEvent.Unload}); the server does not tick afterwards. */
    public void stopServer() {
        if (!running) return;
        running = false;
        for (ServerLevel level : levels.values()) NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
    }

    public boolean isRunning() {
        return running;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        Collection<ServerLevel> all = levels.values();
        return Collections.unmodifiableCollection(all);
    }

    public Commands getCommands() {
        return commands;
    }

    /** A console command source: full permissions, feedback printed to standard output. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(CommandSource.printing(System.out), new Vec3(0, 0, 0), overworld(),
                Commands.LEVEL_OWNERS, "Server", Component.literal("Server"), this, null);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** The overworld's saved data (one store per server). */
    public DimensionDataStorage getDataStorage() {
        return overworld().getDataStorage();
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: {@code ServerTickEvent.Pre}, every level's tick, {@code ServerTickEvent.Post}. */
    public void tickServer(BooleanSupplier haveTime) {
        if (!running) throw new IllegalStateException("Server is not running");
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(haveTime, this));
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick(haveTime);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(haveTime, this));
    }
}

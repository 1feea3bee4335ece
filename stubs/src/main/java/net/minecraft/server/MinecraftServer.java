// Stand-in for Minecraft's MinecraftServer: the in-process server holding the overworld and the command tree, ticked by the host.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.datamaps.DataMapLoader;

/** The server: registries, classpath data, the command tree and one overworld. */
public class MinecraftServer {
    private final Path worldPath;
    private final Commands commands = new Commands();
    private RegistryAccess registryAccess;
    private ResourceManager resourceManager;
    private RecipeManager recipeManager;
    private ServerLevel overworld;

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
    }

    public void start() {
        registryAccess = RegistryAccess.fromBuiltIn();
        resourceManager = ResourceManager.fromClasspath();
        DamageTypes.load(resourceManager, registryAccess);
        TagLoader.loadAll(resourceManager, registryAccess);
        DataMapLoader.load(resourceManager, registryAccess);
        net.minecraft.world.level.storage.loot.LootTables.load(resourceManager);
        recipeManager = new RecipeManager(registryAccess);
        recipeManager.reload(resourceManager);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        overworld = new ServerLevel(this, Level.OVERWORLD);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(overworld));
    }

    /** Posts the overworld's {@code LevelEvent.Unload}. */
    public void stopServer() {
        // Minecraft's stopServer also saves and closes the players and every level; this stub only
        // posts the overworld's unload event and saves nothing.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(overworld));
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Commands getCommands() {
        return commands;
    }

    /** A console command source: full permissions, feedback printed to standard output. */
    public CommandSourceStack createCommandSourceStack() {
        // The position is fixed at the origin rather than the overworld's spawn point as in
        // Minecraft, and feedback goes to standard output rather than to the server as source.
        return new CommandSourceStack(CommandSource.printing(System.out), new Vec3(0, 0, 0), overworld,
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
        return overworld.getDataStorage();
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    /** One server tick: {@code ServerTickEvent.Pre}, the overworld's tick, {@code ServerTickEvent.Post}. */
    public void tickServer(BooleanSupplier haveTime) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(haveTime, this));
        // Only the one overworld ticks; Minecraft's server also ticks its other dimensions,
        // connections and autosave here.
        overworld.tick(haveTime);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(haveTime, this));
    }
}

// Stand-in for FML's loader: finds and constructs the mod, fires the registration and setup events, starts the server.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import mezz.jei.library.GuiHandlers;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterFeatureRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterRangeSelectItemModelPropertyEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import snownee.jade.impl.WailaRegistration;

/** Boots the mod once, as FML would: scan for @Mod/@EventBusSubscriber, construct, register, set up, start the server. */
public final class StandInHost {
    static {
        // The bus library logs through log4j-api, which has no backend here.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("StandInHost");
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final Map<Identifier, GameTestInstance> GAME_TESTS = new LinkedHashMap<>();
    private static MinecraftServer server;
    private static List<Class<?>> classes = List.of();
    private static boolean clientUp;
    private static RuntimeException failure;

    private StandInHost() {
    }

    /** Boots once and returns the server (later calls return it again); {@code client} adds the client side. */
    public static synchronized MinecraftServer boot(boolean client) {
        if (failure != null) throw new IllegalStateException("The host failed to boot earlier", failure);
        if (server == null) {
            try {
                server = load(client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
            } catch (RuntimeException e) {
                failure = e;
                throw e;
            }
        } else if (client && !clientUp) {
            Map<String, ModContainer> containers = new LinkedHashMap<>();
            for (ModContainer mod : MODS) containers.put(mod.getModId(), mod);
            for (Class<?> type : classes) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && !Arrays.asList(subscriber.value()).contains(Dist.DEDICATED_SERVER)) {
                    registerSubscriber(type, containers);
                }
            }
            startClient();
        }
        return server;
    }

    /** The booted server, or null before {@link #boot}. */
    public static MinecraftServer server() {
        return server;
    }

    /** The loaded mods. */
    public static List<ModContainer> mods() {
        return MODS;
    }

    /** The game tests registered through {@code RegisterGameTestsEvent}, in registration order. */
    public static Map<Identifier, GameTestInstance> gameTests() {
        return GAME_TESTS;
    }

    private static MinecraftServer load(Dist dist) {
        try {
            Class.forName("net.minecraft.server.Bootstrap").getMethod("bootStrap").invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException absent) {
            LOGGER.debug("No Bootstrap.bootStrap() to call");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Bootstrap failed", e.getCause());
        }
        // Only classes under these packages are scanned, whereas FML finds mods through each mod
        // file's metadata and its annotation scan. The standin.scan system property adds packages,
        // separated by commas.
        List<String> packages = new ArrayList<>(List.of("net.torrorel"));
        for (String extra : System.getProperty("standin.scan", "").split(",")) {
            if (!extra.isBlank()) packages.add(extra.strip());
        }
        Map<String, ModContainer> containers = new LinkedHashMap<>();
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        classes = scan(packages);
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                modClasses.add(type);
                containers.computeIfAbsent(mod.value(), id -> new ModContainer(id, BusBuilder.builder().build()));
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)) subscribers.add(type);
        }
        if (modClasses.isEmpty()) LOGGER.warn("No @Mod class found in {}", packages);
        for (Class<?> subscriber : subscribers) registerSubscriber(subscriber, containers);
        for (Class<?> modClass : modClasses) construct(modClass, containers.get(modClass.getAnnotation(Mod.class).value()), dist);
        for (ModContainer container : containers.values()) {
            MODS.add(container);
            // Each config gets only its default values here, whereas FML reads each config from
            // its TOML file.
            for (ModConfig config : container.getConfigs()) config.spec().loadDefaults();
            LOGGER.info("Loaded mod {}", container.getModId());
        }

        for (Registry<?> registry : BuiltInRegistries.REGISTRY) postToMods(new RegisterEvent(registry.key(), registry));
        postToMods(new FMLCommonSetupEvent());
        postToMods(new RegisterCapabilitiesEvent());
        postToMods(new RegisterPayloadHandlersEvent());
        postToMods(new RegisterDataMapTypesEvent());
        GAME_TESTS.putAll(postToMods(new RegisterGameTestsEvent()).getTests());
        WailaRegistration.register(classes);
        if (dist == Dist.CLIENT) startClient();
        MinecraftServer started = new MinecraftServer(Paths.get("run"));
        started.start();
        return started;
    }

    /** The client's setup events and the Jade and JEI client plugins (also after a server-only boot). */
    private static void startClient() {
        clientUp = true;
        postToMods(new FMLClientSetupEvent());
        postToMods(new RegisterRenderPipelinesEvent());
        postToMods(new RegisterFeatureRenderersEvent());
        postToMods(new RegisterMenuScreensEvent());
        postToMods(new EntityRenderersEvent.RegisterRenderers());
        postToMods(new RegisterColorHandlersEvent.Block());
        postToMods(new RegisterRangeSelectItemModelPropertyEvent());
        postToMods(new RegisterClientExtensionsEvent());
        postToMods(new ModelEvent.RegisterStandalone());
        WailaRegistration.registerClient();
        GuiHandlers.load(classes);
    }

    private static <T extends Event> T postToMods(T event) {
        for (ModContainer container : MODS) container.getEventBus().post(event);
        return event;
    }

    /** The classes of the packages' class files (directories or jars), loaded without initialising them. */
    private static List<Class<?>> scan(List<String> packages) {
        ClassLoader loader = StandInHost.class.getClassLoader();
        TreeSet<String> names = new TreeSet<>();
        try {
            for (String pkg : packages) {
                String path = pkg.replace('.', '/');
                Enumeration<URL> roots = loader.getResources(path);
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    if ("jar".equals(root.getProtocol())) {
                        JarURLConnection connection = (JarURLConnection) root.openConnection();
                        connection.setUseCaches(false);
                        try (JarFile jar = connection.getJarFile()) {
                            jar.stream().map(entry -> entry.getName()).filter(name -> name.startsWith(path + "/"))
                                    .forEach(name -> addClassName(name, names));
                        }
                    } else if ("file".equals(root.getProtocol())) {
                        Path dir = Paths.get(root.toURI());
                        Path base = dir.getRoot().resolve(dir.subpath(0, dir.getNameCount() - path.split("/").length));
                        try (Stream<Path> files = Files.walk(dir)) {
                            files.forEach(file -> addClassName(base.relativize(file).toString().replace('\\', '/'), names));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.debug("Skipping {}: {}", name, e.toString());
            }
        }
        return classes;
    }

    private static void addClassName(String file, TreeSet<String> names) {
        if (file.endsWith(".class") && !file.endsWith("-info.class")) {
            names.add(file.substring(0, file.length() - 6).replace('/', '.'));
        }
    }

    /** Adds each static {@code @SubscribeEvent} method: mod-bus events on the mod's bus, others on {@code NeoForge.EVENT_BUS}. */
    private static void registerSubscriber(Class<?> type, Map<String, ModContainer> containers) {
        String modId = type.getAnnotation(EventBusSubscriber.class).modid();
        // An empty modid picks the one loaded mod and gives null when several are loaded, which
        // fails below only for mod-bus listeners. FML instead uses the mod whose file contains the
        // class.
        ModContainer container = modId.isEmpty() && containers.size() == 1 ? containers.values().iterator().next()
                : containers.get(modId);
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null) continue;
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalStateException(method + ": an @EventBusSubscriber's listener must be static and take one event");
            }
            @SuppressWarnings("unchecked")
            Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
            boolean modBus = IModBusEvent.class.isAssignableFrom(eventType);
            if (modBus && container == null) throw new IllegalStateException("No mod '" + modId + "' for " + method);
            MethodHandle handle;
            try {
                method.setAccessible(true);
                handle = MethodHandles.lookup().unreflect(method);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            (modBus ? container.getEventBus() : NeoForge.EVENT_BUS).addListener(subscribe.priority(),
                    subscribe.receiveCanceled(), eventType, event -> {
                        try {
                            handle.invoke(event);
                        } catch (RuntimeException | Error e) {
                            throw e;
                        } catch (Throwable e) {
                            throw new IllegalStateException(e);
                        }
                    });
        }
    }

    /** Constructs the mod with whichever of (IEventBus, ModContainer, Dist) its constructor takes, in any order. */
    private static void construct(Class<?> modClass, ModContainer container, Dist dist) {
        Constructor<?> best = null;
        for (Constructor<?> constructor : modClass.getDeclaredConstructors()) {
            boolean usable = Arrays.stream(constructor.getParameterTypes())
                    .allMatch(p -> p == IEventBus.class || p == ModContainer.class || p == Dist.class);
            if (usable && (best == null || constructor.getParameterCount() > best.getParameterCount())) best = constructor;
        }
        if (best == null) throw new IllegalStateException(modClass + " has no constructor taking (IEventBus, ModContainer, Dist)");
        Object[] arguments = Arrays.stream(best.getParameterTypes())
                .map(p -> p == IEventBus.class ? container.getEventBus() : p == ModContainer.class ? container : dist).toArray();
        try {
            best.setAccessible(true);
            best.newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new IllegalStateException("Constructing mod " + container.getModId() + " failed: " + cause, cause);
        }
    }
}

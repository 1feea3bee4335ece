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
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Boots the mod in this JVM, once, as FML and NeoForge would: finds the {@code @Mod} class and the
 * {@code @EventBusSubscriber} classes by their annotations on the class files of the classpath,
 * builds a mod bus, constructs the mod, loads its configs, posts one {@code RegisterEvent} per
 * registry and the setup events, then starts the server with its overworld and commands.
 *
 * <p>Packages scanned: {@code net.torrorel} and any listed (comma-separated) in the system
 * property {@code standin.scan}.
 */
public final class StandInHost {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandInHost");
    private static final String[] COMMON_EVENTS = {
        "net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent",
        "net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent",
    };
    private static final String[] CLIENT_EVENTS = {
        "net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent",
        "net.neoforged.neoforge.client.event.RegisterFeatureRenderersEvent",
        "net.neoforged.neoforge.client.event.RegisterMenuScreensEvent",
        "net.neoforged.neoforge.client.event.EntityRenderersEvent$RegisterRenderers",
        "net.neoforged.neoforge.client.event.RegisterColorHandlersEvent$Block",
        "net.neoforged.neoforge.client.event.RegisterRangeSelectItemModelPropertyEvent",
        "net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent",
        "net.neoforged.neoforge.client.event.ModelEvent$RegisterStandalone",
    };

    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final Map<Identifier, GameTestInstance> GAME_TESTS = new LinkedHashMap<>();
    static {
        // The bus library logs through log4j-api, which has no backend here (see NeoForge).
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    private static MinecraftServer server;
    private static RuntimeException failure;
    private static boolean client;
    private static Path configDirectory;

    private StandInHost() {
    }

    /**
     * Boots once and returns the server; later calls return the same server. {@code client} also
     * registers the client-only subscribers and posts the client setup events.
     */
    public static synchronized MinecraftServer boot(boolean asClient) {
        if (failure != null) throw new IllegalStateException("The host failed to boot earlier", failure);
        if (server != null) {
            if (asClient && !client) LOGGER.warn("Already booted as a server; the client setup was not run");
            return server;
        }
        try {
            server = load(asClient);
        } catch (RuntimeException | Error e) {
            failure = e instanceof RuntimeException runtime ? runtime : new IllegalStateException(e);
            throw e;
        }
        return server;
    }

    private static MinecraftServer load(boolean asClient) {
        client = asClient;
        Dist dist = asClient ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        bootstrapGame();

        List<Class<?>> classes = scan(packagesToScan());
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && Arrays.asList(mod.dist()).contains(dist)) modClasses.add(type);
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)) subscribers.add(type);
        }
        if (modClasses.isEmpty()) LOGGER.warn("No @Mod class found under {}", packagesToScan());

        Map<String, ModContainer> containers = new LinkedHashMap<>();
        // Several @Mod classes may share an id (say, a client-only entry point): one container each id.
        for (Class<?> modClass : modClasses) {
            String modId = modClass.getAnnotation(Mod.class).value();
            containers.computeIfAbsent(modId, id -> new ModContainer(id, BusBuilder.builder().build()));
        }
        for (Class<?> subscriber : subscribers) {
            registerSubscriber(subscriber, containers);
        }
        for (Class<?> modClass : modClasses) {
            construct(modClass, containers.get(modClass.getAnnotation(Mod.class).value()), dist);
        }
        for (ModContainer container : containers.values()) {
            MODS.add(container);
            loadConfigs(container);
        }

        Registration.postRegisterEvents(MODS.stream().map(ModContainer::getEventBus).toList());
        postToMods(new FMLCommonSetupEvent());
        for (String name : COMMON_EVENTS) postIfPresent(name);
        postToMods(new RegisterPayloadHandlersEvent());
        RegisterGameTestsEvent gameTests = new RegisterGameTestsEvent();
        postToMods(gameTests);
        GAME_TESTS.putAll(gameTests.getTests());
        if (asClient) {
            postToMods(new FMLClientSetupEvent());
            for (String name : CLIENT_EVENTS) postIfPresent(name);
        }

        MinecraftServer started = new MinecraftServer(Paths.get("run"));
        started.start();
        return started;
    }

    /** The booted server, or null before {@link #boot}. */
    public static MinecraftServer server() {
        return server;
    }

    /** Whether the host was booted as a client. */
    public static boolean isClient() {
        return client;
    }

    /** The loaded mods, in load order. */
    public static List<ModContainer> mods() {
        return Collections.unmodifiableList(MODS);
    }

    /** The game tests registered through {@code RegisterGameTestsEvent}, in registration order. */
    public static Map<Identifier, GameTestInstance> gameTests() {
        return Collections.unmodifiableMap(GAME_TESTS);
    }

    /**
     * Keeps configs as files in this directory (read at boot, written by {@code save()}); call
     * before {@link #boot}. Without it configs live in memory with their defaults.
     */
    public static synchronized void setConfigDirectory(Path directory) {
        if (server != null) throw new IllegalStateException("Already booted");
        configDirectory = directory;
    }

    /** Posts an event on every mod's bus, in load order. */
    public static <T extends Event> T postToMods(T event) {
        for (ModContainer container : MODS) container.getEventBus().post(event);
        return event;
    }

    private static void bootstrapGame() {
        try {
            Class<?> bootstrap = Class.forName("net.minecraft.server.Bootstrap");
            bootstrap.getMethod("bootStrap").invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException absent) {
            LOGGER.debug("No Bootstrap.bootStrap() to call");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Bootstrap failed", e.getCause() != null ? e.getCause() : e);
        }
    }

    private static List<String> packagesToScan() {
        List<String> packages = new ArrayList<>(List.of("net.torrorel"));
        String extra = System.getProperty("standin.scan", "");
        for (String name : extra.split(",")) {
            if (!name.isBlank() && !packages.contains(name.trim())) packages.add(name.trim());
        }
        return packages;
    }

    /** The classes found in the class files of the packages, loaded without initialising them, in name order. */
    static List<Class<?>> scan(List<String> packages) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = StandInHost.class.getClassLoader();
        TreeSet<String> names = new TreeSet<>();
        for (String pkg : packages) {
            String path = pkg.replace('.', '/');
            try {
                Enumeration<URL> roots = loader.getResources(path);
                while (roots.hasMoreElements()) collectClassNames(roots.nextElement(), path, names);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot scan " + pkg, e);
            }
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

    private static void collectClassNames(URL root, String path, TreeSet<String> names) throws IOException {
        if ("file".equals(root.getProtocol())) {
            Path dir;
            try {
                dir = Paths.get(root.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            Path base = dir;
            for (int i = 0; i < path.split("/").length; i++) base = base.getParent();
            Path classRoot = base;
            try (Stream<Path> files = Files.walk(dir)) {
                files.filter(file -> file.toString().endsWith(".class"))
                        .map(file -> classRoot.relativize(file).toString().replace('\\', '/'))
                        .forEach(name -> addClassName(name, names));
            }
        } else if ("jar".equals(root.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith(path + "/") && name.endsWith(".class")) addClassName(name, names);
                }
            }
        }
    }

    private static void addClassName(String file, TreeSet<String> names) {
        if (file.endsWith("module-info.class") || file.endsWith("package-info.class")) return;
        names.add(file.substring(0, file.length() - ".class".length()).replace('/', '.'));
    }

    /**
     * Adds a listener for each static {@code @SubscribeEvent} method: on the mod bus of the named
     * mod for mod-bus events ({@link IModBusEvent}), on {@code NeoForge.EVENT_BUS} for the others.
     */
    private static void registerSubscriber(Class<?> type, Map<String, ModContainer> containers) {
        String modId = type.getAnnotation(EventBusSubscriber.class).modid();
        ModContainer container = modId.isEmpty()
                ? (containers.size() == 1 ? containers.values().iterator().next() : null)
                : containers.get(modId);
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null) continue;
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalStateException("@SubscribeEvent method " + type.getName() + "." + method.getName()
                        + " of an @EventBusSubscriber class must be static and take one event");
            }
            @SuppressWarnings("unchecked")
            Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
            IEventBus bus;
            if (IModBusEvent.class.isAssignableFrom(eventType)) {
                if (container == null) {
                    throw new IllegalStateException("No mod '" + modId + "' for the mod-bus subscriber " + type.getName());
                }
                bus = container.getEventBus();
            } else {
                bus = NeoForge.EVENT_BUS;
            }
            addListener(bus, method, eventType, subscribe.priority(), subscribe.receiveCanceled());
        }
    }

    private static void addListener(IEventBus bus, Method method, Class<Event> eventType, EventPriority priority,
            boolean receiveCanceled) {
        MethodHandle handle;
        try {
            method.setAccessible(true);
            handle = MethodHandles.lookup().unreflect(method);
        } catch (IllegalAccessException | RuntimeException e) {
            throw new IllegalStateException("Cannot reach " + method, e);
        }
        bus.addListener(priority, receiveCanceled, eventType, event -> {
            try {
                handle.invoke(event);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Constructs the mod through the constructor NeoForge would use: any of (IEventBus, ModContainer, Dist), in any order. */
    private static void construct(Class<?> modClass, ModContainer container, Dist dist) {
        Constructor<?> best = null;
        for (Constructor<?> constructor : modClass.getDeclaredConstructors()) {
            boolean usable = true;
            for (Class<?> parameter : constructor.getParameterTypes()) {
                if (parameter != IEventBus.class && parameter != ModContainer.class && parameter != Dist.class) {
                    usable = false;
                }
            }
            if (usable && (best == null || constructor.getParameterCount() > best.getParameterCount())) best = constructor;
        }
        if (best == null) {
            throw new IllegalStateException(modClass.getName() + " has no constructor taking (IEventBus, ModContainer, Dist)");
        }
        Object[] arguments = new Object[best.getParameterCount()];
        Class<?>[] parameters = best.getParameterTypes();
        for (int i = 0; i < parameters.length; i++) {
            arguments[i] = parameters[i] == IEventBus.class ? container.getEventBus()
                    : parameters[i] == ModContainer.class ? container : dist;
        }
        try {
            best.setAccessible(true);
            best.newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new IllegalStateException("Constructing mod " + container.getModId() + " failed: " + cause, cause);
        }
        LOGGER.debug("Constructed mod {} ({})", container.getModId(), modClass.getName());
    }

    private static void loadConfigs(ModContainer container) {
        for (ModConfig config : container.getConfigs()) {
            ConfigFiles.load(config, configDirectory);
        }
    }

    /** Posts an event of a class another part of the host may not have written yet; it needs a no-argument constructor. */
    private static void postIfPresent(String className) {
        Class<?> type;
        try {
            type = Class.forName(className);
        } catch (ClassNotFoundException absent) {
            return;
        }
        try {
            Event event = (Event) type.getConstructor().newInstance();
            if (event instanceof IModBusEvent) postToMods(event);
            else NeoForge.EVENT_BUS.post(event);
        } catch (NoSuchMethodException e) {
            LOGGER.warn("Cannot post {}: no constructor without arguments", className);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new IllegalStateException("Posting " + className + " failed: " + cause, cause);
        }
    }
}

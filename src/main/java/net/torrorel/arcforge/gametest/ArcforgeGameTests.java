/*
 * Registers every qualifying static method of the listed test classes as a game test. Registration
 * happens in two stages. At class load, a static block turns each qualifying method into a test
 * function entry in a deferred register and records its holder by id. Later, when the mod bus
 * fires the game-test event, each recorded holder is registered as a test against one shared
 * environment and an empty structure. `register` must be called on the mod bus before that event
 * fires, or neither stage reaches the game.
 */
package net.torrorel.arcforge.gametest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's game tests. A test is a package-private {@code static void name(GameTestHelper)}
 * method of one of the test classes; static methods that take more than the helper are the tests' own
 * helpers and are left out. Each test is registered as {@code arcforge:<class>/<method>}.
 */
public final class ArcforgeGameTests {
    /**
     * Deferred register for the test functions; each entry's registry name is the same
     * `<group>/<method>` path used as the key in TESTS.
     */
    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "arcforge");

    /** The test classes in the build. */
    private static final List<Class<?>> TEST_CLASSES = List.of(CavernGameTests.class, CreativeStorageGameTests.class,
            FissionGameTests.class, HeatTransportGameTests.class, MachineLinkGameTests.class,
            MaxScaleGameTests.class, NuclearGameTests.class, NuclearSafetyGameTests.class, OilGameTests.class,
            QuestPackGameTests.class, RefineryGameTests.class, ReservoirGameTests.class);

    /** Ticks a test may take: the longest waits are a few machine cycles. */
    private static final int MAX_TICKS = 2400;

    /**
     * LinkedHashMap keeps the order in which the static block inserts entries: by class as listed,
     * then by method name.
     */
    private static final Map<Identifier, DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>>> TESTS =
            new LinkedHashMap<>();

    static {
        for (Class<?> type : TEST_CLASSES) {
            // For example, CavernGameTests becomes the group "cavern".
            String group = type.getSimpleName().replace("GameTests", "").toLowerCase();
            // Sorting by name is needed because getDeclaredMethods returns methods in no
            // guaranteed order; sorting keeps registration order the same from run to run.
            Arrays.stream(type.getDeclaredMethods())
                    .filter(ArcforgeGameTests::isTest)
                    .sorted(Comparator.comparing(Method::getName))
                    .forEach(method -> {
                        // A method named fillsTank in CavernGameTests gives the path
                        // "cavern/fillstank", so its test id is arcforge:cavern/fillstank.
                        String name = group + "/" + method.getName().toLowerCase();
                        TESTS.put(Identifier.fromNamespaceAndPath("arcforge", name),
                                FUNCTIONS.register(name, () -> helper -> run(method, helper)));
                    });
        }
    }

    private ArcforgeGameTests() {
    }

    /**
     * Attaches the deferred register and the event listener; both go on the same mod bus.
     */
    public static void register(IEventBus modBus) {
        FUNCTIONS.register(modBus);
        modBus.addListener(ArcforgeGameTests::registerTests);
    }

    /**
     * All tests share one environment, registered here as arcforge:default, whose AllOf list is
     * empty. They also share the arcforge:empty structure and the MAX_TICKS limit.
     */
    private static void registerTests(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition> environment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("arcforge", "default"), new TestEnvironmentDefinition.AllOf(List.of()));
        Identifier structure = Identifier.fromNamespaceAndPath("arcforge", "empty");
        // function.getKey() links each test to the function entry the static block registered
        // under the same path.
        TESTS.forEach((id, function) -> event.registerTest(id, new FunctionGameTestInstance(
                function.getKey(), new TestData<>(environment, structure, MAX_TICKS, 0, true))));
    }

    /**
     * A test must be static, non-synthetic, return void and take exactly one GameTestHelper.
     * Methods taking extra parameters fail the count check.
     */
    private static boolean isTest(Method method) {
        return Modifier.isStatic(method.getModifiers()) && !method.isSynthetic()
                && method.getReturnType() == void.class && method.getParameterCount() == 1
                && method.getParameterTypes()[0] == GameTestHelper.class;
    }

    /**
     * Invokes the test reflectively with a null receiver, since tests are static. A
     * RuntimeException thrown by the test, such as the one from helper.fail, is rethrown unwrapped
     * so the framework sees the real failure. Checked exceptions and Errors are wrapped in
     * IllegalStateException. A method that plain reflection cannot reach, such as a private one,
     * fails here with IllegalStateException.
     */
    private static void run(Method method, GameTestHelper helper) {
        try {
            method.invoke(null, helper);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException failure) throw failure;
            throw new IllegalStateException(e.getCause());
        }
    }
}

// Stand-in for JEI's plugin loading and GUI handler lookup: finds @JeiPlugin classes, keeps their ghost-ingredient
// handlers and gives the one JEI would use for a screen (registered for its class or a superclass).
package mezz.jei.library;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.jspecify.annotations.Nullable;

/** The GUI handlers every {@link JeiPlugin} registered. */
public final class GuiHandlers implements IGuiHandlerRegistration {
    private static final Map<Class<?>, IGhostIngredientHandler<?>> GHOSTS = new LinkedHashMap<>();

    private GuiHandlers() {
    }

    /** Instantiates the {@code @JeiPlugin} classes among {@code classes} and calls their GUI handler registration. */
    public static void load(List<Class<?>> classes) {
        for (Class<?> type : classes) {
            if (!type.isAnnotationPresent(JeiPlugin.class) || !IModPlugin.class.isAssignableFrom(type)) continue;
            try {
                ((IModPlugin) type.getDeclaredConstructor().newInstance()).registerGuiHandlers(new GuiHandlers());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("JEI plugin " + type.getName() + " failed", e);
            }
        }
    }

    /** The ghost-ingredient handler JEI uses for the screen, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Screen> @Nullable IGhostIngredientHandler<T> ghostHandler(T screen) {
        for (Map.Entry<Class<?>, IGhostIngredientHandler<?>> entry : GHOSTS.entrySet()) {
            if (entry.getKey().isInstance(screen)) return (IGhostIngredientHandler<T>) entry.getValue();
        }
        return null;
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> handler) {
        // JEI's layout around the screen is not modelled here.
    }

    @Override
    public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
        GHOSTS.put(guiClass, handler);
    }
}

/*
 * Binds each JEI handler to a screen class. The machine and wired link screens hand JEI their own
 * lists of extra rectangles through getExtraAreas. A single ghost handler registered on Screen
 * itself checks each screen it is asked about, and answers only for those that also implement
 * GhostSlotScreen.
 */
package net.torrorel.arcforge.compat.jei;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.Identifier;
import net.torrorel.arcforge.client.screen.GhostSlotScreen;
import net.torrorel.arcforge.client.screen.logistics.WiredMachineLinkScreen;
import net.torrorel.arcforge.client.screen.machine.MachineScreen;

/** Arcforge's JEI plugin: keeps JEI clear of the screens' side tabs and lets it drop ingredients on ghost slots. */
@JeiPlugin
public final class ArcforgeJeiPlugin implements IModPlugin {
    /**
     * Identifies this plugin to JEI, so it must stay unique and unchanged.
     */
    private static final Identifier UID = Identifier.fromNamespaceAndPath("arcforge", "jei_plugin");

    @Override
    public Identifier getPluginUid() {
        return UID;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // MachineScreen is generic, and MachineScreen.class is a raw Class that won't match a
        // handler for MachineScreen<?>. The raw cast bridges the two, and the warnings it raises
        // are suppressed above.
        registration.addGuiContainerHandler((Class) MachineScreen.class, new IGuiContainerHandler<MachineScreen<?>>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(MachineScreen<?> screen) {
                return screen.getExtraAreas();
            }
        });
        registration.addGuiContainerHandler(WiredMachineLinkScreen.class, new IGuiContainerHandler<>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(WiredMachineLinkScreen screen) {
                return screen.getExtraAreas();
            }
        });
        // JEI also asks the handler of a superclass, so every screen with ghost slots is served from here.
        registration.addGhostIngredientHandler(Screen.class, new GhostSlots());
    }

    /** Hands a {@link GhostSlotScreen} to {@link GhostSlotHandler}; other screens offer no targets. */
    private static final class GhostSlots implements IGhostIngredientHandler<Screen> {
        @Override
        public <I> List<Target<I>> getTargetsTyped(Screen gui, ITypedIngredient<I> ingredient, boolean doStart) {
            // The intersection cast is allowed only after the instanceof check, and it lets
            // targets bind T to a type that is both Screen and GhostSlotScreen.
            return gui instanceof GhostSlotScreen ? targets((Screen & GhostSlotScreen) gui, ingredient, doStart) : List.of();
        }

        private static <T extends Screen & GhostSlotScreen, I> List<Target<I>> targets(T gui, ITypedIngredient<I> ingredient,
                boolean doStart) {
            // A fresh handler is made on each call, so no state carries over from one drag to the
            // next.
            return new GhostSlotHandler<T>().getTargetsTyped(gui, ingredient, doStart);
        }

        /**
         * Nothing is held between calls, so there is nothing to clear when a drag ends.
         */
        @Override
        public void onComplete() {
        }
    }
}

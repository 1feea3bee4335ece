// Stand-in for JEI's IModPlugin: a mod's JEI plugin, called to register its handlers.
package mezz.jei.api;

import mezz.jei.api.registration.IGuiHandlerRegistration;

import net.minecraft.resources.Identifier;

/** A JEI plugin; JEI calls the register methods it overrides. */
public interface IModPlugin {
    Identifier getPluginUid();

    default void registerGuiHandlers(IGuiHandlerRegistration registration) {
    }
}

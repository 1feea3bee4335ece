// Stand-in for Jade's IWailaPlugin: registers a mod's providers, common and client side.
package snownee.jade.api;

/** A Jade plugin. */
public interface IWailaPlugin {
    /** Registers server-data providers. */
    default void register(IWailaCommonRegistration registration) {
    }

    /** Registers client tooltip providers. */
    default void registerClient(IWailaClientRegistration registration) {
    }
}

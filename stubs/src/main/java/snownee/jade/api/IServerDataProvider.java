// Stand-in for Jade's IServerDataProvider: a provider that computes data on the server for the client's tooltip.
package snownee.jade.api;

/** Server-side data provider for accessors of type {@code A}. */
public interface IServerDataProvider<A extends Accessor> extends IJadeProvider {
}

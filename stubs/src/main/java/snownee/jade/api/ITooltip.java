// Stand-in for Jade's ITooltip: the lines of a Jade tooltip; this one records them.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Tooltip lines added by providers, readable back with {@link #getLines()}. */
public interface ITooltip {
    void add(Component line);

    /** The lines added so far, in order. */
    List<Component> getLines();

    /** An empty recording tooltip. */
    static ITooltip create() {
        List<Component> lines = new ArrayList<>();
        return new ITooltip() {
            @Override
            public void add(Component line) {
                lines.add(line);
            }

            @Override
            public List<Component> getLines() {
                return lines;
            }
        };
    }
}

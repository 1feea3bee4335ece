// Stand-in for JEI's IGuiContainerHandler: tells JEI which extra screen areas a container screen covers.
package mezz.jei.api.gui.handlers;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

/** Extra areas a container screen draws outside its panel, which JEI keeps clear. */
public interface IGuiContainerHandler<T extends AbstractContainerScreen<?>> {
    default List<Rect2i> getGuiExtraAreas(T containerScreen) {
        return List.of();
    }
}

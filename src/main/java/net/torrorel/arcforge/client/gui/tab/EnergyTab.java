package net.torrorel.arcforge.client.gui.tab;

import java.util.function.IntSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.torrorel.arcforge.client.gui.ArcforgeGui;

/** Side tab with the energy stored and the energy made (generators) or used (consumers) per tick. */
public class EnergyTab extends SideTab {
    private final IntSupplier energy;
    private final IntSupplier rate;
    private final boolean consumer;

    /** A generator's tab: stored energy and what it makes per tick. */
    public EnergyTab(IntSupplier energy, IntSupplier made) {
        this(energy, made, false);
    }

    private EnergyTab(IntSupplier energy, IntSupplier rate, boolean consumer) {
        super(ArcforgeGui.widget("icon_energy"), Component.translatable("gui.arcforge.tab.energy"), 100, 50);
        this.energy = energy;
        this.rate = rate;
        this.consumer = consumer;
    }

    /** A consumer's tab: stored energy and what it uses per tick. */
    public static EnergyTab usage(IntSupplier energy, IntSupplier usage) {
        return new EnergyTab(energy, usage, true);
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, Font font, int x, int y, int mouseX, int mouseY) {
        graphics.text(font, ArcforgeGui.grouped(energy.getAsInt()) + " FE", x + 6, y + HEADER, 0xFFE0E0E0, false);
        Component line = consumer
                ? Component.translatable("gui.arcforge.fe_per_tick_loss", rate.getAsInt()).withStyle(ChatFormatting.RED)
                : Component.translatable("gui.arcforge.fe_per_tick_gain", rate.getAsInt()).withStyle(ChatFormatting.GREEN);
        graphics.text(font, line, x + 6, y + HEADER + 10, 0xFFA0A0A0, false);
    }
}

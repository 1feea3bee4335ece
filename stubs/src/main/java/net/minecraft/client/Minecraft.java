// Stand-in for Minecraft's Minecraft client singleton: font, level, player, game mode, screen, sounds, models, input state.
package net.minecraft.client;

import java.util.function.Function;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

/**
 * The client. {@code level}, {@code player} and {@code gameMode} are null until a test (or the client boot) sets them;
 * no window exists, the GUI area is {@value #GUI_WIDTH}×{@value #GUI_HEIGHT}.
 */
public class Minecraft {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public @Nullable MultiPlayerGameMode gameMode;
    public @Nullable Screen screen;
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    private boolean paused;
    private boolean shiftDown;
    private boolean controlDown;

    private Minecraft() {}

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    /** Sprite lookup on an atlas, e.g. {@code getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(id)}. */
    public Function<Identifier, TextureAtlasSprite> getTextureAtlas(Identifier atlas) {
        return TextureAtlas.get(atlas)::getSprite;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean hasShiftDown() {
        return shiftDown;
    }

    public boolean hasControlDown() {
        return controlDown;
    }

    /** Sets which modifier keys are held (there is no keyboard). */
    public void setModifierKeys(boolean shift, boolean control) {
        this.shiftDown = shift;
        this.controlDown = control;
    }

    /** Opens a screen (initialised to the GUI area) or closes the current one with null. */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /**
     * A mouse press on the open screen, as the mouse handler delivers it: ScreenEvent.MouseButtonPressed.Pre
     * (a cancel stops it), the screen's mouseClicked, then ScreenEvent.MouseButtonPressed.Post. True if handled.
     */
    public boolean clickScreen(MouseButtonEvent event) {
        Screen open = screen;
        if (open == null) {
            return false;
        }
        ScreenEvent.MouseButtonPressed.Pre pre = new ScreenEvent.MouseButtonPressed.Pre(open, event);
        NeoForge.EVENT_BUS.post(pre);
        if (pre.isCanceled()) {
            return true;
        }
        boolean handled = open.mouseClicked(event, false);
        NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(open, event, handled));
        return handled;
    }

    /** One client tick: ClientTickEvent.Pre, the open screen, the sounds, ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}

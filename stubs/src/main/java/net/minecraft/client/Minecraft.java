// Stand-in for Minecraft's client singleton: font, level, player, game mode, screen, sounds, models, input state.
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

/** The client; {@code level}, {@code player} and {@code gameMode} stay null until set. No window: the GUI is 427×240. */
public class Minecraft {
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

    /** Opens a screen (sized 427×240) or closes it with null. */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(427, 240);
        }
    }

    /** A press on the open screen as the mouse handler delivers it: cancellable Pre event, mouseClicked, Post event. */
    public boolean clickScreen(MouseButtonEvent event) {
        Screen open = screen;
        if (open == null) {
            return false;
        }
        ScreenEvent.MouseButtonPressed.Pre pre = NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(open, event));
        if (pre.isCanceled()) {
            return true;
        }
        boolean handled = open.mouseClicked(event, false);
        NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(open, event, handled));
        return handled;
    }

    /** One client tick: ClientTickEvent.Pre, the screen, the level (unless paused), the sounds, ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        if (level != null && !paused) {
            level.tick();
        }
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}

// Stand-in for Minecraft's GuiGraphicsExtractor: records what a screen draws (text, fills, outlines, blits, tooltip).
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

/** Records every draw call in {@link #drawn()}, in screen coordinates (the current {@link #pose()} applied). */
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Drawn> drawn = new ArrayList<>();
    private @Nullable List<Component> tooltip;

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        add(Kind.TEXT, text, null, x, y, font.width(text), font.lineHeight, color);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    /** Fills from (x1, y1) to (x2, y2), the second corner exclusive. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        add(Kind.FILL, "", null, Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color);
    }

    public void outline(int x, int y, int width, int height, int color) {
        add(Kind.OUTLINE, "", null, x, y, width, height, color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        add(Kind.BLIT, "", texture, x, y, width, height, -1);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        add(Kind.SPRITE, "", sprite, x, y, width, height, -1);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        add(Kind.SPRITE, "", sprite, x, y, width, height, color);
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height, int color) {
        add(Kind.SPRITE, "", sprite.name(), x, y, width, height, color);
    }

    /** Draws the part (u, v, width×height) of a sprite sized spriteWidth×spriteHeight. */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int spriteWidth, int spriteHeight, int u, int v,
            int x, int y, int width, int height) {
        add(Kind.SPRITE, "", sprite, x, y, width, height, -1);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        this.tooltip = List.copyOf(lines);
    }

    private void add(Kind kind, String text, @Nullable Identifier sprite, int x, int y, int width, int height, int color) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        Vector2f size = pose.transformDirection(width, height, new Vector2f());
        drawn.add(new Drawn(kind, text, sprite, Math.round(at.x), Math.round(at.y),
                Math.round(Math.abs(size.x)), Math.round(Math.abs(size.y)), color));
    }

    /** Everything drawn so far, in order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    /** The strings drawn so far, in order. */
    public List<String> texts() {
        return drawn.stream().filter(d -> d.kind() == Kind.TEXT).map(Drawn::text).toList();
    }

    /** The tooltip set for the next frame, or null. */
    public @Nullable List<Component> tooltip() {
        return tooltip;
    }

    /** What a draw call was. */
    public enum Kind {
        TEXT,
        FILL,
        OUTLINE,
        BLIT,
        SPRITE
    }

    /** One recorded draw; {@code text} is empty and {@code sprite} null where they don't apply. */
    public record Drawn(Kind kind, String text, @Nullable Identifier sprite, int x, int y, int width, int height, int color) {}
}

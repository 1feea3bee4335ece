// Stand-in for Minecraft's Style: colour, formats and click/hover events of a text component.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;
import org.jspecify.annotations.Nullable;

/** Immutable text style; unset fields inherit from the parent. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null, null);

    private final @Nullable TextColor color;
    private final @Nullable Boolean bold;
    private final @Nullable Boolean italic;
    private final @Nullable Boolean underlined;
    private final @Nullable Boolean strikethrough;
    private final @Nullable Boolean obfuscated;
    private final @Nullable ClickEvent clickEvent;
    private final @Nullable HoverEvent hoverEvent;
    private final @Nullable String insertion;

    private Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined,
            @Nullable Boolean strikethrough, @Nullable Boolean obfuscated, @Nullable ClickEvent clickEvent,
            @Nullable HoverEvent hoverEvent, @Nullable String insertion) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
    }

    public @Nullable TextColor getColor() {
        return color;
    }

    public boolean isBold() {
        return Boolean.TRUE.equals(bold);
    }

    public boolean isItalic() {
        return Boolean.TRUE.equals(italic);
    }

    public boolean isUnderlined() {
        return Boolean.TRUE.equals(underlined);
    }

    public boolean isStrikethrough() {
        return Boolean.TRUE.equals(strikethrough);
    }

    public boolean isObfuscated() {
        return Boolean.TRUE.equals(obfuscated);
    }

    public @Nullable ClickEvent getClickEvent() {
        return clickEvent;
    }

    public @Nullable HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    public @Nullable String getInsertion() {
        return insertion;
    }

    public boolean isEmpty() {
        return this.equals(EMPTY);
    }

    public Style withColor(@Nullable TextColor newColor) {
        return new Style(newColor, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
    }

    public Style withColor(@Nullable ChatFormatting format) {
        return withColor(format != null ? TextColor.fromLegacyFormat(format) : null);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(@Nullable Boolean value) {
        return new Style(color, value, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
    }

    public Style withItalic(@Nullable Boolean value) {
        return new Style(color, bold, value, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
    }

    public Style withUnderlined(@Nullable Boolean value) {
        return new Style(color, bold, italic, value, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
    }

    public Style withStrikethrough(@Nullable Boolean value) {
        return new Style(color, bold, italic, underlined, value, obfuscated, clickEvent, hoverEvent, insertion);
    }

    public Style withObfuscated(@Nullable Boolean value) {
        return new Style(color, bold, italic, underlined, strikethrough, value, clickEvent, hoverEvent, insertion);
    }

    public Style withClickEvent(@Nullable ClickEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, event, hoverEvent, insertion);
    }

    public Style withHoverEvent(@Nullable HoverEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, event, insertion);
    }

    public Style withInsertion(@Nullable String value) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, value);
    }

    /** This style with one legacy colour or format applied; RESET clears everything. */
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case OBFUSCATED -> withObfuscated(true);
            case BOLD -> withBold(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case UNDERLINE -> withUnderlined(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> withColor(format);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style result = this;
        for (ChatFormatting format : formats) {
            result = result.applyFormat(format);
        }
        return result;
    }

    /** This style over a parent: fields unset here come from the parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) {
            return parent;
        }
        if (parent == EMPTY) {
            return this;
        }
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent,
                insertion != null ? insertion : parent.insertion);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
                && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent)
                && Objects.equals(insertion, s.insertion));
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + ", clickEvent=" + clickEvent
                + ", hoverEvent=" + hoverEvent + ", insertion=" + insertion + "}";
    }
}

// Stand-in for Brigadier's Suggestion: one completion text for a span of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/** Replace the span with the text to complete the input. */
public class Suggestion {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    /** The same completion widened to a larger span of the command. */
    public Suggestion expand(String command, StringRange range) {
        if (range.equals(this.range)) {
            return this;
        }
        StringBuilder result = new StringBuilder();
        if (range.start() < this.range.start()) {
            result.append(command, range.start(), this.range.start());
        }
        result.append(text);
        if (range.end() > this.range.end()) {
            result.append(command, this.range.end(), range.end());
        }
        return new Suggestion(range, result.toString());
    }

    public int compareToIgnoreCase(Suggestion other) {
        return text.compareToIgnoreCase(other.text);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion other && range.equals(other.range) && text.equals(other.text);
    }

    @Override
    public int hashCode() {
        return range.hashCode() * 31 + text.hashCode();
    }

    @Override
    public String toString() {
        return "Suggestion{range=" + range + ", text='" + text + "'}";
    }
}

// Stand-in for Minecraft's SharedSuggestionProvider: helpers that filter completion candidates.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

/** A source that can be asked for completions; the static helpers suggest the candidates that match. */
public interface SharedSuggestionProvider {
    /**
     * Whether the typed text matches the candidate: at its start, or at the start of a part after
     * '_', '.', '/' or ':'.
     */
    static boolean matchesSubStr(String input, String candidate) {
        int from = 0;
        while (!candidate.startsWith(input, from)) {
            int next = nextSeparator(candidate, from);
            if (next < 0) {
                return false;
            }
            from = next + 1;
        }
        return true;
    }

    private static int nextSeparator(String candidate, int from) {
        for (int i = from; i < candidate.length(); i++) {
            char c = candidate.charAt(i);
            if (c == '_' || c == '.' || c == '/' || c == ':') {
                return i;
            }
        }
        return -1;
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            if (matchesSubStr(remaining, candidate.toLowerCase(Locale.ROOT))) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        return suggest((Iterable<String>) candidates::iterator, builder);
    }

    static CompletableFuture<Suggestions> suggest(String[] candidates, SuggestionsBuilder builder) {
        return suggest(Stream.of(candidates), builder);
    }
}

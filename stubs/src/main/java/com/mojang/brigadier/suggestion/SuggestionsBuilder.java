// Stand-in for Brigadier's SuggestionsBuilder (written from the mod's calls).
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Collects suggestions for the last word of the input. */
public class SuggestionsBuilder {
    private final String input;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String input) {
        this.input = input;
    }

    public String getInput() {
        return input;
    }

    public SuggestionsBuilder suggest(String text) {
        result.add(text);
        return this;
    }

    public Suggestions build() {
        return new Suggestions(result);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}

// Stand-in for Brigadier's SuggestionsBuilder (written from the mod's calls).
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

/** Takes the words a provider offers; nothing here asks for them (there is no chat screen to complete in). */
public class SuggestionsBuilder {
    public SuggestionsBuilder suggest(String text) {
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions());
    }
}

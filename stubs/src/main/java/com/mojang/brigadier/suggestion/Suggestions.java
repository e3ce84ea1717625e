// Stand-in for Brigadier's Suggestions (written from the mod's calls).
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The words a provider offered, in the order it offered them. */
public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return list;
    }
}

// Stand-in for Brigadier's Suggestions (written from the mod's calls).
package com.mojang.brigadier.suggestion;

/** The words a provider offered; plain, as nothing reads them. */
public class Suggestions {
}

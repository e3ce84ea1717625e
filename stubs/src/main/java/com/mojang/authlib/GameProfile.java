// Stand-in for Mojang authlib's game profile: a player's uuid and name (written from the mod's calls).
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID getId, String getName) {
}

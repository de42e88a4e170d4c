// Stand-in for the Minecraft/NeoForge host: GameProfileCache.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final Map<UUID, GameProfile> profiles = new HashMap<>();

    /**
     * Entries live only in memory and never expire, unlike the game's cache, which ages them out
     * and saves them to a file.
     */
    public void add(GameProfile profile) { profiles.put(profile.getId(), profile); }
    public Optional<GameProfile> get(UUID id) { return Optional.ofNullable(profiles.get(id)); }
    public Optional<GameProfile> get(String name) {
        return profiles.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst();
    }
}

// Stand-in for the Minecraft/NeoForge host: GameProfile.
package com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;
    /**
     * Takes any id and name unchecked, where authlib validates them.
     */
    public GameProfile(UUID id, String name) { this.id = id; this.name = name; }
    public UUID getId() { return id; }
    public String getName() { return name; }
    public boolean equals(Object o) { return o instanceof GameProfile g && java.util.Objects.equals(g.id, id) && java.util.Objects.equals(g.name, name); }
    public int hashCode() { return java.util.Objects.hash(id, name); }
    public String toString() { return "GameProfile[id=" + id + ", name=" + name + "]"; }
}

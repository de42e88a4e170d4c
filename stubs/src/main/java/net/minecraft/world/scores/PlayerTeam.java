// Stand-in for the Minecraft/NeoForge host: PlayerTeam.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();

    public PlayerTeam(String name) { this.name = name; }

    public String getName() { return name; }
    public Collection<String> getPlayers() { return players; }
    /**
     * These setters ignore their values, unlike Minecraft, which stores them on the team.
     */
    public void setDisplayName(Component name) { }
    public void setColor(ChatFormatting color) { }
    public void setPlayerPrefix(Component prefix) { }
    public void setAllowFriendlyFire(boolean allow) { }
    public void setSeeFriendlyInvisibles(boolean see) { }
}

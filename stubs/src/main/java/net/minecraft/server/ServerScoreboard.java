// Stand-in for the Minecraft/NeoForge host: ServerScoreboard.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.scores.PlayerTeam;

public class ServerScoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }
    /**
     * Returns the existing team of that name, whereas Minecraft throws when the name is taken.
     */
    public PlayerTeam addPlayerTeam(String name) { return teams.computeIfAbsent(name, PlayerTeam::new); }
    public void removePlayerTeam(PlayerTeam team) { teams.remove(team.getName()); }
    public PlayerTeam getPlayersTeam(String player) {
        for (PlayerTeam t : teams.values()) if (t.getPlayers().contains(player)) return t;
        return null;
    }
    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam old = getPlayersTeam(player);
        if (old != null) old.getPlayers().remove(player);
        return team.getPlayers().add(player);
    }
    public void removePlayerFromTeam(String player, PlayerTeam team) { team.getPlayers().remove(player); }
}

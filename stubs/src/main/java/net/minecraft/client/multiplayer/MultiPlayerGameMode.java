// Stand-in for the Minecraft/NeoForge host: MultiPlayerGameMode.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    /**
     * The menu is called directly with no packet, and only when the open screen's menu has this
     * id.
     */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        if (!(minecraft.screen instanceof AbstractContainerScreen<?> s) || s.getMenu().containerId != containerId || minecraft.player == null) return;
        IntegratedServer server = minecraft.getSingleplayerServer();
        Player p = server == null ? null : server.getPlayerList().getPlayer(minecraft.player.getUUID());
        s.getMenu().clickMenuButton(p != null ? p : minecraft.player, buttonId);
    }
}

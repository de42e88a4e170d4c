/*
 * Shows the arena menu built from a server payload and sends the player's choice back. init adds
 * one button per ladder opponent plus a survival button. Each button calls send with an action
 * number, and send sends the block position from the payload together with that number, then
 * closes the screen. render draws the headings, best score and rules text over the widgets.
 */
package com.pelvinor.client.gui;

import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.world.ArenaModes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Arena menu: duel ladder against fixed opponents, or endless survival waves. */
public class ArenaScreen extends Screen {

    private final StarWarsNetwork.OpenArenaPayload data;

    public static void open(StarWarsNetwork.OpenArenaPayload payload) {
        Minecraft.getInstance().setScreen(new ArenaScreen(payload));
    }

    private ArenaScreen(StarWarsNetwork.OpenArenaPayload payload) {
        super(Component.literal("Arena"));
        this.data = payload;
    }

    @Override
    protected void init() {
        int x = width / 2 - 150;
        int y = height / 2 - 70;
        for (int i = 0; i < ArenaModes.OPPONENTS.length; i++) {
            int idx = i;
            // ladder() acts as the count of opponents beaten. Lower indexes get a tick, the equal
            // index is the next open fight, and higher indexes are locked and disabled. For
            // example, with ladder 2, buttons 0 and 1 are ticked, 2 is open and 3 onward are
            // locked.
            boolean open = i <= data.ladder();
            Button b = addRenderableWidget(Button.builder(
                            Component.literal((i < data.ladder() ? "§a✔ "
                                    : open ? "§f" : "§8🔒 ") + (i + 1) + ". "
                                    + ArenaModes.OPPONENTS[i]),
                            btn -> send(idx))
                    .bounds(x, y + i * 22, 140, 20).build());
            b.active = open;
        }
        // action 10 = survival mode
        addRenderableWidget(Button.builder(
                        Component.literal("§cDeath Star Survival"), btn -> send(10))
                .bounds(x + 160, y, 140, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Close"), btn -> onClose())
                .bounds(width / 2 - 40, y + 140, 80, 20).build());
    }

    private void send(int what) {
        // Opponent buttons send their zero-based index and the survival button sends 10.
        PacketDistributor.sendToServer(new StarWarsNetwork.ArenaActionPayload(data.pos(), what));
        onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Called first so the background and buttons sit underneath the text drawn after it.
        super.render(graphics, mouseX, mouseY, partialTick);
        int x = width / 2 - 150;
        int y = height / 2 - 70;
        graphics.drawCenteredString(font, "§6§l◈ ARENA ◈", width / 2, y - 30, -1);
        graphics.drawString(font, "§7Duel ladder", x, y - 12, -1);
        graphics.drawString(font, "§7Endless waves", x + 160, y - 12, -1);
        graphics.drawString(font, "§eBest score: §f" + data.best(), x + 160, y + 26, -1);
        graphics.drawString(font, "§8Kills 10, waves 50, time.", x + 160, y + 38, -1);
        graphics.drawString(font, "§8Vader joins every 5th wave.", x + 160, y + 50, -1);
        graphics.drawString(font, "§8Nobody dies in the arena:", x + 160, y + 70, -1);
        graphics.drawString(font, "§8a loss just sends you home.", x + 160, y + 82, -1);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

/*
 * Client screen offering four fixed companion orders as buttons, built from an
 * OpenCompanionPayload. open installs it, and init lays out the buttons. Each button sends a
 * CompanionOrderPayload with the payload's entity id and its order keyword, then closes the
 * screen. render draws the companion name and the order carried by the payload.
 */
package com.pelvinor.client.gui;

import com.pelvinor.network.StarWarsNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Order buttons for a companion: each button sends its order to the server and closes
 *  the screen. */
public class CompanionScreen extends Screen {
    public static void open(StarWarsNetwork.OpenCompanionPayload data) {
        Minecraft.getInstance().setScreen(new CompanionScreen(data));
    }

    private final StarWarsNetwork.OpenCompanionPayload data;

    private CompanionScreen(StarWarsNetwork.OpenCompanionPayload data) {
        super(Component.literal(data.name()));
        this.data = data;
    }

    @Override
    protected void init() {
        // 70 is half the 140-px button width, centring the column horizontally.
        int x = width / 2 - 70;
        int y = height / 2 - 34;
        // Column 0 is the keyword sent to the server; column 1 is the label with formatting codes.
        String[][] buttons = {
            {"FOLLOW", "§a➹ Follow me"},
            {"HOLD", "§e⛨ Hold this position"},
            {"ATTACK", "§c⚔ Attack my target"},
            {"DISMISS", "§7Dismiss"}
        };
        for (int i = 0; i < buttons.length; i++) {
            // Copied into a final local so the lambda captures this row's keyword rather than the
            // loop index.
            final String order = buttons[i][0];
            addRenderableWidget(Button.builder(Component.literal(buttons[i][1]), btn -> {
                PacketDistributor.sendToServer(
                    new StarWarsNetwork.CompanionOrderPayload(data.entityId(), order));
                onClose();
            }).bounds(x, y + i * 22, 140, 20).build());
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        g.drawCenteredString(font, "§l" + data.name(), width / 2, height / 2 - 60, 0xFFFFFFFF);
        // Reflects the order at the time the payload arrived; the screen closes on any click, so
        // it is never updated here.
        g.drawCenteredString(font, "§7Current order: §f" + data.order(),
            width / 2, height / 2 - 48, 0xFFFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the screen.
        return false;
    }
}

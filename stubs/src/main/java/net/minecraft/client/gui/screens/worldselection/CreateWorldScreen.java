// Stand-in for the Minecraft/NeoForge host: CreateWorldScreen.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateWorldScreen extends Screen {
    private final Screen lastScreen;

    protected CreateWorldScreen(Screen lastScreen) {
        super(Component.literal("Create New World"));
        this.lastScreen = lastScreen;
    }

    public static void openFresh(Minecraft minecraft, Screen lastScreen) { minecraft.setScreen(new CreateWorldScreen(lastScreen)); }

    @Override
    protected void init() {
        // Always starts a world named New World at once; Minecraft lets the player set name and
        // options first.
        addRenderableWidget(Button.builder(Component.literal("Create New World"), b -> minecraft.createWorldOpenFlows().hostStart("New World")).bounds(width / 2 - 155, height - 28, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose()).bounds(width / 2 + 5, height - 28, 150, 20).build());
    }

    @Override
    public void onClose() { minecraft.setScreen(lastScreen); }
}

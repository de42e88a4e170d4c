// Stand-in for the Minecraft/NeoForge host: SelectWorldScreen.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends Screen {
    protected final Screen lastScreen;

    public SelectWorldScreen(Screen lastScreen) {
        super(Component.literal("Select World"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        // No world list; Minecraft shows saved worlds with play, edit and delete buttons.
        addRenderableWidget(Button.builder(Component.literal("Create New World"), b -> CreateWorldScreen.openFresh(minecraft, this)).bounds(width / 2 - 154, height - 52, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose()).bounds(width / 2 + 4, height - 52, 150, 20).build());
    }

    @Override
    public void onClose() { minecraft.setScreen(lastScreen); }
}

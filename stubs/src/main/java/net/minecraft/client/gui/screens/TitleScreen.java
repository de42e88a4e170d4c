// Stand-in for the Minecraft/NeoForge host: TitleScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.literal("Title Screen")); }

    @Override
    protected void init() {
        int x = width / 2 - 100, y = height / 4 + 48;
        addRenderableWidget(Button.builder(Component.literal("Singleplayer"), b -> minecraft.setScreen(new SelectWorldScreen(this))).bounds(x, y, 200, 20).build());
        // Minecraft's title screen puts Multiplayer here and has no Create New World button;
        // Multiplayer and Realms are absent.
        addRenderableWidget(Button.builder(Component.literal("Create New World"), b -> CreateWorldScreen.openFresh(minecraft, this)).bounds(x, y + 24, 200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Options..."), b -> minecraft.setScreen(new OptionsScreen(this, minecraft.options))).bounds(x, y + 72, 98, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Quit Game"), b -> minecraft.stop()).bounds(x + 102, y + 72, 98, 20).build());
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}

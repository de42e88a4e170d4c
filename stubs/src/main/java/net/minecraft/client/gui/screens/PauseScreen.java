// Stand-in for the Minecraft/NeoForge host: PauseScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal(showPauseMenu ? "Game Menu" : "Game Paused"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        if (!showPauseMenu) return;
        int x = width / 2 - 102, y = height / 4 + 8;
        // Only two buttons; Minecraft's menu also offers save-and-quit and others.
        addRenderableWidget(Button.builder(Component.literal("Back to Game"), b -> minecraft.setScreen(null)).bounds(x, y, 204, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Options..."), b -> minecraft.setScreen(new OptionsScreen(this, minecraft.options))).bounds(x, y + 24, 204, 20).build());
    }
}

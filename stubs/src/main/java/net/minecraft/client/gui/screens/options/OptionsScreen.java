// Stand-in for the Minecraft/NeoForge host: OptionsScreen.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public OptionsScreen(Screen lastScreen, Options options) {
        super(Component.literal("Options"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        // Opens key binds directly; in Minecraft it sits under Controls, beside many other option
        // buttons.
        addRenderableWidget(Button.builder(Component.literal("Key Binds..."), b -> minecraft.setScreen(new KeyBindsScreen(this, options))).bounds(width / 2 - 155, height / 6 + 48, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose()).bounds(width / 2 - 100, height / 6 + 168, 200, 20).build());
    }

    @Override
    public void onClose() { minecraft.setScreen(lastScreen); }
}

// Stand-in for the Minecraft/NeoForge host: KeyBindsScreen.
package net.minecraft.client.gui.screens.options.controls;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

public class KeyBindsScreen extends OptionsSubScreen {
    public KeyBindsScreen(Screen lastScreen, Options options) { super(lastScreen, options, Component.literal("Key Binds")); }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int y = 20;
        for (KeyMapping k : options.keyMappings) {
            // Read-only text lines; Minecraft shows a scrollable list where each binding can be
            // changed.
            g.drawString(font, k.getName() + ": " + k.getTranslatedKeyMessage().getString(), 10, y, 0xFFFFFF);
            y += font.lineHeight;
        }
    }
}

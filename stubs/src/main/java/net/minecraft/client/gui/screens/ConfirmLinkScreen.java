// Stand-in for the Minecraft/NeoForge host: ConfirmLinkScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final Screen lastScreen;
    private final String url;

    public ConfirmLinkScreen(Screen lastScreen, String url) {
        super(Component.literal("Do you want to open the following website?"));
        this.lastScreen = lastScreen;
        this.url = url;
    }

    public static Button.OnPress confirmLink(Screen lastScreen, String url, boolean trusted) {
        // The trusted flag is ignored here.
        return b -> Minecraft.getInstance().setScreen(new ConfirmLinkScreen(lastScreen, url));
    }

    @Override
    protected void init() {
        // Open only prints the address to standard output and returns; Minecraft's screen opens it
        // in the system browser.
        addRenderableWidget(Button.builder(Component.literal("Open"), b -> { System.out.println("[link] " + url); minecraft.setScreen(lastScreen); }).bounds(width / 2 - 154, height / 2 + 20, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> minecraft.setScreen(lastScreen)).bounds(width / 2 + 4, height / 2 + 20, 150, 20).build());
    }

    @Override
    public void render(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, height / 2 - 30, 0xFFFFFF);
        g.drawCenteredString(font, url, width / 2, height / 2 - 10, 0xFFFFFF);
    }

    @Override
    public void onClose() { minecraft.setScreen(lastScreen); }
}

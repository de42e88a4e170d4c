// Stand-in for the Minecraft/NeoForge host: ModListScreen.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Only lists mod display names with a Done button, whereas the NeoForge screen adds search,
 * sorting and a details panel.
 */
public class ModListScreen extends Screen {
    private final Screen parentScreen;
    private List<ModContainer> mods;
    private final List<ModContainer> unsortedMods;

    public ModListScreen(Screen parentScreen) {
        super(Component.literal("Mods"));
        this.parentScreen = parentScreen;
        List<ModContainer> all = new ArrayList<>();
        for (IModInfo info : ModList.get().getMods()) ModList.get().getModContainerById(info.getModId()).ifPresent(all::add);
        this.unsortedMods = List.copyOf(all);
        this.mods = new ArrayList<>(all);
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose()).bounds(6, height - 26, 150, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int y = 10;
        for (ModContainer m : mods) {
            g.drawString(font, m.getModInfo().getDisplayName(), 10, y, 0xFFFFFF);
            y += font.lineHeight + 3;
        }
    }

    @Override
    public void onClose() { minecraft.setScreen(parentScreen); }
}

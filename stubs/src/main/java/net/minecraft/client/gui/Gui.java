// Stand-in for the Minecraft/NeoForge host: Gui.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.gui.GuiLayerManager;

public class Gui {
    private final Minecraft minecraft;
    public final GuiLayerManager layerManager = new GuiLayerManager();

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public void render(GuiGraphics g, DeltaTracker deltaTracker) { layerManager.render(g, deltaTracker); }
}

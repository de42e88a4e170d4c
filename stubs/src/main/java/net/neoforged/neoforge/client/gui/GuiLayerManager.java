// Stand-in for the Minecraft/NeoForge host: GuiLayerManager.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;

public class GuiLayerManager {
    public final List<NamedLayer> layers = new ArrayList<>();

    public GuiLayerManager() {
        // Vanilla layer ids get empty renderers here, so unlike the game nothing is drawn for
        // them.
        for (ResourceLocation id : VanillaGuiLayers.ALL) layers.add(new NamedLayer(id, (g, dt) -> {}));
    }

    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        for (NamedLayer l : List.copyOf(layers)) {
            if (ClientHooks.post(new RenderGuiLayerEvent.Pre(g, deltaTracker, l.name(), l.layer())).isCanceled()) continue;
            l.layer().render(g, deltaTracker);
            ClientHooks.post(new RenderGuiLayerEvent.Post(g, deltaTracker, l.name(), l.layer()));
        }
    }

    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {
    }
}

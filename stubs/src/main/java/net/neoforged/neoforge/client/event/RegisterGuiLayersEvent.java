// Stand-in for the Minecraft/NeoForge host: RegisterGuiLayersEvent.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayerManager.NamedLayer;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<NamedLayer> layers;

    public RegisterGuiLayersEvent(List<NamedLayer> layers) { this.layers = layers; }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).name().equals(id)) return i;
        throw new IllegalArgumentException("No GUI layer " + id);
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) { layers.add(new NamedLayer(id, layer)); }
    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) { layers.add(indexOf(other), new NamedLayer(id, layer)); }
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) { layers.add(indexOf(other) + 1, new NamedLayer(id, layer)); }
}

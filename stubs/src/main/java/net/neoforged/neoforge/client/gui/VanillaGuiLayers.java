// Stand-in for the Minecraft/NeoForge host: VanillaGuiLayers.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds five ids; NeoForge defines many more vanilla layers.
 */
public class VanillaGuiLayers {
    public static final ResourceLocation CROSSHAIR = id("crosshair");
    public static final ResourceLocation HOTBAR = id("hotbar");
    public static final ResourceLocation VEHICLE_HEALTH = id("vehicle_health");
    public static final ResourceLocation BOSS_OVERLAY = id("boss_overlay");
    public static final ResourceLocation CHAT = id("chat");
    static final List<ResourceLocation> ALL = List.of(CROSSHAIR, HOTBAR, VEHICLE_HEALTH, BOSS_OVERLAY, CHAT);

    private static ResourceLocation id(String path) { return ResourceLocation.withDefaultNamespace(path); }
}

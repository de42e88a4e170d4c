// Stand-in for the Minecraft/NeoForge host: Window.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed here; the game's window resizes.
     */
    private final int width = 854, height = 480, guiScale = 2;

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getGuiScaledWidth() { return width / guiScale; }
    public int getGuiScaledHeight() { return height / guiScale; }
}

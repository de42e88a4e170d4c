// Stand-in for the Minecraft/NeoForge host: RenderSystem.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}

// Stand-in for the Minecraft/NeoForge host: Tesselator.
package com.mojang.blaze3d.vertex;

public class Tesselator {
}

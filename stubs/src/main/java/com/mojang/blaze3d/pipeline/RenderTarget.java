// Stand-in for the Minecraft/NeoForge host: RenderTarget.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}

// Stand-in for the Minecraft/NeoForge host: PoseStack.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public static class Pose {
    }
}

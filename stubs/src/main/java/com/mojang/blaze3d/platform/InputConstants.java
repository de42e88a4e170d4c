// Stand-in for the Minecraft/NeoForge host: InputConstants.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM;
    }
}

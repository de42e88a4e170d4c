// Stand-in for the Minecraft/NeoForge host: CameraType.
package net.minecraft.client;

public enum CameraType {
    THIRD_PERSON_FRONT;
}

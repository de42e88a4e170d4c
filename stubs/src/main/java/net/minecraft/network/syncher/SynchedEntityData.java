// Stand-in for the Minecraft/NeoForge host: SynchedEntityData.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public static class Builder {
    }
}

// Stand-in for the Minecraft/NeoForge host: RelativeMovement.
package net.minecraft.world.entity;

public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT
}

// Stand-in for the Minecraft/NeoForge host: InteractionHand.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND;
}

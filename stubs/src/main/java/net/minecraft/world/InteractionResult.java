// Stand-in for the Minecraft/NeoForge host: InteractionResult.
package net.minecraft.world;

public enum InteractionResult {
    CONSUME, FAIL, PASS, SUCCESS;
}

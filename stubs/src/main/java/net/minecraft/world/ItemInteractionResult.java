// Stand-in for the Minecraft/NeoForge host: ItemInteractionResult.
package net.minecraft.world;

public enum ItemInteractionResult {
    FAIL, PASS_TO_DEFAULT_BLOCK_INTERACTION, SUCCESS;
}

// Stand-in for the Minecraft/NeoForge host: ItemDisplayContext.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, FIXED, GUI, NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND;
}

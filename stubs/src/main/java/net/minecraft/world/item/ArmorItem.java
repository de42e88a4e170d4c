// Stand-in for the Minecraft/NeoForge host: ArmorItem.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public enum Type {
        BODY, BOOTS, CHESTPLATE, HELMET, LEGGINGS;
    }
}

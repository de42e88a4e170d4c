// Stand-in for the Minecraft/NeoForge host: ArmorMaterial.
package net.minecraft.world.item;

public record ArmorMaterial() {
    public static class Layer {
    }
}

// Stand-in for the Minecraft/NeoForge host: ItemAttributeModifiers.
package net.minecraft.world.item.component;

public record ItemAttributeModifiers() {
    public static class Builder {
    }
}

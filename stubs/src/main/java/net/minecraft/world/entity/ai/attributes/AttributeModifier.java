// Stand-in for the Minecraft/NeoForge host: AttributeModifier.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, AttributeModifier.Operation operation) {
    public enum Operation {
        ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL, ADD_VALUE;
    }
}

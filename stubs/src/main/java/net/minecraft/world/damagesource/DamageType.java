// Stand-in for the Minecraft/NeoForge host: DamageType.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}

// Stand-in for the Minecraft/NeoForge host: MobEffectInstance.
package net.minecraft.world.effect;

public class MobEffectInstance {
}

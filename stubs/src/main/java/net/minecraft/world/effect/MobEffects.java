// Stand-in for the Minecraft/NeoForge host: MobEffects.
package net.minecraft.world.effect;

public class MobEffects {
}

// Stand-in for the Minecraft/NeoForge host: MobEffect.
package net.minecraft.world.effect;

public class MobEffect {
}

// Stand-in for the Minecraft/NeoForge host: DamageSource.
package net.minecraft.world.damagesource;

public class DamageSource {
}

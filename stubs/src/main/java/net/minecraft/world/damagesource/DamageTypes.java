// Stand-in for the Minecraft/NeoForge host: DamageTypes.
package net.minecraft.world.damagesource;

public class DamageTypes {
}

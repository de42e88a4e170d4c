// Stand-in for the Minecraft/NeoForge host: DamageTypeTags.
package net.minecraft.tags;

public class DamageTypeTags {
}

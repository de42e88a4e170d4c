// Stand-in for the Minecraft/NeoForge host: EntityDataSerializers.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}

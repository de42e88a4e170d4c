// Stand-in for the Minecraft/NeoForge host: EntityArgument.
package net.minecraft.commands.arguments;

public class EntityArgument {
}

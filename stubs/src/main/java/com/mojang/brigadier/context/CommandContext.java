// Stand-in for the Minecraft/NeoForge host: CommandContext.
package com.mojang.brigadier.context;

public class CommandContext<S> {
}

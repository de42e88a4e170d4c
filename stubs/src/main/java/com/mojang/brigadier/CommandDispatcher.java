// Stand-in for the Minecraft/NeoForge host: CommandDispatcher.
package com.mojang.brigadier;

public class CommandDispatcher<S> {
}

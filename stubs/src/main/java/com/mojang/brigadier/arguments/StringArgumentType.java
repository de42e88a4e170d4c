// Stand-in for the Minecraft/NeoForge host: StringArgumentType.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}

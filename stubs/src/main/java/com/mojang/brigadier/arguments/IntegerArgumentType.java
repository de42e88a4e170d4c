// Stand-in for the Minecraft/NeoForge host: IntegerArgumentType.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}

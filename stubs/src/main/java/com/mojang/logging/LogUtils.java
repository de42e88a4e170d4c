// Stand-in for the Minecraft/NeoForge host: LogUtils.
package com.mojang.logging;

public class LogUtils {
}

// Stand-in for the Minecraft/NeoForge host: Axis.
package com.mojang.math;

public interface Axis {
}

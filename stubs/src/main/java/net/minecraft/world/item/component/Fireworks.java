// Stand-in for the Minecraft/NeoForge host: Fireworks.
package net.minecraft.world.item.component;

import java.util.List;

public record Fireworks(int flightDuration, List<FireworkExplosion> explosions) {
}

// Stand-in for the Minecraft/NeoForge host: Villager.
package net.minecraft.world.entity.npc;

public class Villager extends AbstractVillager {
}

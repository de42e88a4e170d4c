// Stand-in for the Minecraft/NeoForge host: ArmorStand.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;

public class ArmorStand extends LivingEntity {
}

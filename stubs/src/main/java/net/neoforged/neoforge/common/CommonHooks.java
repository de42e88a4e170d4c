// Stand-in for the Minecraft/NeoForge host: CommonHooks.
package net.neoforged.neoforge.common;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

public class CommonHooks {
    /**
     * Skips the held item's onLeftClickEntity check that NeoForge also makes.
     */
    public static boolean onPlayerAttackTarget(Player player, Entity target) { return !NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled(); }
}

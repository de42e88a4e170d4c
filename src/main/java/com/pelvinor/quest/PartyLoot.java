package com.pelvinor.quest;

import com.pelvinor.PelviNorConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Personal loot: when a player kills a non-player mob with at least 150 max
 * health, every other player in the killer's party (see {@link Party#around})
 * receives a copy of the drops, into the inventory or dropped at their feet
 * if it is full. Gated behind {@code personalLoot}.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class PartyLoot {
    private PartyLoot() {}

    /**
     * LOWEST priority runs after other handlers have added or removed drops, so the copies match
     * the final list.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void drops(LivingDropsEvent e) {
        if (!PelviNorConfig.personalLoot()) return;
        // Players are never copied, and the 150 max-health threshold keeps ordinary mobs out.
        if (e.getEntity() instanceof Player || e.getEntity().getMaxHealth() < 150) return;
        // Only a direct player kill counts. Environmental deaths and kills by other mobs give no
        // party copies.
        if (!(e.getSource().getEntity() instanceof ServerPlayer killer)) return;

        for (ServerPlayer ally : Party.around(killer)) {
            if (ally == killer) continue;
            int n = 0;
            for (ItemEntity drop : e.getDrops()) {
                // Each ally gets a separate copy, so the killer's original drops stay as they are.
                // Empty stacks are skipped and not counted.
                ItemStack copy = drop.getItem().copy();
                if (copy.isEmpty()) continue;
                // Whatever the inventory cannot take is dropped at the ally's feet.
                if (!ally.getInventory().add(copy)) ally.drop(copy, false);
                n++;
            }
            if (n > 0) ally.displayClientMessage(Component.literal(
                    "§a✦ Personal loot from " + e.getEntity().getName().getString()
                            + " §7(" + n + " item" + (n == 1 ? "" : "s") + ")"), true);
        }
    }
}

package com.pelvinor.item;

import com.pelvinor.Play;
import com.pelvinor.force.ForceData;
import host.Launcher;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** The item tests' player: the console's own in free play (so no campaign scene carries it off),
 *  at the spawn facing south, past any combo or recharge, healthy, empty-handed, not sneaking, with nothing else near. */
final class Kit {
    private Kit() {}

    static ServerPlayer me() {
        Play.run("play");
        ServerPlayer p = Launcher.player;
        ForceData d = ForceData.get(p);
        d.setSagaMode("free");
        d.save(p);
        Play.run("tick 100");   // past any sword combo, item cooldown and Force power recharge
        // Yaw 0 faces +z, south, where the tests hatch their spawn eggs.
        p.teleportTo(Launcher.server.overworld(), 0.5, 64, 0.5, 0, 0);
        // The container size spans the main slots, the armour and the off hand, so all of them are
        // emptied.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) p.getInventory().setItem(i, ItemStack.EMPTY);
        p.setHealth(p.getMaxHealth());
        p.removeAllEffects();
        // Closes any screen left open, such as the galaxy map.
        Minecraft.getInstance().setScreen(null);
        // near() leaves out the player, so the player is not discarded.
        near(Entity.class).forEach(Entity::discard);
        return p;
    }

    /** Entities of that class within 16 blocks of the player, the player aside. */
    static <T extends Entity> List<T> near(Class<T> c) {
        ServerPlayer p = Launcher.player;
        // Dead entities are filtered out, so ones discarded in the same tick are not counted.
        return p.level().getEntitiesOfClass(c, p.getBoundingBox().inflate(16), e -> e != p && e.isAlive());
    }
}

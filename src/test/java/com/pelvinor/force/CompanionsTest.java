/*
 * Tests companions by setting the player against spawned mobs. The first sneak-interact quotes the
 * 300 credit price and the second hires; hiring is refused without credits and beyond the one
 * companion a Padawan may lead. Orders are set from the companion screen or the companions key.
 * Followers cross worlds with the player while holders stay behind. A second connected player
 * shares kill credit and receives personal boss loot. Tests that leave a companion hired dismiss
 * it at the end.
 */
package com.pelvinor.force;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.pelvinor.client.gui.CompanionScreen;
import com.pelvinor.entity.Companions;
import com.pelvinor.registry.ModItems;
import host.Launcher;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

/** Job 32: hiring companions, their orders, following across worlds; party credit and personal loot. */
class CompanionsTest {
    /** A clone trooper hired for its 300 credits. */
    private static Mob hireClone() {
        // The first sneak-interact only quotes the price; the second, with the case's credits in
        // the purse, hires.
        Mob clone = Game.spawn("clone_trooper");
        Game.play("give pelvinor:credit_case", "use");
        Game.sneakInteract();
        assertTrue(Game.sneakInteract().contains("joins you"));
        return clone;
    }

    @Test
    void hiringQuotesAPriceThenTakesTheCredits() {
        Mob clone = Game.spawn("clone_trooper");
        Game.data().spendCredits(Game.data().getCredits());           // an empty purse
        assertTrue(Game.sneakInteract().contains("will join you for §6300"));
        assertTrue(Game.sneakInteract().contains("\"Credits first.\""));
        Game.play("give pelvinor:credit_case", "use");
        Game.sneakInteract();
        assertTrue(Game.sneakInteract().contains("joins you"));
        assertEquals(Launcher.player.getUUID(), Companions.owner(clone));
        // A credit case gives 500 into the emptied purse, so paying 300 leaves 200.
        assertEquals(200, Game.saved().getInt("Credits"));
        // Moving the clone aside lets the attack that follows land on the stormtrooper rather than
        // on the clone.
        clone.setPos(clone.getX() + 3, clone.getY(), clone.getZ());
        Mob trooper = Game.spawn("stormtrooper");
        Game.play("give minecraft:stick", "attack");                   // what you fight, they fight
        assertEquals(trooper, clone.getTarget());
        Game.spawn("clone_trooper");
        assertTrue(Game.sneakInteract().contains("You already lead 1 companion"));   // a Padawan leads one
        dismissAll();
    }

    @Test
    void ordersComeFromTheCompanionScreenAndTheBKey() {
        Mob clone = hireClone();
        Game.sneakInteract();
        assertInstanceOf(CompanionScreen.class, Game.screen());
        Game.click("§e⛨ Hold this position");
        // The order is stored as a string in the mob's persistent data under Companions.ORDER.
        assertEquals("HOLD", clone.getPersistentData().getString(Companions.ORDER));
        assertTrue(Game.play("key key.pelvinor.companions").contains("Companions: follow me"));
        // The key switches the companion back to following.
        assertEquals(Companions.Order.FOLLOW, Companions.order(clone));
        Game.sneakInteract();
        Game.click("§7Dismiss");
        assertNull(Companions.owner(clone));
        // Once dismissed, the clone no longer counts as a companion, so the key finds none nearby.
        assertTrue(Game.play("key key.pelvinor.companions").contains("No companions nearby."));
    }

    @Test
    void followersComeAlongToAnotherWorldButHoldersStay() {
        Mob follower = hireClone();
        Game.play("/starwars planet tatooine", "tick 5");
        // Following puts the companion in the player's new level, within 3 blocks of them.
        assertEquals(Launcher.player.level(), follower.level());
        assertTrue(follower.distanceTo(Launcher.player) < 3);
        Game.sneakInteract();
        Game.click("§e⛨ Hold this position");
        Game.play("/starwars planet naboo", "tick 5");
        // A holding companion stays behind in the old world.
        assertFalse(Launcher.player.level() == follower.level());
        Game.play("/starwars planet tatooine", "tick 5");
        // Returning to Tatooine, where the holder stayed, lets dismissAll find it.
        dismissAll();
    }

    @Test
    void aPartySharesKillsAndBossLoot() {
        Game.play();
        ServerPlayer ally = new ServerPlayer(Launcher.server, Launcher.player.serverLevel(),
                new GameProfile(UUID.nameUUIDFromBytes("Ally".getBytes()), "Ally"));
        ally.setPos(Launcher.player.getX() + 3, Launcher.player.getY(), Launcher.player.getZ());
        // hostJoin adds the ally to the player list, and the finally block removes it again even
        // when an assertion fails.
        Launcher.server.getPlayerList().hostJoin(ally);
        try {
            // Kill credit is compared with the ally's count from before the kill, since that count
            // may already be above zero.
            int kills = ForceData.get(ally).getStoryProgress("kill_stormtrooper");
            // Health 1 lets a single lightsaber hit kill the trooper.
            Game.spawn("stormtrooper").setHealth(1);
            Game.play("give pelvinor:blue_lightsaber", "use", "attack");
            assertEquals(kills + 1, ForceData.get(ally).getStoryProgress("kill_stormtrooper"));
            // Jango yields at the first blow and falls at the second; the ally gets a copy of his template
            Game.spawn("jango_fett").setHealth(20);
            String out = Game.play("give pelvinor:blue_lightsaber", "use", "attack", "attack");
            assertTrue(out.contains("Party credit: §fdefeated"), out);
            assertTrue(out.contains("Personal loot from"), out);
            assertEquals(1, ally.getInventory().countItem(ModItems.GENETIC_TEMPLATE.get()));
        } finally {
            Launcher.server.getPlayerList().hostLeave(ally);
        }
    }

    private static void dismissAll() {
        // Each companion found within 256 of the player is sent DISMISS by its entity id.
        for (Mob m : Companions.of(Launcher.player, 256)) Companions.command(Launcher.player, m.getId(), "DISMISS");
    }
}

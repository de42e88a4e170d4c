/*
 * Checks XP and levelling, rank promotion, alignment shifts and the ending by driving the game
 * through Game's console helpers and reading both the live ForceData and the NBT saved on the
 * player. Two private helpers set a spawned mob's health and strike it once with a lit saber: kill
 * leaves 1 health, so the blow kills, while beatenToAKnee leaves just over 12 percent of max
 * health. Tests that check an exact saved alignment first reset it with the starwars command.
 */
package com.pelvinor.force;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.combat.SaberForm;
import com.pelvinor.network.StarWarsNetwork;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Job 31: XP and levels, ranks, alignment shifts, sparing yielded foes, the ending. */
class ProgressionTest {
    /** Kills the mob hatched from this egg with one blow of a lit saber. */
    private static String kill(String egg) {
        // Health 1 makes one saber blow enough to kill.
        Game.spawn(egg).setHealth(1);
        return Game.play("give pelvinor:blue_lightsaber", "use", "attack");
    }

    /** One blow below an eighth of their health: a boss who can yield does. */
    private static String beatenToAKnee(Mob boss) {
        // For a max of 200 this sets 24.5, a little under an eighth (25); a blow from here is
        // expected to leave the boss yielding, not dead.
        boss.setHealth(boss.getMaxHealth() * 0.12f + 0.5f);
        return Game.play("give pelvinor:blue_lightsaber", "use", "attack");
    }

    @Test
    void killsGiveDoubleXpInFreePlayAndLevelUp() {
        Game.play("/starwars forcelevel 1");
        ForceData d = Game.data();
        d.addXp(-d.getXp());                               // start from no XP
        kill("stormtrooper");                              // 24 health: 4 + 2.4, doubled
        // (4 + 2.4) doubled is 12.8, and the saved XP is expected to be 12.
        assertEquals(12, Game.saved().getInt("XP"));
        float energy = d.getMaxEnergy();
        kill("rancor");                                    // a boss: 150, doubled; level 2 costs 185
        assertEquals(2, Game.saved().getInt("Level"));
        // Worked: 12 from the trooper plus 300 from the rancor, less 185 spent on level 2, leaves
        // 127.
        assertEquals(12 + 300 - 185, Game.saved().getInt("XP"));
        // Reaching level 2 adds 25 to max energy.
        assertEquals(energy + 25, d.getMaxEnergy(), 1e-3);
    }

    @Test
    void promotionWaitsForEveryRequirement() {
        // Level and alignment are set high so that only the rank requirements below decide the
        // outcome.
        Game.play("/starwars forcelevel 8", "/starwars alignment 40");
        ForceData d = Game.data();
        d.setRank(Rank.PADAWAN);
        d.setSaberForm(SaberForm.SHII_CHO);
        d.addFormXp(60);                                   // the form at Adept
        assertFalse(Game.play("tick 100").contains("PROMOTED"));   // no missions, no story trial
        // Completing this quest is enough to lift the block seen in the first 100 ticks.
        d.completeQuest("second_shard");
        String out = Game.play("tick 100");
        assertTrue(out.contains("[chat] §b§l✦ PROMOTED: JEDI KNIGHT ✦"), out);
        assertTrue(out.contains("[title] §bJedi Knight"), out);
        assertEquals("KNIGHT", Game.saved().getString("Rank"));
    }

    @Test
    void killingAnInnocentDarkensYou() {
        // Reset to 0 so the saved value after the kill is exactly -5.
        Game.play("/starwars alignment 0");
        int wronged = Game.data().getStoryProgress(Alignment.WRONGED);
        String out = kill("citizen");
        assertTrue(out.contains("§c☾ Dark -5 §7You killed"), out);
        assertEquals(-5, Game.saved().getInt("Alignment"));
        assertEquals(wronged + 1, Game.data().getStoryProgress(Alignment.WRONGED));
    }

    @Test
    void aYieldedFoeIsSparedBySneakingOrCutDown() {
        Game.play("/starwars alignment 0");
        Mob dooku = Game.spawn("count_dooku");
        String out = beatenToAKnee(dooku);
        assertTrue(out.contains("falls to one knee and yields!"), out);
        // The blow left the boss yielding, not dead.
        assertTrue(dooku.isAlive());
        // A plain right-click only tells how to spare; it must be sneaking to count.
        assertTrue(Game.play("interact").contains("Sneak + right-click to spare them."));
        int spared = Game.data().getStoryProgress("villains_spared");
        assertTrue(Game.sneakInteract().contains("§b☀ Light +8 §7You showed mercy"));
        assertTrue(dooku.isRemoved());
        assertEquals(spared + 1, Game.data().getStoryProgress("villains_spared"));
        // 0 plus 8 for mercy.
        assertEquals(8, Game.saved().getInt("Alignment"));

        Mob again = Game.spawn("count_dooku");
        beatenToAKnee(again);
        out = Game.play("attack");                         // striking one who yielded
        assertTrue(out.contains("§c☾ Dark -6 §7You cut down"), out);
        assertFalse(again.isAlive());
        // 8 minus 6 is 2: the second duel starts from the alignment the first one left.
        assertEquals(2, Game.saved().getInt("Alignment"));
    }

    @Test
    void theEmperorsFallPlaysTheEndingOfYourSide() {
        // High alignment, the fortress quest done and kill_palpatine recorded are the conditions
        // under which attuning emperor is expected to record the light ending.
        Game.play("/starwars alignment 40");
        Game.data().completeQuest("fortress");
        Game.data().recordStoryProgress("kill_palpatine", 1);
        // the Holocron's attune button for The Emperor's Gambit
        PacketDistributor.sendToServer(new StarWarsNetwork.AttuneQuestPayload("emperor"));
        assertEquals(1, Game.data().getStoryProgress("ending_light"));
        assertTrue(Game.saved().getCompound("CompletedQuests").contains("emperor"));
    }
}

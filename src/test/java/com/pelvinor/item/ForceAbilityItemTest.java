/*
 * Checks Force power items cast from the reset player's hand at a bantha hatched a few blocks
 * south, with Force level and alignment set first by starwars console commands. Results are read
 * from the bantha's position, health and effects, the player's health, and the alignment and
 * energy ForceData holds.
 */
package com.pelvinor.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.BanthaEntity;
import com.pelvinor.force.ForceData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

/** Job 17: the Force power items cast push, pull, heal and choke, within the powers' gates. */
class ForceAbilityItemTest {
    /** A bantha spawned that many blocks south of the player. */
    private static BanthaEntity bantha(int z) {
        Play.run("give pelvinor:bantha_spawn_egg", "useon 0 63 " + z);
        return Kit.near(BanthaEntity.class).get(0);
    }

    @Test
    void pushShovesWhatYouFace() {
        Kit.me();
        Play.run("/starwars forcelevel 1");
        BanthaEntity b = bantha(2);
        // The bantha's z is taken before the push, which must move it more than a block further
        // south.
        double z = b.getZ();
        Play.run("give pelvinor:force_push", "use", "tick 2");
        assertTrue(b.getHealth() < b.getMaxHealth(), "the push hurts");
        assertTrue(b.getZ() > z + 1, "and shoves it away: " + z + " -> " + b.getZ());
    }

    @Test
    void pullHealAndChokeDoTheirWork() {
        ServerPlayer p = Kit.me();
        // Level 4 and a light alignment of 20 are set before pull and heal.
        Play.run("/starwars forcelevel 4", "/starwars alignment 20");
        BanthaEntity b = bantha(8);
        double z = b.getZ();
        // From 8 blocks off, the pull must bring it over a block nearer.
        Play.run("give pelvinor:force_pull", "use", "tick 5");
        assertTrue(b.getZ() < z - 1, "pulled near: " + z + " -> " + b.getZ());
        p.setHealth(5f);
        Play.run("give pelvinor:force_heal", "use", "tick 5");
        // From 5 health: 5 + 6 + 1.5 × 4 levels = 17.
        assertEquals(17f, p.getHealth(), 0.01f, "heals 6 and 1.5 a level");
        // Alignment is set to -20 before the choke; reading -22 after it means one choke costs 2.
        Play.run("/starwars alignment -20", "give pelvinor:force_choke", "use");
        assertTrue(b.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "the choked bantha is held");
        assertTrue(b.getHealth() < b.getMaxHealth());
        assertEquals(-22, ForceData.get(p).getAlignment(), "choking darkens you");
    }

    @Test
    void unlearnedOrTiredCastsAreRefused() {
        ServerPlayer p = Kit.me();
        // At level 1 the choke is not learned yet, whatever the alignment.
        Play.run("/starwars forcelevel 1", "/starwars alignment -20");
        BanthaEntity b = bantha(3);
        String out = Play.run("give pelvinor:force_choke", "use");
        assertTrue(out.contains("You have not learned §fForce Choke§7 yet."), out);
        Play.run("/starwars forcelevel 4");
        // Energy is zeroed after the level is raised, so this refusal is for energy, not learning.
        ForceData.get(p).setEnergy(0);
        out = Play.run("use");
        assertTrue(out.contains("Not enough Force energy."), out);
        // Neither refused cast touched the bantha.
        assertEquals(b.getMaxHealth(), b.getHealth());
    }
}

/*
 * Checks lightsaber items by giving them to the reset player, igniting with use and striking with
 * attack at banthas hatched two blocks south. banthas hatches one per x offset and sorts them
 * nearest first, so index 0 is the one straight ahead, and lost gives the damage a target has
 * taken. Kit.me is called again within a test to clear earlier banthas and the hand before
 * comparing two blades.
 */
package com.pelvinor.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.BanthaEntity;
import com.pelvinor.entity.BlasterBolt;
import host.Launcher;
import java.util.Comparator;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** Job 15: lightsabers ignite and retract, hit with their effects, buff while held, and the blaster-saber shoots. */
class LightsaberTest {
    /** Banthas spawned from eggs south of the player, nearest first. */
    private static List<BanthaEntity> banthas(int... xs) {
        // Every egg is used at z 2, along a row at the given x offsets, and the list is sorted by
        // squared distance, so banthas(0, 3) puts the one at x 0 first.
        for (int x : xs) Play.run("give pelvinor:bantha_spawn_egg", "useon " + x + " 63 2");
        return Kit.near(BanthaEntity.class).stream()
                .sorted(Comparator.comparingDouble(b -> b.distanceToSqr(Launcher.player))).toList();
    }

    private static float lost(LivingEntity e) { return e.getMaxHealth() - e.getHealth(); }

    @Test
    void igniteHitAndRetract() {
        ServerPlayer p = Kit.me();
        BanthaEntity b = banthas(0).get(0);
        // The first use ignites the blade and the second retracts it, each read from the held
        // stack with isActive.
        Play.run("give pelvinor:crossguard_red_lightsaber", "use");
        assertTrue(LightsaberItem.isActive(p.getMainHandItem()));
        Play.run("attack");
        assertTrue(lost(b) > 12f, "lost " + lost(b));   // the blade's 13 on a fist's 1, less the hide's armour
        Play.run("use");
        assertFalse(LightsaberItem.isActive(p.getMainHandItem()));
    }

    @Test
    void litBladesBurnAndHeal() {
        ServerPlayer p = Kit.me();
        BanthaEntity b = banthas(0).get(0);
        Play.run("give pelvinor:kylo_lightsaber", "attack");   // the first swing ignites it
        // Burning is read from the saved Fire ticks, above 0 while alight.
        assertTrue(b.saveWithoutId(new CompoundTag()).getShort("Fire") > 0, "the unstable blade sets the target alight");
        p.setHealth(10f);
        Play.run("tick 20", "give pelvinor:luke_lightsaber", "use", "attack");
        // From 10 health, one hit with the healer's blade gives 11.5.
        assertEquals(11.5f, p.getHealth(), 0.01f, "the healer's blade gives back 1.5 a hit");
    }

    @Test
    void otherBladesStrikeToo() {
        ServerPlayer p = Kit.me();
        List<BanthaEntity> two = banthas(0, 3);
        Play.run("give pelvinor:double_red_lightsaber", "use", "attack");
        // The bantha three blocks aside must lose 7, give or take 1.
        assertEquals(7f, lost(two.get(1)), 1f, "the second blade sweeps the bantha beside");
        // A Jar Kai's twin blade strikes again only while the off hand is free.
        Kit.me();
        BanthaEntity twin = banthas(0).get(0);
        Play.run("give pelvinor:jarkai_blue_lightsaber", "use", "attack");
        Kit.me();
        BanthaEntity single = banthas(0).get(0);
        // Bread fills the off hand, so this Jar Kai strikes without its twin; the first one,
        // struck with the off hand free, must lose over 3 more.
        Play.run("give minecraft:bread offhand", "give pelvinor:jarkai_blue_lightsaber", "use", "attack");
        assertTrue(lost(twin) > lost(single) + 3f, lost(twin) + " vs " + lost(single));
    }

    @Test
    void heldSaberBuffsOnlyWhileLit() {
        ServerPlayer p = Kit.me();
        // Held unlit for 21 ticks, the saber grants no resistance; lit and held 21 ticks more, it
        // does.
        Play.run("give pelvinor:obi_wan_lightsaber", "tick 21");
        assertFalse(p.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        Play.run("use", "tick 21");
        assertTrue(p.hasEffect(MobEffects.DAMAGE_RESISTANCE), "Soresu guards while the blade is lit");
    }

    @Test
    void blasterSaberFiresWhenLitAndSneaking() {
        ServerPlayer p = Kit.me();
        // With sneak held, the first use on an unlit blade only ignites it, so no bolt appears
        // until the second use.
        Play.run("give pelvinor:ezra_blaster_saber", "hold key.sneak", "use");
        assertTrue(LightsaberItem.isActive(p.getMainHandItem()), "sneak-use of an unlit blade ignites it");
        assertTrue(Kit.near(BlasterBolt.class).isEmpty());
        Play.run("use");
        assertEquals(1, Kit.near(BlasterBolt.class).size());
        assertTrue(LightsaberItem.isActive(p.getMainHandItem()), "the shot leaves the blade lit");
        // Sneak is released so it is not left held.
        Play.run("release key.sneak");
    }
}

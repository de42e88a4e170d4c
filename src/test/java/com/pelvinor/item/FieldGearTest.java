/*
 * Checks field gear items, each used from the reset player through Play console lines, reading
 * health, hydration, item damage and nearby entities. bantha hatches a bantha z blocks south and
 * returns the first one Kit.near finds, the only one there since Kit.me discards nearby entities
 * first. The canteen test pours water in front of the player and removes it at the end so later
 * tests find dry ground at the spawn.
 */
package com.pelvinor.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.BanthaEntity;
import com.pelvinor.entity.BlasterBolt;
import com.pelvinor.entity.TurretEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Job 21: thermal detonator, canteen, bacta patch, vibroblade and turret items. */
class FieldGearTest {
    private static BanthaEntity bantha(int z) {
        Play.run("give pelvinor:bantha_spawn_egg", "useon 0 63 " + z);
        return Kit.near(BanthaEntity.class).get(0);
    }

    @Test
    void detonatorIsThrownAndBlows() {
        ServerPlayer p = Kit.me();
        BanthaEntity b = bantha(4);
        // Two detonators are given so one is left after the throw; the thrown one is counted as a
        // BlasterBolt entity.
        Play.run("give pelvinor:thermal_detonator 2", "use");
        assertEquals(1, p.getMainHandItem().getCount());
        assertEquals(1, Kit.near(BlasterBolt.class).size());
        // After 20 ticks more than 15 health must be gone, more than the throw's 12 alone, so the
        // blast has landed too.
        Play.run("tick 20");
        assertTrue(b.getMaxHealth() - b.getHealth() > 15f, "hit by the 12 of the throw and then the blast: " + b.getHealth());
    }

    @Test
    void canteenDrinksRunsDryAndRefillsAtWater() {
        ServerPlayer p = Kit.me();
        ForceData d = ForceData.get(p);
        // Hydration starts at 5 so a drink has room to show: one drink brings it to 11, a gain of
        // 6.
        d.setHydration(5f);
        Play.run("give minecraft:water_bucket", "useon 0 63 2");  // poured two blocks ahead, below the line of sight
        assertTrue(p.getMainHandItem().is(Items.BUCKET) && p.level().getBlockState(new BlockPos(0, 64, 2)).is(Blocks.WATER));
        Play.run("give pelvinor:canteen", "use");
        assertEquals(11f, d.getHydration(), 0.01f);
        // Damage 1 out of 5 marks one drink spent.
        assertEquals(1, p.getMainHandItem().getDamageValue(), "one drink of five gone");
        // Four more drinks, 20 ticks apart, spend the other four, so the next use finds the
        // canteen empty.
        for (int i = 0; i < 4; i++) Play.run("tick 20", "use");
        String out = Play.run("tick 20", "use");
        assertTrue(out.contains("Your canteen is empty. Fill it at any water source."), out);
        p.setXRot(30);                                           // looking down at the water
        Play.run("tick 20", "use");
        // Damage back to 0 means a full refill.
        assertEquals(0, p.getMainHandItem().getDamageValue(), "filled at the water in view");
        // The poured water is removed so later tests at the spawn do not stand beside it.
        p.level().setBlock(new BlockPos(0, 64, 2), Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void bactaHealsOnlyTheHurt() {
        ServerPlayer p = Kit.me();
        Play.run("give pelvinor:bacta_patch 2", "use");
        // At full health the patch is refused and not spent.
        assertEquals(2, p.getMainHandItem().getCount(), "not used up at full health");
        p.setHealth(6f);
        Play.run("use");
        // From 6 health to 14, so one patch heals 8.
        assertEquals(14f, p.getHealth(), 0.01f);
        assertEquals(1, p.getMainHandItem().getCount());
    }

    @Test
    void vibrobladeCutsHarderThanAFist() {
        Kit.me();
        BanthaEntity b = bantha(2);
        Play.run("give pelvinor:vibroblade", "attack");
        assertTrue(b.getMaxHealth() - b.getHealth() > 7f, "a fist's 1 and the blade's 7, less the hide's armour: " + b.getHealth());
    }

    @Test
    void turretItemSetsUpAnOwnedTurret() {
        ServerPlayer p = Kit.me();
        Play.run("give pelvinor:ion_turret", "useon 0 63 3");
        TurretEntity t = Kit.near(TurretEntity.class).get(0);
        assertEquals(TurretEntity.Kind.ION, t.kind());
        assertTrue(p.getMainHandItem().isEmpty());
        // Air is given to empty the hand, so this interaction is bare-handed.
        String out = Play.run("give minecraft:air", "interact");
        assertTrue(out.contains("sneak + right-click to pack up"), "the owner is told how to pack it: " + out);
        // A sneaking interaction by the owner packs it: the turret entity dies and a turret item
        // lies near instead.
        Play.run("hold key.sneak", "interact", "release key.sneak");
        assertFalse(t.isAlive(), "its owner packs it up");
        assertTrue(Kit.near(ItemEntity.class).get(0).getItem().is(ModItems.ION_TURRET.get()));
    }
}

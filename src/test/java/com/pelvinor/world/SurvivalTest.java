/*
 * Checks each planet's climate through SurvivalHandler.climate and its effect on body temperature
 * and hydration stored in ForceData. The first test resets both values and runs 200 ticks on Hoth
 * and then on Tatooine to compare their drift. The second stands at a fixed spot on Hoth, adds a
 * roof, a campfire and leather armour one by one and checks the climate after each change, then
 * removes them again.
 */
package com.pelvinor.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.force.ForceData;
import com.pelvinor.survival.SurvivalHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 46: survival: the planet's climate, body temperature and hydration. */
class SurvivalTest {
    static ServerPlayer p;

    @BeforeAll
    static void freePlay() {
        p = Play.freePlay();
    }

    @Test
    void hothChillsTheBodyAndTatooineDrainsWaterFaster() {
        ForceData d = ForceData.get(p);
        Play.run("/starwars planet hoth");
        // Body temperature and hydration are reset so that both planets start from the same
        // values.
        d.setBodyTemp(0);
        d.setHydration(20);
        // 200 ticks are ten seconds of exposure.
        Play.run("tick 200");
        assertTrue(d.getBodyTemp() < -10, "body " + d.getBodyTemp());
        // Hydration lost on Hoth, used as the baseline the Tatooine drain has to beat.
        float coldDrain = 20 - d.getHydration();
        assertTrue(coldDrain > 0, "hydration " + d.getHydration());
        Play.run("/starwars planet tatooine");
        d.setBodyTemp(0);
        d.setHydration(20);
        Play.run("tick 200");
        assertTrue(d.getBodyTemp() > 10, "body " + d.getBodyTemp());
        assertTrue(20 - d.getHydration() > coldDrain, "hydration " + d.getHydration());
    }

    @Test
    void shelterFireAndWarmClothesTemperTheColdButNeverTurnItHot() {
        Play.run("/starwars planet hoth");
        ServerLevel l = p.serverLevel();
        // The topmost motion-blocking position at x -200, z 150, where the player stands.
        BlockPos at = l.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(-200, 0, 150));
        // The 0.5 offsets centre the player on the block, so the roof and the fire are measured
        // from a known spot.
        p.teleportTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        assertEquals(-70f, SurvivalHandler.climate(p), 0.01f); // Hoth by day, in the open
        // A stone block four above the player serves as the roof.
        l.setBlock(at.above(4), Blocks.STONE.defaultBlockState(), 3);
        // A roof keeps 45 percent of the cold: -70 × 0.45 = -31.5.
        assertEquals(-70f * 0.45f, SurvivalHandler.climate(p), 0.01f); // under a roof
        l.setBlock(at.east(2), Blocks.CAMPFIRE.defaultBlockState(), 3);
        // A campfire two blocks east adds 18: -31.5 + 18 = -13.5.
        assertEquals(-70f * 0.45f + 18f, SurvivalHandler.climate(p), 0.01f); // by a fire
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
        p.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.LEATHER_LEGGINGS));
        // -13.5 + 28 would be 14.5, but the insulation only lifts the climate up to zero.
        assertEquals(0f, SurvivalHandler.climate(p), 0.01f); // 28 of hide insulation stops at zero
        l.setBlock(at.above(4), Blocks.AIR.defaultBlockState(), 3);
        l.setBlock(at.east(2), Blocks.AIR.defaultBlockState(), 3);
        // With the roof and fire removed the armour still applies in the open: -70 + 28 = -42.
        assertEquals(-70f + 28f, SurvivalHandler.climate(p), 0.01f);
        // The armour is removed so that later tests start unclothed.
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        p.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
    }
}

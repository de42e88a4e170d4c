package com.pelvinor.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.force.ForceData;
import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 24: moisture condensers and vaporators gather water to drink and to fill canteens, bottles and buckets. */
class MoistureTest {
    /** The level's own random ticks come from its random, seeded here so that they fall the same way each run. */
    @BeforeEach
    void seedTheLevel() {
        Play.run("play");
        // Seeded before every test, so each test's ticks fall the same way whatever order the
        // tests run in.
        Launcher.player.serverLevel().random.setSeed(0);
    }

    /** One random tick of the block, as the level gives it now and then. */
    private static void weather(int x, int y, int z) {
        ServerLevel l = Launcher.player.serverLevel();
        BlockPos p = new BlockPos(x, y, z);
        // Called directly, so a test decides exactly how many random ticks a block gets.
        l.getBlockState(p).randomTick(l, p, l.random);
    }

    private static int water(int x, int y, int z, IntegerProperty prop) {
        return Launcher.player.level().getBlockState(new BlockPos(x, y, z)).getValue(prop);
    }

    @Test
    void vaporatorGathersWaterToDrink() {
        // Used on y 63, the vaporator takes y 64 and 65; its water is read from either half.
        Play.run("play", "give pelvinor:moisture_vaporator", "useon 2 63 2");
        weather(2, 64, 2);
        // With this seed, one tick adds one drink.
        assertEquals(1, water(2, 65, 2, MoistureVaporatorBlock.WATER));
        ForceData d = ForceData.get(Launcher.player);
        // 10 before drinking, so the 16 below shows one drink adds 6.
        d.setHydration(10);
        // The hand is empty again after placing it: drinking, from the upper half.
        String out = Play.run("useon 2 65 2");
        // The tank holds 8.
        assertTrue(out.contains("[actionbar] §bClean, cold water. §7(0/8 left)"), out);
        assertEquals(16f, d.getHydration());
        assertEquals(1, d.getStoryProgress("drinks"));
        // The lower half reads empty as well.
        assertEquals(0, water(2, 64, 2, MoistureVaporatorBlock.WATER));
    }

    @Test
    void bottlesCanteensAndBucketsFillFromTheTanks() {
        Play.run("play", "give pelvinor:moisture_condenser", "useon 4 63 4", "give minecraft:glass_bottle");
        var p = Launcher.player;
        // An empty tank refuses and leaves the bottle as it was.
        assertTrue(Play.run("useon 4 64 4").contains("The vaporator is still collecting water."));
        assertTrue(p.getMainHandItem().is(Items.GLASS_BOTTLE));
        weather(4, 64, 4);
        Play.run("useon 4 64 4");
        assertTrue(p.getMainHandItem().is(Items.POTION));
        assertEquals(0, water(4, 64, 4, MoistureCondenserBlock.WATER));
        // A drunk-from canteen is refilled whole by one stored drink.
        Play.run("give pelvinor:canteen", "use");
        // Damage 1 is one drink taken from the canteen.
        assertEquals(1, p.getMainHandItem().getDamageValue());
        weather(4, 64, 4);
        Play.run("useon 4 64 4");
        // One stored drink brings it back to 0 damage.
        assertEquals(0, p.getMainHandItem().getDamageValue());
        // A bucket takes four from a vaporator, not fewer.
        Play.run("give pelvinor:moisture_vaporator", "useon 6 63 4", "give minecraft:bucket");
        // Three ticks make 3 of 8, one short of a bucket.
        for (int i = 0; i < 3; i++) weather(6, 64, 4);
        assertTrue(Play.run("useon 6 64 4").contains("Not enough water yet: 3/8 (a bucket takes 4)."));
        weather(6, 64, 4);
        Play.run("useon 6 64 4");
        assertTrue(p.getMainHandItem().is(Items.WATER_BUCKET));
        // The bucket takes all 4 and leaves 0.
        assertEquals(0, water(6, 65, 4, MoistureVaporatorBlock.WATER));
    }

    @Test
    void onlyTheOpenSkyFeedsThem() {
        // Covered first, so no tick of the server's sees them under the open sky.
        Play.run("play", "give minecraft:stone", "useon 8 65 6", "give pelvinor:moisture_condenser", "useon 8 63 6",
                "give minecraft:stone", "useon 10 66 6", "give pelvinor:moisture_vaporator", "useon 10 63 6");
        // Under a roof a tick adds nothing, even with the seed fixed.
        weather(8, 64, 6);
        weather(10, 64, 6);
        assertEquals(0, water(8, 64, 6, MoistureCondenserBlock.WATER));
        assertEquals(0, water(10, 64, 6, MoistureVaporatorBlock.WATER));
    }
}

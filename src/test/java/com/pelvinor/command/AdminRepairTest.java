/*
 * Drives admin repair commands through scripted play and then checks the server world directly.
 * One test reads the garrison count from the command's output and scans the Death Star level for
 * tagged stormtroopers. The other wrecks the block under the Hoth arrival point and expects the
 * rebuild command to put a solid block there again.
 */
package com.pelvinor.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.structure.StructureState;
import host.Launcher;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Job 9: an admin regarrisons the Death Star and rebuilds a landing site. */
class AdminRepairTest {
    @Test
    void garrisonPutsTroopsAboardTheDeathStar() {
        String out = Play.run("play", "/starwars deathstar garrison");
        // The count is captured as a group so the assertion can require it above zero, not just
        // that the message appeared; find() is checked first because group() throws when nothing
        // matched.
        Matcher m = Pattern.compile("Death Star garrisoned: (\\d+) troopers").matcher(out);
        assertTrue(m.find() && Integer.parseInt(m.group(1)) > 0, out);
        ServerLevel ds = Launcher.server.getLevel(ModDimensions.DEATH_STAR);
        boolean troopers = false;
        for (var e : ds.getAllEntities())
            troopers |= e.getType() == ModEntities.STORMTROOPER.get() && e.getTags().contains("swm_deathstar");
        assertTrue(troopers);
    }

    @Test
    void rebuildRaisesAFreshLandingSiteOnThisWorld() {
        Play.run("play", "/starwars planet hoth");
        ServerLevel hoth = Launcher.server.getLevel(ModDimensions.HOTH);
        StructureState state = StructureState.get(hoth);
        BlockPos old = state.arrival;
        hoth.setBlock(old.below(), Blocks.AIR.defaultBlockState(), 3); // the landing pad is wrecked
        String out = Play.run("/starwars rebuild");
        // state.arrival is read again after the rebuild instead of reusing old, so the checks
        // follow wherever the rebuilt site was placed.
        assertTrue(out.contains("§aLanding site rebuilt at " + state.arrival.toShortString()), out);
        assertFalse(hoth.getBlockState(state.arrival.below()).isAir());
    }
}

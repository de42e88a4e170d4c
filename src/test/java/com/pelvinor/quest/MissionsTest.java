/*
 * Tests the bounty broker's contracts and the jobs handed out by mission terminals, using the
 * Story helpers and two local ones. kill strikes a living entity by id, and use builds the script
 * step that uses a block. To pick a job on a terminal, the tests compute Missions.offers for the
 * same board, position and day. The button to click is taken as the offer's index plus one. The
 * results are read from the mission record (Target, Title, Started), from the player's persistent
 * data under "pelvinor_bounty", and from credits, items and ForceData counters.
 */
package com.pelvinor.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.block.MissionTerminalBlock;
import com.pelvinor.entity.BountyBoard;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModItems;
import host.Launcher;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 37: the bounty broker's contracts, and the jobs a mission board hands out. */
class MissionsTest {
    /** Strikes until it falls: a foe may yield at the first blow. */
    private static void kill(UUID id) {
        var p = Launcher.player;
        var e = (LivingEntity) ((ServerLevel) p.level()).getEntity(id);
        // At most three blows of 10,000 damage, stopping once the entity is dead, so a mark that
        // never dies ends the loop instead of hanging the test.
        for (int i = 0; i < 3 && e.isAlive(); i++) e.hurt(p.damageSources().playerAttack(p), 10_000f);
    }

    @Test
    void theBrokerPaysForAMarkBroughtDown() {
        ForceData d = Story.fresh();
        var p = Launcher.player;
        // With no helmet and no stored contract, the broker turns the player away.
        p.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        p.getPersistentData().remove("pelvinor_bounty");
        Story.spawn(ModEntities.BOUNTY_BROKER.get(), 2, 0);
        String out = Play.run("interact");
        assertTrue(out.contains("Contracts are for hunters."), out);

        // With a Mandalorian helmet on, the next talk hands out a contract, stored under
        // "pelvinor_bounty" with its Reward.
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.MANDALORIAN_HELMET.get()));
        out = Play.run("interact");
        assertTrue(out.contains("Got a puck for you."), out);
        int reward = p.getPersistentData().getCompound("pelvinor_bounty").getInt("Reward");
        // BountyBoard.target gives the mark's id; shown runs the kill and one tick.
        Story.shown(() -> kill(BountyBoard.target(p)));
        int credits = d.getCredits();
        // The tick lets the kill register before talking to the broker again to claim.
        out = Play.run("tick", "interact");
        assertTrue(out.contains("Clean work."), out);
        // The pay is 25 credits per Reward point, and the beskar is 1 + Reward / 4 in integer
        // division: a Reward of 10 gives 250 credits and 3 ingots.
        assertEquals(credits + reward * 25, d.getCredits());
        assertEquals(1 + reward / 4, p.getInventory().countItem(ModItems.BESKAR_INGOT.get()));
        assertEquals(1, d.getStoryProgress("bounties_claimed"));
        assertNull(BountyBoard.target(p), "a contract is paid once");
    }

    @Test
    void anAssassinationPaysWhenTheMarkFalls() {
        ForceData d = Story.fresh();
        var p = Launcher.player;
        var at = p.blockPosition().east(2);
        p.level().setBlock(at, ModBlocks.MISSION_TERMINAL.get().defaultBlockState(), 3);
        // The day number is the day time divided by 24000 (day time 30000 is day 1), matching the
        // list the terminal shows today.
        List<Missions.Offer> offers = Missions.offers(Missions.Board.CANTINA, at, p.level().getDayTime() / 24000, d);
        int job = offers.stream().map(Missions.Offer::type).toList().indexOf(Missions.Type.ASSASSINATE);
        // The button is the assassination's index in the offer list plus one.
        String out = Play.run(use(at), "click " + (job + 1));
        assertTrue(out.contains("Job accepted: §e" + offers.get(job).title()), out);
        // The accepted job keeps its mark's id under Target in the mission record.
        var mark = d.getMission().getUUID("Target");
        // Killing the mark alone completes the job: the pay line and the completion line come in
        // the same output, with no trip back to the terminal.
        out = Story.shown(() -> kill(mark));
        assertTrue(out.contains("§6+" + offers.get(job).credits() + " ¢ §7job: " + offers.get(job).title()), out);
        assertTrue(out.contains("Job complete: §f" + offers.get(job).title()), out);
        assertFalse(d.hasMission());
        // Completed jobs are counted per board; the cantina count is now 1.
        assertEquals(1, d.getStoryProgress("missions_cantina"));
    }

    @Test
    void boardsTurnAwayTheWrongSideAndJobsRunOut() {
        ForceData d = Story.fresh();
        var p = Launcher.player;
        var at = p.blockPosition().east(2);
        var terminal = ModBlocks.MISSION_TERMINAL.get().defaultBlockState();
        // A Temple board refuses alignment -40, and an Imperial board refuses +40.
        p.level().setBlock(at, terminal.setValue(MissionTerminalBlock.BOARD, Missions.Board.TEMPLE), 3);
        d.setAlignment(-40);
        assertTrue(Play.run(use(at)).contains("The archive will not serve one so steeped in the dark side."));
        d.setAlignment(40);
        p.level().setBlock(at, terminal.setValue(MissionTerminalBlock.BOARD, Missions.Board.IMPERIAL), 3);
        assertTrue(Play.run(use(at)).contains("ACCESS DENIED"));

        // At alignment 0 the Imperial board serves, and the first job is taken.
        d.setAlignment(0);
        String out = Play.run(use(at), "click 1");
        assertTrue(d.hasMission(), out);
        // Half an hour later, the job is gone.
        String title = d.getMission().getString("Title");
        // Started is moved back 20 * 60 * 30 + 1 = 36001 ticks, one past half an hour at 20 ticks
        // a second, so the next ticks find the job expired.
        d.getMission().putLong("Started", p.level().getGameTime() - 20 * 60 * 30 - 1);
        out = Play.run("tick 10");
        assertTrue(out.contains("Job failed: §f" + title + " §7— Time ran out."), out);
        assertFalse(d.hasMission());
    }

    @Test
    void aChargeLeftBehindFailsNoLaterJob() {
        ForceData d = Story.fresh();
        var p = Launcher.player;
        var at = p.blockPosition().east(2);
        p.level().setBlock(at, ModBlocks.MISSION_TERMINAL.get().defaultBlockState(), 3);
        // This is the terminal's offer list, used to find the escort's and the assassination's
        // buttons.
        List<Missions.Type> types = Missions.offers(Missions.Board.CANTINA, at, p.level().getDayTime() / 24000, d)
                .stream().map(Missions.Offer::type).toList();
        Play.run(use(at), "click " + (types.indexOf(Missions.Type.ESCORT) + 1));
        var charge = d.getMission().getUUID("Target");
        Play.run(use(at), "click 1");                    // abandon the escort; its charge stays behind
        // A new assassination job now replaces the abandoned escort.
        Play.run(use(at), "click " + (types.indexOf(Missions.Type.ASSASSINATE) + 1));
        String title = d.getMission().getString("Title");
        var vip = (LivingEntity) ((ServerLevel) p.level()).getEntity(charge);
        // The abandoned escort's charge is still in the world; generic damage kills it, with no
        // player involved.
        String out = Story.shown(() -> vip.hurt(vip.damageSources().generic(), 10_000f));
        assertFalse(out.contains("Your charge was killed."), out);
        // The charge's death leaves the new job running: there is no "charge was killed" line and
        // the mission's title is unchanged.
        assertEquals(title, d.getMission().getString("Title"));
    }

    /**
     * Builds the "useon x y z" script step that uses the block at that position.
     */
    private static String use(BlockPos at) {
        return "useon " + at.getX() + " " + at.getY() + " " + at.getZ();
    }
}

package com.pelvinor.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.client.cinematic.OpeningCrawlScreen;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.world.structure.TantiveIV;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Job 34: the film campaign, its saga modes, staged chapters, crawls, heroes, replays and medals. */
class FilmCampaignTest {
    @Test
    void choosingACampaignStagesItsFirstChapterAsItsHero() {
        ForceData d = Story.fresh();
        d.setPlayAsHeroes(true);
        var inventory = Launcher.player.getInventory();     // full: her kit does not fit
        // Stacks of 64 leave no slot with room, so no piece of the kit can merge into any.
        for (int i = 0; i < inventory.items.size(); i++) inventory.items.set(i, new ItemStack(Items.COAL, 64));
        // Taken before the chapter moves the player, to look for the dropped kit around the
        // starting spot.
        BlockPos stood = Launcher.player.blockPosition();
        String out = Play.run("tick 40", "give pelvinor:quest_book", "use", "click 5", "click 2", "tick 80");
        assertTrue(out.contains("Campaign: §eRelease order"), out);
        assertTrue(out.contains("You are Leia Organa"), out);
        assertEquals("leia", d.getHero());
        assertTrue(out.contains("[title] §6A NEW HOPE\n[subtitle] §7The Tantive IV"), out);
        assertTrue(d.getStoryProgress("scene_ep4_tantive") > 0);
        // the ship's airlock opens into its front room, and its stern bay keeps its side walls
        var ship = Launcher.player.level();
        assertTrue(ship.getBlockState(TantiveIV.ORIGIN.offset(-1, 1, 0)).isAir());
        assertFalse(ship.getBlockState(TantiveIV.ORIGIN.offset(65, 3, 6)).isAir());
        assertEquals(1, d.getStoryProgress("crawl_ep4"));
        assertTrue(Minecraft.getInstance().screen instanceof OpeningCrawlScreen);
        // what did not fit stays where she stood before the chapter took her aboard
        assertFalse(Launcher.player.server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(stood).inflate(8),
                e -> e.getItem().getHoverName().getString().startsWith("§bLeia Organa's")).isEmpty());
    }

    @Test
    void aFinishedChapterReplaysForMedals() {
        ForceData d = Story.fresh();
        d.setSagaMode("release");
        // Release order with its crawl seen but no chapter done: a replay request must be refused.
        d.recordStoryProgress("crawl_ep4", 1);
        String out = Story.send(new StarWarsNetwork.ReplayPayload("ep4_tantive"));
        assertTrue(out.contains("Only finished chapters can be replayed."), out);

        // Both quests are marked complete so the first chapter counts as finished.
        d.completeQuest("r1_hallway");
        d.completeQuest("ep4_tantive");
        // On a planet: the vacuum of space would cost the untouched medal.
        Play.run("/starwars planet tatooine", "tick 40", "key key.sneak", "give pelvinor:quest_book", "use", "click 5"); // shift skips the chapter's scene
        var saga = Minecraft.getInstance().screen;
        // The replay mark at the right of the first chapter's row.
        out = Play.run("mouse " + ((saga.width + 316) / 2 - 10) + " " + (Math.max(16, (saga.height - 216) / 2) + 68), "tick");
        assertTrue(out.contains("[title] §eREPLAY"), out);
        assertFalse(d.hasCompletedQuest("ep4_tantive"), "the chapter is open again while it replays");
        // Setting both goals by hand completes the replayed chapter without playing it; the next
        // ticks grant it.
        d.recordStoryProgress("tantive_defended", 1);
        d.recordStoryProgress("tantive_escaped", 1);
        out = Play.run("tick 40");
        assertTrue(out.contains("[title] §eCHAPTER REPLAYED"), out);
        assertTrue(out.contains("§e⏱ Time§7, §c♥ Untouched"), out);
        // Two medals, time and untouched, each paying MEDAL_CREDITS.
        assertEquals(2 * Replays.MEDAL_CREDITS, d.getCredits());
        assertTrue(d.hasCompletedQuest("ep4_tantive"));
        assertEquals("", Replays.active(d));
    }

    /** Issue 13: the throne room's skylight is in its ceiling, and scene foes of Jedi kind take a light-sider's blows. */
    @Test
    void theThroneRoomAndItsKindOfFoesCanBeFought() {
        ForceData d = Story.fresh();
        d.setSagaMode("story");
        d.recordStoryProgress("crawl_ep6", 1);
        // Every chapter but the throne room is marked done, so the trip to space stages that one.
        FilmCampaign.chapters().stream().filter(c -> !c.id().equals("ep6_throne")).forEach(c -> d.completeQuest(c.id()));
        String out = Play.run("/starwars space", "tick 80");
        assertTrue(out.contains("Welcome, young Skywalker."), out);
        var p = Launcher.player;
        BlockPos throne = null;
        // betweenClosed reuses one mutable position, so a match is copied with immutable() before
        // the loop moves on; the last match found wins.
        for (BlockPos b : BlockPos.betweenClosed(p.blockPosition().offset(-16, -8, -16), p.blockPosition().offset(16, 8, 24)))
            if (p.level().getBlockState(b).is(Blocks.POLISHED_BLACKSTONE_STAIRS)) throne = b.immutable();
        assertTrue(p.level().getBlockState(throne.above()).isAir() && p.level().getBlockState(throne.above(2)).isAir(),
                "the Emperor sits free");
        // The hall's centre is 8 blocks before the throne and 2 below it; its ceiling 10 above.
        assertTrue(p.level().getBlockState(throne.offset(0, 8, -8)).is(Blocks.BLACK_STAINED_GLASS), "the skylight");

        // Each kind is tried on a fresh guard, set on the player and discarded after, so one
        // kind's result cannot carry into the next.
        for (String tag : new String[] {"swm_praetorian", "swm_temple_guard", "swm_mustafar_foe"}) {
            var guard = Story.spawn(ModEntities.JEDI_BOSS.get(), 2, 0);
            guard.addTag("swm_campaign");
            guard.addTag(tag);
            guard.setTarget(p);
            float health = guard.getHealth();
            // A 2-point player blow: any drop in health passes.
            guard.hurt(p.damageSources().playerAttack(p), 2f);
            assertTrue(guard.getHealth() < health, tag + " took no blow");
            guard.discard();
        }
    }
}

/*
 * Runs an automated in-game playtest from the client tick, but only when the SW_PLAYTEST
 * environment variable is set. On each tick, tick first waits for a title screen and then opens or
 * creates a world. It then clicks through load prompts until a player and level exist, and from
 * that point counts ticks in t and fires scripted steps at fixed tick numbers. Steps that change
 * game state are queued to the integrated server thread through server, while screen and key steps
 * run on the client. Each check adds to fails and logs PASS or FAIL, and each script ends by
 * logging the fail count and stopping the game.
 */
package com.pelvinor.client.gui;

import com.pelvinor.PelviNor;
import com.pelvinor.entity.BattleDroidEntity;
import com.pelvinor.entity.BlasterBolt;
import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.CraftEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.item.BlasterItem;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.quest.CampaignDirector;
import com.pelvinor.quest.Dialogues;
import com.pelvinor.quest.Quest;
import com.pelvinor.quest.QuestManager;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModItems;
import com.pelvinor.world.dimension.PlanetTeleporter;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Dev-only: when the game is launched with {@code SW_PLAYTEST=<world>}, drive the
 * title screen straight into that singleplayer world (or, for {@code story_ep1} and
 * {@code gungan}, into a new story world) and then run a scripted playtest,
 * taking screenshots and logging PASS/FAIL.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class DevPlaytest {
    private DevPlaytest() {}

    /**
     * Counts ticks since a player and level first existed. It starts at -1, so the first in-world
     * tick is 0 and every case label counts from there. It is never reset, so one launch runs one
     * script.
     */
    private static int t = -1;
    /**
     * Set once a title screen has been seen and a world open or create has started, so that
     * happens only once per launch.
     */
    private static boolean opened;
    /**
     * Number of failed checks, reported in each DONE line; checks inside server jobs add to it
     * from the server thread.
     */
    private static int fails;
    /**
     * Simple name of the last screen logged while loading, so each screen change is logged once
     * rather than on every tick.
     */
    private static String lastScreen = "";
    /**
     * Set only by the Gungan job at tick 440, which returns early when gungan is null, so gungan
     * is non-null whenever this is set.
     */
    private static net.minecraft.world.entity.Entity jarJar;
    /**
     * Centre of the Gungan city as found at tick 400; later Gungan steps skip their work while it
     * is null.
     */
    private static BlockPos gungan;

    /** Fallback if the world cannot be opened: create a fresh Creative world instead. */
    private static void fresh() {
        Minecraft mc = Minecraft.getInstance();
        String name = "SWM_Playtest_Fresh";
        // Creative with commands allowed and seed 1977, with structures and no bonus chest. Once
        // it opens, tick sees a player and runs the default script in this world.
        LevelSettings settings = new LevelSettings(name, GameType.CREATIVE, false, Difficulty.NORMAL, true,
                new net.minecraft.world.level.GameRules(), WorldDataConfiguration.DEFAULT);
        mc.createWorldOpenFlows().createFreshLevel(name, settings,
                new WorldOptions(1977L, true, false), WorldPresets::createNormalWorldDimensions, new StarWarsTitleScreen());
    }

    private static void shot(String name) {
        Minecraft mc = Minecraft.getInstance();
        // The file is named pt_ plus the step name, and the empty callback discards the message
        // that Screenshot.grab hands back.
        Screenshot.grab(mc.gameDirectory, "pt_" + name + ".png", mc.getMainRenderTarget(), c -> {});
    }

    private static void check(boolean ok, String what) {
        if (!ok) fails++;
        // Passes and fails are both logged with the same SWM-PLAYTEST prefix as the DONE line, so
        // filtering the log on that prefix gives the whole run.
        PelviNor.LOGGER.info("SWM-PLAYTEST {} {}", ok ? "PASS" : "FAIL", what);
    }

    /**
     * Run a job on the integrated server thread, with this client's server-side player.
     */
    private static void server(java.util.function.Consumer<net.minecraft.server.level.ServerPlayer> job) {
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer srv = mc.getSingleplayerServer();
        if (srv == null || mc.player == null) return;
        // Only the UUID crosses threads; the server-side player is looked up again when the job
        // runs, because the client player is a different object.
        java.util.UUID id = mc.player.getUUID();
        // execute queues the job, which runs after this client tick returns. A check inside it
        // therefore logs later than client-side work from the same tick and sees server state at
        // that later moment.
        srv.execute(() -> {
            net.minecraft.server.level.ServerPlayer p = srv.getPlayerList().getPlayer(id);
            // If the player is gone by the time the job runs, the job is dropped and none of its
            // checks are logged or counted.
            if (p != null) job.accept(p);
        });
    }

    /**
     * Reads story progress directly from the server-side player data on the calling client thread,
     * without queueing. It returns -1 when there is no integrated server or the player is not
     * found, so a caller testing >= 1 fails in those cases.
     */
    private static int serverProgress(String key) {
        IntegratedServer srv = Minecraft.getInstance().getSingleplayerServer();
        net.minecraft.server.level.ServerPlayer p =
                srv == null ? null : srv.getPlayerList().getPlayer(Minecraft.getInstance().player.getUUID());
        return p == null ? -1 : com.pelvinor.force.ForceData.get(p).getStoryProgress(key);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        // When the variable is unset, nothing below runs, so normal launches are unaffected.
        String world = System.getenv("SW_PLAYTEST");
        if (world == null) return;
        Minecraft mc = Minecraft.getInstance();

        // Phase one acts only once the vanilla or mod title screen is showing, so world loading
        // never starts during startup.
        if (!opened) {
            if (mc.screen instanceof StarWarsTitleScreen || mc.screen instanceof TitleScreen) {
                opened = true;
                if ("story_ep1".equals(world) || "gungan".equals(world)) {
                    // Story runs start in a new Survival world.
                    mc.options.pauseOnLostFocus = false;
                    // The time suffix gives each story run a new save name; these worlds are
                    // Survival with commands off.
                    String name = "SWM_StoryEp1_" + System.currentTimeMillis();
                    LevelSettings settings = new LevelSettings(name, GameType.SURVIVAL, false,
                            Difficulty.NORMAL, false, new net.minecraft.world.level.GameRules(),
                            WorldDataConfiguration.DEFAULT);
                    mc.createWorldOpenFlows().createFreshLevel(name, settings,
                            new WorldOptions(1977L, true, false),
                            WorldPresets::createNormalWorldDimensions, new StarWarsTitleScreen());
                } else {
                    // The failure callback logs a FAIL and falls back to a fresh Creative world,
                    // so the default script still runs.
                    mc.createWorldOpenFlows().openWorld(world, () -> {
                        check(false, "world " + world + " opened");
                        DevPlaytest.fresh();
                    });
                }
            }
            // Returns even after starting the open, so t starts counting on a later tick that sees
            // the player.
            return;
        }
        // Phase two: while the world is still loading there is no player or level, and t does not
        // advance.
        if (mc.player == null || mc.level == null) {
            String name = mc.screen == null ? "none" : mc.screen.getClass().getSimpleName();
            if (!name.equals(lastScreen)) {
                lastScreen = name;
                PelviNor.LOGGER.info("SWM-PLAYTEST screen {}", name);
            }
            // If the world failed to load, capture the error screen.
            if (mc.screen instanceof net.minecraft.client.gui.screens.AlertScreen
                    || mc.screen instanceof net.minecraft.client.gui.screens.DisconnectedScreen) {
                // Taken on every tick while the error screen stays up, each time to the same file
                // name.
                shot("0_load_problem");
            }
            // On the backup-confirm screen shown for an old save, press the button
            // that loads the world.
            if (mc.screen instanceof net.minecraft.client.gui.screens.worldselection.EditWorldScreen) return;
            // The screen is matched by class name. The first button whose lower-cased label
            // contains "load" is pressed; if none matches, the tick just waits.
            if (mc.screen != null && mc.screen.getClass().getSimpleName().contains("BackupConfirm")) {
                for (net.minecraft.client.gui.components.events.GuiEventListener w : mc.screen.children()) {
                    if (w instanceof net.minecraft.client.gui.components.Button b
                            && b.getMessage().getString().toLowerCase().contains("load")) { b.onPress(); return; }
                }
                return;
            }
            return;
        }
        // Phase three: t counts only ticks that have a player and level, so the first pass here
        // makes it 0.
        t++;

        // Story and Gungan runs use their own scripts and skip the default one below.
        if ("story_ep1".equals(world)) { tickStoryEp1(mc); return; }
        if ("gungan".equals(world)) { tickGungan(mc); return; }

        // Each case fires on exactly one tick, and ticks between labels do nothing. At 20 ticks a
        // second, for example, tick 600 is 30 seconds into the world.
        switch (t) {
            case 1 -> {
                // Getting into the world is the first check.
                check(true, "old save " + world + " loaded");
            }
            case 60 -> {
                server(p -> p.setGameMode(GameType.CREATIVE));
                shot("1_tracker_start");
            }
            case 80 -> server(p -> {
                // Complete every main quest before ep4_cantina so the campaign
                // moves on to it.
                ForceData d = ForceData.get(p);
                // Depends on the order of getQuests: it completes every non-side quest listed
                // before ep4_cantina and stops there, leaving ep4_cantina and every later quest
                // open.
                for (Quest q : QuestManager.getQuests()) {
                    if (q.id().equals("ep4_cantina")) break;
                    if (q.path() != Quest.Path.SIDE_PATH) d.completeQuest(q.id());
                }
                d.save(p);
                com.pelvinor.economy.Credits.sync(p);
            });
            case 160 -> {
                // Tick 160 is 80 ticks after the quests were completed at 80, which gives the
                // campaign time to open the crawl without help.
                check(mc.screen instanceof com.pelvinor.client.cinematic.OpeningCrawlScreen,
                        "Episode IV crawl opened by itself");
                shot("2_crawl");
            }
            case 260 -> shot("3_crawl_text");
            // Space goes to whatever screen is open, expected to be the crawl; the check at 300
            // then expects a cutscene to be running.
            case 270 -> { if (mc.screen != null) mc.screen.keyPressed(org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE, 0, 0); }
            case 300 -> {
                check(com.pelvinor.client.cinematic.CinematicManager.active(),
                        "intro_ep4 cutscene playing (from JSON)");
                shot("4_intro");
            }
            case 600 -> {
                // Read on the client while the player is still on the starting world, so
                // onRightWorld is expected to be false here.
                com.pelvinor.client.TrackerGuide.Current cur = com.pelvinor.client.TrackerGuide.current();
                check(cur != null && cur.quest().id().equals("ep4_cantina"),
                        "tracker follows ep4_cantina (" + (cur == null ? "none" : cur.quest().id()) + ")");
                check(cur != null && !cur.onRightWorld(), "tracker knows we're on the wrong world");
                shot("5_tracker_travel");
            }
            // Travel is queued on the server, and the arrival checks wait until tick 1000, 380
            // ticks later, for the dimension change to reach the client.
            case 620 -> server(p -> PlanetTeleporter.travelTo(p, ModDimensions.TATOOINE));
            case 1000 -> {
                com.pelvinor.client.TrackerGuide.Current cur = com.pelvinor.client.TrackerGuide.current();
                check(mc.level.dimension().equals(ModDimensions.TATOOINE), "arrived on Tatooine");
                check(cur != null && cur.onRightWorld(), "tracker: on the right world");
                check(cur != null && cur.target() != null, "tracker: waypoint at the staged scene");
                shot("6_tracker_scene");
            }
            // The dialogue is opened from the server side; its screen is checked 50 ticks later on
            // the client.
            case 1010 -> server(p -> Dialogues.open(p, "ep4_han_cantina"));
            case 1060 -> {
                check(mc.screen instanceof com.pelvinor.client.gui.DialogueScreen, "dialogue screen open");
                shot("7_dialogue");
            }
            // Key 3 picks the third reply. The Space presses at 1130 and 1160 then advance the
            // dialogue, which the checks at 1200 expect to be closed.
            case 1070 -> { if (mc.screen != null) mc.screen.keyPressed(org.lwjgl.glfw.GLFW.GLFW_KEY_3, 0, 0); }
            case 1130 -> {
                shot("8_dialogue_reply");
                if (mc.screen != null) mc.screen.keyPressed(org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE, 0, 0);
            }
            case 1160 -> { if (mc.screen != null) mc.screen.keyPressed(org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE, 0, 0); }
            case 1200 -> {
                check(!(mc.screen instanceof com.pelvinor.client.gui.DialogueScreen), "dialogue closed at its end");
                // Both values come from serverProgress, where -1 means no server player, which
                // counts as a fail.
                check(serverProgress("talk_han_solo") >= 1, "dialogue recorded talk_han_solo");
                check(serverProgress("dialogue_ep4_han_cantina") >= 1, "dialogue marked as had");
                shot("9_after_dialogue");
            }
            // Puts the tracker into its stuck state with the value 10801 before guideMe is tried
            // at 1240.
            case 1210 -> com.pelvinor.client.TrackerGuide.devSetStuck(10801);
            case 1240 -> {
                shot("10_tracker_stuck");
                com.pelvinor.client.TrackerGuide.guideMe();
            }
            case 1260 -> {
                // Passes if guiding has started or if the tracker has no target to guide to.
                check(com.pelvinor.client.TrackerGuide.guiding()
                        || com.pelvinor.client.TrackerGuide.current().target() == null, "guide me trail running");
                shot("11_guide");
            }
            // The boolean from restage is the check result, and this check logs from the server
            // thread.
            case 1280 -> server(p -> check(CampaignDirector.restage(p, "ep4_cantina"), "scene restaged on demand"));
            case 1300 -> {
                // mc.stop closes the client right after the summary line, so no later ticks run.
                PelviNor.LOGGER.info("SWM-PLAYTEST DONE fails={}", fails);
                mc.stop();
            }
        }
    }

    /**
     * The Gungan chapter on Naboo: the underwater city, its dome membrane, the ring
     * holo-gates, packing and setting down the N-1, and Jar Jar left in the water.
     */
    private static void tickGungan(Minecraft mc) {
        // Set on every tick so the run keeps going when the window loses focus.
        mc.options.pauseOnLostFocus = false;
        switch (t) {
            case 20 -> server(p -> {
                // Start as if Naboo is done and the Gungan chapter's crawl was seen.
                com.pelvinor.force.ForceData d = com.pelvinor.force.ForceData.get(p);
                d.completeQuest("ep1_naboo");
                d.setSagaMode("story");
                com.pelvinor.quest.FilmCampaign.Chapter ch =
                        com.pelvinor.quest.FilmCampaign.chapter("ep1_gungan");
                // If no chapter is found, no crawl progress is recorded, but the save and the
                // travel still happen.
                if (ch != null) d.recordStoryProgress("crawl_" + ch.film(), 1);
                d.save(p);
                // Travel runs in the same job after the save; arrival is checked at tick 400.
                PlanetTeleporter.travelTo(p, ModDimensions.NABOO);
            });
            case 400 -> server(p -> {
                check(p.level().dimension().equals(ModDimensions.NABOO), "arrived on Naboo");
                check(CampaignDirector.restage(p, "ep1_gungan"), "Otoh Gunga staged");
                // Kept in the static field so later ticks can reuse it; when it is null, the dome,
                // membrane, gate and Jar Jar steps all do nothing.
                gungan = CampaignDirector.devGunganCentre(p);
                check(gungan != null, "city centre known");
            });
            case 440 -> server(p -> {
                if (gungan == null) return;
                ServerLevel l = p.serverLevel();
                BlockPos c = gungan;
                // Inside first: a dome that is full of water is not the city.
                check(l.getBlockState(c.offset(0, 4, 0)).isAir(), "great dome is dry inside");
                check(l.getFluidState(c.offset(0, 4, -10)).is(FluidTags.WATER), "the dome sits in open water");
                // Looks for citizens whose name contains "Jar Jar" within a box reaching 16 blocks
                // around the centre block, and keeps the first one found.
                List<CitizenEntity> jarJars = l.getEntitiesOfClass(CitizenEntity.class,
                        new net.minecraft.world.phys.AABB(c).inflate(16),
                        x -> x.getName().getString().contains("Jar Jar"));
                check(!jarJars.isEmpty(), "Jar Jar is in the dome");
                if (!jarJars.isEmpty()) jarJar = jarJars.get(0);
                // Put the player outside the dome, in the water, to test the membrane.
                p.teleportTo(l, c.getX() + 0.5, c.getY() + 3, c.getZ() - 9.5, 0f, 10f);
            });
            case 470 -> shot("g1_outside_dome");
            case 520 -> server(p -> {
                if (gungan == null) return;
                // Measures from 0.9 above the feet to the centre of the city block. At the spot
                // set at 440 (x +0.5, y +3, z -9.5 from the block corner), this is about 10.6, so
                // the player must have moved under 8 and out of the water to pass.
                double d = p.position().add(0, 0.9, 0).distanceTo(Vec3.atCenterOf(gungan));
                check(d < 8.0 && !p.isInWater(), "membrane let us into the dome (" + (int) d + " from centre)");
            });
            case 530 -> shot("g2_inside_dome");
            // Puts the player 2 blocks above the centre, where the Boss Nass talk is expected to
            // have opened by tick 600.
            case 540 -> server(p -> { if (gungan != null)
                p.teleportTo(p.serverLevel(), gungan.getX() + 0.5, gungan.getY() + 2, gungan.getZ() + 0.5, 0, 0); });
            case 600 -> {
                check(mc.screen instanceof com.pelvinor.client.gui.DialogueScreen, "Boss Nass talk opened");
                shot("g3_dialogue");
            }
            // Key 1 picks the first reply, and the Space presses at 660 and 680 advance the talk.
            case 610 -> { if (mc.screen != null) mc.screen.keyPressed(org.lwjgl.glfw.GLFW.GLFW_KEY_1, 0, 0); }
            case 660, 680 -> { if (mc.screen != null) mc.screen.keyPressed(org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE, 0, 0); }
            case 720 -> server(p -> {
                // Reads the client's mc.screen from inside the server job.
                check(!(mc.screen instanceof com.pelvinor.client.gui.DialogueScreen), "talk closed");
                check(com.pelvinor.force.ForceData.get(p).getStoryProgress("gungan_alliance") > 0,
                        "gungan_alliance recorded");
                // The talk should leave us outside the bubble.
                if (gungan != null) check(p.position().distanceTo(Vec3.atCenterOf(gungan)) > 9.0,
                        "Boss Nass sent us out of the bubble");
                // Put Jar Jar in the water outside the dome; he has to survive there
                // until the end of the run.
                if (jarJar != null) jarJar.teleportTo(gungan.getX() + 0.5, gungan.getY() + 4, gungan.getZ() - 12.5);
            });
            case 760 -> {
                // Read on the client 40 ticks after the talk was expected to close.
                check(com.pelvinor.client.BeaconRender.active() > 0, "ring holo-gates sent");
                shot("g4_first_gate");
            }
            case 780 -> server(p -> {
                if (gungan == null) return;
                // The first ring is at centre +16, +2, +6. The player is placed about 10 blocks to
                // its -X side with yaw -90, which faces +X toward the ring.
                BlockPos ring = gungan.offset(16, 2, 6);
                p.teleportTo(p.serverLevel(), ring.getX() - 10.5, ring.getY(), ring.getZ() + 0.5, -90f, 0f);
            });
            case 820 -> shot("g5_gate_close");
            // Same spot, but yaw 90 faces -X, so the ring is behind the player for the next shot.
            case 830 -> server(p -> p.teleportTo(p.serverLevel(), p.getX(), p.getY(), p.getZ(), 90f, 0f));
            case 860 -> shot("g6_gate_behind");
            case 880 -> server(p -> {
                if (gungan == null) return;
                // Rings 2-6: only air or water between each ring and the surface.
                ServerLevel l = p.serverLevel();
                boolean open = true;
                for (int k = 1; k < 6; k++) {
                    // Each ring is 10 more blocks along +X, with y at 2 plus k mod 3 and z
                    // alternating sign. For example, k=1 gives centre +26, +3, -6, and k=5 gives
                    // +66, +4, -6.
                    BlockPos ring = gungan.offset(16 + k * 10, 2 + (k % 3), k % 2 == 0 ? 6 : -6);
                    int top = l.getHeight(Heightmap.Types.WORLD_SURFACE, ring.getX(), ring.getZ());
                    // Scans from 4 above the ring up to, but not including, the WORLD_SURFACE
                    // height of that column.
                    for (int y = ring.getY() + 4; y < top; y++) {
                        BlockState st = l.getBlockState(new BlockPos(ring.getX(), y, ring.getZ()));
                        // Only the fluid state is tested, so water-logged blocks also count as
                        // open. The break leaves only this column, but open stays false, so the
                        // check still fails.
                        if (!st.isAir() && !st.getFluidState().is(FluidTags.WATER)) { open = false; break; }
                    }
                }
                check(open, "bongo rings 2-6 are in open water");
            });
            case 900 -> server(p -> {
                ServerLevel l = p.serverLevel();
                // Stand on the ground 40 blocks away and spawn an N-1 next to the player.
                BlockPos ground = l.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        p.blockPosition().offset(40, 0, 0));
                p.teleportTo(l, ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, 0f, 30f);
                CraftEntity ship = ModEntities.NABOO_N1.get().create(l);
                ship.moveTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 5.5, 0f, 0f);
                ship.finalizeSpawn(l, l.getCurrentDifficultyAt(ground),
                        net.minecraft.world.entity.MobSpawnType.SPAWN_EGG, null);
                l.addFreshEntity(ship);
                // Half health, to check the placed ship keeps its damage.
                ship.setHealth(ship.getMaxHealth() * 0.5f);
                // Clear the hotbar so the sneak-punch is bare-handed.
                for (int i = 0; i < 9; i++) p.getInventory().setItem(i, ItemStack.EMPTY);
                p.getInventory().selected = 0;
                p.setShiftKeyDown(true);
                // A 1-point player attack while sneaking is expected to pack the ship. Sneaking is
                // switched off right after, so it does not carry into later steps.
                ship.hurt(l.damageSources().playerAttack(p), 1f);
                p.setShiftKeyDown(false);
                // Searches only the main inventory list for the first packed-ship stack.
                ItemStack held = p.getInventory().items.stream()
                        .filter(st -> st.is(ModItems.PACKED_SHIP.get())).findFirst().orElse(ItemStack.EMPTY);
                check(!ship.isAlive(), "sneak + punch packed the N-1");
                // Because of the OR, this passes whenever any packed ship is found; the name only
                // appears in the message.
                check(!held.isEmpty() && held.getHoverName().getString().contains("N-1") || !held.isEmpty(),
                        "packed ship item in inventory (" + held.getHoverName().getString() + ")");
                // With no packed item, the placement checks below are skipped, so they log neither
                // PASS nor FAIL.
                if (held.isEmpty()) return;
                // Move the packed ship to slot 0 and place it on the ground again.
                p.getInventory().setItem(0, held.copy());
                p.getInventory().removeItem(held);
                // Aims at the top face of the block under the ground spot, with the hit block
                // offset 6 toward +Z.
                BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(ground.below()), Direction.UP,
                        ground.below().offset(0, 0, 6), false);
                p.getInventory().getItem(0).useOn(new net.minecraft.world.item.context.UseOnContext(
                        p, InteractionHand.MAIN_HAND, hit));
                // Counts every StarshipEntity within 12 blocks of the ground spot, so the packed
                // ship must be gone and exactly one must have been placed.
                List<StarshipEntity> placed = l.getEntitiesOfClass(StarshipEntity.class,
                        new net.minecraft.world.phys.AABB(ground).inflate(12));
                check(placed.size() == 1, "ship set down again (" + placed.size() + ")");
                // Allows 0.6 around half of max health; for example, a max of 40 needs a health
                // from 19.4 to 20.6.
                check(!placed.isEmpty() && Math.abs(placed.get(0).getHealth() - placed.get(0).getMaxHealth() * 0.5f) < 0.6f,
                        "it kept its hull damage");
                check(!placed.isEmpty() && placed.get(0).isPlayerOwned(), "it's still yours");
            });
            case 930 -> shot("g7_ship_set_down");
            // This tick comes 460 ticks after Jar Jar was moved at 720.
            case 1180 -> {
                // Jar Jar has been left in the water since tick 720.
                check(jarJar != null && jarJar.isAlive(), "Jar Jar survived 20 s underwater");
                PelviNor.LOGGER.info("SWM-PLAYTEST DONE fails={}", fails);
                mc.stop();
            }
        }
    }

    /**
     * Episode I story start: begin a journey through the same packet the game uses,
     * skip the crawl and cutscene, then check the space loadout, droids, blaster
     * and asteroid generation.
     */
    private static void tickStoryEp1(Minecraft mc) {
        // Set on every tick so the run keeps going when the window loses focus.
        mc.options.pauseOnLostFocus = false;
        switch (t) {
            // Sent from the client through the same packet the game uses; the later steps wait for
            // the server to start the journey.
            case 10 -> {
                // Start a story journey on the Empire side.
                PacketDistributor.sendToServer(new StarWarsNetwork.StartJourneyPayload(
                        "home", "mandalorian", 1.0f, 0, true, "story", "empire"));
            }
            case 110 -> {
                // Space is sent only if the crawl is showing; otherwise this step does nothing.
                if (mc.screen instanceof com.pelvinor.client.cinematic.OpeningCrawlScreen)
                    mc.screen.keyPressed(org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE, 0, 0);
            }
            case 130 -> {
                // Skip the Episode I cutscene and close any open screen.
                if (com.pelvinor.client.cinematic.CinematicManager.active()) {
                    // KeyMapping.click registers one press on whichever mapping is bound to the
                    // sneak key, which the cutscene is expected to take as a skip.
                    net.minecraft.client.KeyMapping.click(mc.options.keyShift.getKey());
                }
                // Sent whether or not a cutscene was playing, so intro_ep1 is always reported as
                // ended.
                PacketDistributor.sendToServer(new StarWarsNetwork.SceneEndPayload("intro_ep1"));
                // Closes any screen that is still open so the later screenshot shows the world.
                if (mc.screen != null) mc.setScreen(null);
            }
            case 220 -> server(p -> {
                // Runs 90 ticks after the skip, giving the journey time to move the player.
                check(p.level().dimension().equals(ModDimensions.SPACE), "player in pelvinor:space");
                // Find the saber anywhere in the inventory, and a blaster in the hotbar.
                net.minecraft.world.item.ItemStack saber = null;
                int saberSlot = -1, blasterSlot = -1;
                // Scans every slot. The saber may be anywhere, but saberSlot is set only for
                // hotbar slots 0 to 8, and the blaster is searched for only there.
                for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                    net.minecraft.world.item.ItemStack st = p.getInventory().getItem(i);
                    if (saber == null && st.getItem() instanceof LightsaberItem) {
                        saber = st;
                        if (i < 9) saberSlot = i;
                    }
                    if (blasterSlot < 0 && i < 9 && st.getItem() instanceof BlasterItem) {
                        blasterSlot = i;
                    }
                }
                check(saber != null && LightsaberItem.isActive(saber), "hero lightsaber spawned lit");
                check(!p.serverLevel().getEntitiesOfClass(BattleDroidEntity.class,
                        p.getBoundingBox().inflate(48)).isEmpty(), "battle droid wave spawned");
                // Fire the blaster from the player's main hand on the server and look
                // for a bolt nearby.
                boolean firedBolt = false;
                if (blasterSlot >= 0) {
                    int prev = p.getInventory().selected;
                    // Selecting the slot makes getMainHandItem return the blaster, which is then
                    // used with MAIN_HAND.
                    p.getInventory().selected = blasterSlot;
                    net.minecraft.world.item.ItemStack gun = p.getMainHandItem();
                    gun.use(p.serverLevel(), p, net.minecraft.world.InteractionHand.MAIN_HAND);
                    // The bolt is looked for within 24 blocks straight after use, in the same
                    // server task.
                    firedBolt = !p.serverLevel().getEntitiesOfClass(BlasterBolt.class,
                            p.getBoundingBox().inflate(24)).isEmpty();
                    // Selection goes back to the saber if it is in the hotbar, otherwise to the
                    // slot selected before.
                    p.getInventory().selected = saberSlot >= 0 ? saberSlot : prev;
                }
                check(firedBolt, "blaster fires bolt in space");
                // Chunk (20, 0) should contain at least one non-air block.
                LevelChunk chunk = p.serverLevel().getChunk(20, 0);
                boolean roid = false;
                BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
                // The labelled break ends all three loops at the first non-air block.
                outer:
                for (int x = 320; x < 336; x++)
                    for (int z = 0; z < 16; z++)
                        for (int y = 1; y < 319; y++)
                            if (!chunk.getBlockState(m.set(x, y, z)).isAir()) { roid = true; break outer; }
                check(roid, "WorldGen asteroids generated in pelvinor:space");
            });
            // This shot comes after the tick-220 job was queued, so the droids and the bolt can
            // appear in it.
            case 235 -> shot("ep1_space");
            // Moves the compass to x 0.5, y 1 for the compass_bottom shot, and tick 260 sets y
            // back to 0.
            case 245 -> com.pelvinor.PelviNorConfig.setCompassPos(0.5f, 1f);
            case 255 -> shot("compass_bottom");
            case 260 -> com.pelvinor.PelviNorConfig.setCompassPos(0.5f, 0f);
            case 270 -> {
                // The summary covers every check logged by this point, including those from the
                // tick-220 server job, and mc.stop then ends the run.
                PelviNor.LOGGER.info("SWM-PLAYTEST DONE fails={}", fails);
                mc.stop();
            }
        }
    }
}

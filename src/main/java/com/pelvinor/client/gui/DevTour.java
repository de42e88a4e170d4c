/*
 * Runs an unattended tour of one planet when SW_TOUR is set, then quits the client. The first pass
 * waits for a title screen and creates a creative world, seed 1977, named with the current time.
 * Once a player and level exist, a tick counter schedules steps: setup and travel to the planet,
 * logging what is around, four compass-facing shots, two aerial shots and a pause-menu shot.
 * Server-side changes go through a helper that queues work on the integrated server's thread. With
 * SW_TOUR_SPOTS set, extra spots are visited in 100-tick slots after tick 760.
 */
package com.pelvinor.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Self-quitting dev tour. Launched by the SW_TOUR environment variable (the
 * planet name), it creates a fresh creative world, travels to the planet,
 * logs what is around, looks around at ground level and from above, opens the
 * pause menu, then exits - or, with SW_TOUR_SPOTS set, first visits and shoots
 * each listed spot. Never runs in a normal game.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class DevTour {

    private DevTour() {}

    /**
     * Starts at -1 so the first tick with a loaded player and level counts as tick 0.
     */
    private static int t = -1;
    /**
     * Set as soon as world creation is requested, so only one world is ever created per run.
     */
    private static boolean opened;

    private static void shot(String planet, String name) {
        Minecraft mc = Minecraft.getInstance();
        Screenshot.grab(mc.gameDirectory, "tour_" + planet + "_" + name + ".png",
                mc.getMainRenderTarget(), m -> {});
    }

    /** Run a job on the integrated server's player. */
    private static void server(java.util.function.Consumer<ServerPlayer> job) {
        // The player's UUID is read on the client thread, and the lookup and job then run later on
        // the server thread. The job is dropped if there is no integrated server, no client
        // player, or no server player with that UUID.
        Minecraft mc = Minecraft.getInstance();
        IntegratedServer srv = mc.getSingleplayerServer();
        if (srv == null || mc.player == null) return;
        java.util.UUID id = mc.player.getUUID();
        srv.execute(() -> {
            ServerPlayer p = srv.getPlayerList().getPlayer(id);
            if (p != null) job.accept(p);
        });
    }

    private static void look(float yaw, float pitch) {
        // Keeps the position and only sets yaw and pitch; a pitch of 10 tilts the view slightly
        // downward.
        server(p -> p.connection.teleport(p.getX(), p.getY(), p.getZ(), yaw, pitch));
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        String planet = System.getenv("SW_TOUR");
        if (planet == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (!opened) {
            if (mc.screen instanceof StarWarsTitleScreen || mc.screen instanceof TitleScreen) {
                opened = true;
                String name = "SWM_Tour_" + System.currentTimeMillis();
                net.minecraft.world.level.LevelSettings settings = new net.minecraft.world.level.LevelSettings(
                        name, net.minecraft.world.level.GameType.CREATIVE, false,
                        net.minecraft.world.Difficulty.NORMAL, true, new net.minecraft.world.level.GameRules(),
                        net.minecraft.world.level.WorldDataConfiguration.DEFAULT);
                // WorldOptions turns structures on and the bonus chest off. The title screen
                // passed last is where the client returns if world creation fails.
                mc.createWorldOpenFlows().createFreshLevel(name, settings,
                        new net.minecraft.world.level.levelgen.WorldOptions(1977L, true, false),
                        net.minecraft.world.level.levelgen.presets.WorldPresets::createNormalWorldDimensions,
                        new StarWarsTitleScreen());
            }
            return;
        }
        // Returns until the new world has loaded, so every tick number below counts from the first
        // loaded tick.
        if (mc.player == null || mc.level == null) return;
        t++;
        mc.options.pauseOnLostFocus = false;
        // After tick 380, any open screen is closed on every tick except between 740 and 760,
        // which leaves room for the pause-menu shot at 755.
        if (t > 380 && (t < 740 || t > 760) && mc.screen != null) mc.setScreen(null);
        if (t > 380) mc.getToasts().clear();

        switch (t) {
            // Marks the intro as seen and sets saga mode to "free" before travelling. If SW_TOUR
            // does not name a key in PLANETS, the player stays where they spawned.
            case 120 -> server(p -> {
                p.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
                p.getAbilities().flying = true;
                p.onUpdateAbilities();
                com.pelvinor.force.ForceData d = com.pelvinor.force.ForceData.get(p);
                d.setSeenIntro(true);
                d.setSagaMode("free");
                d.save(p);
                net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim =
                        com.pelvinor.registry.ModDimensions.PLANETS.get(planet);
                if (dim != null) com.pelvinor.world.dimension.PlanetTeleporter.travelTo(p, dim);
            });
            // Mobs are counted per entity type id within a box 96 blocks out from the player's
            // bounding box; the TreeMap keeps the logged ids in sorted order.
            case 400 -> server(p -> {
                com.pelvinor.PelviNor.LOGGER.info("SWM-TOUR arrived {} at {}",
                        p.level().dimension().location(), p.blockPosition());
                java.util.TreeMap<String, Integer> counts = new java.util.TreeMap<>();
                for (net.minecraft.world.entity.Mob m : p.serverLevel().getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                        p.getBoundingBox().inflate(96))) {
                    counts.merge(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).toString(), 1, Integer::sum);
                }
                com.pelvinor.PelviNor.LOGGER.info("SWM-TOUR mobs within 96: {}", counts);
                net.minecraft.nbt.CompoundTag nav = com.pelvinor.force.ForceData.get(p).getNav();
                com.pelvinor.PelviNor.LOGGER.info("SWM-TOUR nav points: {}", nav.getList("Points", net.minecraft.nbt.Tag.TAG_COMPOUND));
            });

            case 420 -> look(0f, 10f);
            case 450 -> shot(planet, "1_south");
            case 460 -> look(90f, 10f);
            case 490 -> shot(planet, "2_west");
            case 500 -> look(180f, 10f);
            case 530 -> shot(planet, "3_north");
            case 540 -> look(270f, 10f);
            case 570 -> shot(planet, "4_east");

            // Rises 45 blocks and looks almost straight down, at a pitch of 80.
            case 580 -> server(p -> p.connection.teleport(p.getX(), p.getY() + 45, p.getZ(), 0f, 80f));
            case 660 -> shot(planet, "5_above");
            // Moves 30 blocks back on X and Z, up another 20, and faces yaw -45 at a pitch of 35,
            // so the shot shows the area at an angle.
            case 670 -> server(p -> p.connection.teleport(p.getX() - 30, p.getY() + 20, p.getZ() - 30, -45f, 35f));
            case 735 -> shot(planet, "6_overview");

            case 742 -> mc.setScreen(new PauseScreen(true));
            case 755 -> shot(planet, "7_pause");
            case 760 -> { if (System.getenv("SW_TOUR_SPOTS") == null) mc.stop(); }
            default -> {
                // SW_TOUR_SPOTS="x y z yaw pitch|x y z yaw pitch|..." — one shot per spot.
                String spots = System.getenv("SW_TOUR_SPOTS");
                // The default branch also catches every unscheduled tick at or below 760, and
                // those return here.
                if (spots == null || t <= 760) return;
                String[] all = spots.split("\\|");
                // Each spot gets a 100-tick slot: tick 761 is slot 0, phase 1, which teleports;
                // tick 850 is phase 90, which shoots; tick 860 starts slot 1. With two spots, tick
                // 960 gives k = 2 at phase 0 and stops the client.
                int k = (t - 760) / 100;
                int phase = (t - 760) % 100;
                if (k >= all.length) { if (phase == 0) mc.stop(); return; }
                String[] v = all[k].trim().split("\\s+");
                // Each spot must hold five whitespace-separated numbers, x y z yaw pitch, parsed
                // when the server job runs.
                if (phase == 1) server(p -> p.connection.teleport(Double.parseDouble(v[0]),
                        Double.parseDouble(v[1]), Double.parseDouble(v[2]),
                        Float.parseFloat(v[3]), Float.parseFloat(v[4])));
                if (phase == 90) shot(planet, "spot" + k);
            }
        }
    }
}

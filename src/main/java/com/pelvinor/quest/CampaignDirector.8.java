package com.pelvinor.quest;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModDimensions;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "pelvinor")
public final class CampaignDirector {

    private static Vec3 waypointAt;

    private static String sceneTag = "";

    // ── Beat types ──────────────────────────────────────────────

    private record Reach(ResourceKey<Level> world, Vec3 at, double r, String key, String big, String small, java.util.function.Consumer<ServerPlayer> after) {}
    private static final java.util.Map<UUID, Reach> REACH = new java.util.HashMap<>();

    private record Levers(ResourceKey<Level> world, java.util.List<BlockPos> at, String key, String big, String small, java.util.function.BiConsumer<ServerPlayer, BlockPos> boom, java.util.function.Consumer<ServerPlayer> after) {
        Levers(ResourceKey<Level> world, java.util.List<BlockPos> at, String key, String big, String small, java.util.function.BiConsumer<ServerPlayer, BlockPos> boom) { this(world, at, key, big, small, boom, null); }
    }
    private static final java.util.Map<UUID, Levers> LEVERS = new java.util.HashMap<>();

    private record Defence(ResourceKey<Level> world, String chapter, long start, int wave, int seconds,
                           String doneKey, String troops, java.util.function.Consumer<ServerPlayer> after,
                           String bar, String doneTitle, String doneSub) {
        /**
         * A copy one wave further on, all else unchanged, including the start time.
         */
        Defence nextWave() { return new Defence(world, chapter, start, wave + 1, seconds, doneKey, troops, after, bar, doneTitle, doneSub); }
        boolean droids() { return troops.equals("droids"); }
    }
    private static final java.util.Map<UUID, Defence> DEFENCES = new java.util.HashMap<>();

    // ════════════════════════════════════════════════════════════
    // ESCAPE FROM CORELLIA. Ride a speeder to the checkpoint gate ahead,
    // with pursuing speeders behind you.
    // ════════════════════════════════════════════════════════════

    private static void corelliaEscape(ServerPlayer p, ServerLevel l) {
        vehicle(p, l, ModEntities.SPEEDER_BIKE.get(), 3);
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot());
        // The checkpoint gate, far ahead along the player's heading.
        BlockPos gate = ground(l, p.position().add(dir.scale(140)));
        var b = new com.pelvinor.world.structure.Build(l, gate);
        b.box(-5, 1, 0, -5, 7, 0, com.pelvinor.world.structure.Build.s(Blocks.IRON_BLOCK));
        b.box(5, 1, 0, 5, 7, 0, com.pelvinor.world.structure.Build.s(Blocks.IRON_BLOCK));
        b.box(-5, 8, 0, 5, 8, 0, com.pelvinor.world.structure.Build.s(Blocks.IRON_BLOCK));
        b.box(-4, 0, -1, 4, 0, 1, com.pelvinor.world.structure.Build.s(Blocks.YELLOW_CONCRETE));
        b.set(0, 8, 0, net.minecraft.world.level.block.Blocks.REDSTONE_LAMP.defaultBlockState()
                .setValue(net.minecraft.world.level.block.RedstoneLampBlock.LIT, true));
        // One chasing speeder per party member plus two, lined up 25, 31, 37 blocks behind the
        // player and so on.
        for (int i = 0; i < 2 + Party.around(p).size(); i++) {
            com.pelvinor.entity.CraftEntity bike = spawn(l, ModEntities.SPEEDER_BIKE.get(),
                    p.position().add(dir.scale(-25 - i * 6)).add(0, 2, 0), MobSpawnType.EVENT);
            if (bike != null) { bike.setCustomName(Component.literal("§7White Worm speeder")); bike.chase(p); }
        }
        Vec3 at = Vec3.atBottomCenterOf(gate.above());
        REACH.put(p.getUUID(), new Reach(ModDimensions.CORELLIA, at, 6,
                "corellia_escaped", "THROUGH THE CHECKPOINT", "...but the gate closes behind you. Qi'ra is still on the other side", null));
        waypointAt = at;
        for (ServerPlayer member : Party.around(p))
        member.sendSystemMessage(Component.literal("§6[Qi'ra] §fThey're right behind us - floor it! The spaceport's straight ahead! §7(Take the speeder.)"));
    }

    // ════════════════════════════════════════════════════════════
    // THE HEIST AT CONVEYEX. A train of four cars on a raised track; pull the
    // coupling lever to loose the coaxium car, then Cloud-Riders attack.
    // ════════════════════════════════════════════════════════════

    private static void conveyexHeist(ServerPlayer p, ServerLevel l) {
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot());
        BlockPos base = ground(l, p.position().add(dir.scale(14)));
        // The track is raised 18 blocks above the ground ahead; the pillars and ladder below run
        // down from y = −18 to meet it.
        BlockPos c = new BlockPos(base.getX(), base.getY() + 18, base.getZ());
        var b = new com.pelvinor.world.structure.Build(l, c);
        b.box(-34, 0, -1, 34, 0, 1, com.pelvinor.world.structure.Build.s(Blocks.STONE_BRICKS));
        for (int x = -30; x <= 30; x += 10)
        b.box(x, -18, 0, x, -1, 0, com.pelvinor.world.structure.Build.s(Blocks.STONE_BRICKS));
        for (int y = -18; y <= 0; y++) b.set(-2, y, 2, Blocks.LADDER.defaultBlockState()
                .setValue(net.minecraft.world.level.block.LadderBlock.FACING, net.minecraft.core.Direction.SOUTH));
        // Backing column for the ladder, which must rest on a solid block on its facing side.
        b.box(-2, -18, 1, -2, 0, 1, com.pelvinor.world.structure.Build.s(Blocks.STONE_BRICKS));
        for (int car = 0; car < 4; car++) {
            // Cars are 13 blocks long on a 15-block pitch, leaving two-block gaps at −17, −2, 13
            // and 28.
            int x0 = -30 + car * 15;
            // The third car, from x = 0 to 12, is the coaxium car; the cleanup callback below
            // clears exactly that span.
            boolean coax = car == 2;
            b.box(x0, 1, -2, x0 + 12, 4, 2, com.pelvinor.world.structure.Build.s(coax ? Blocks.LIGHT_GRAY_CONCRETE : Blocks.GRAY_CONCRETE));
            b.box(x0, 5, -2, x0 + 12, 5, 2, com.pelvinor.world.structure.Build.s(Blocks.IRON_BLOCK));
            if (coax) for (int x = x0 + 2; x <= x0 + 10; x += 4) {
                b.set(x, 3, -3, Blocks.SEA_LANTERN);
                b.set(x, 3, 3, Blocks.SEA_LANTERN);
                b.set(x, 6, 0, Blocks.LIGHT_BLUE_STAINED_GLASS); // the coaxium car's lights
            }
        }
        // Coupling chains between the cars.
        b.box(-3, 5, -1, -3, 5, 1, com.pelvinor.world.structure.Build.s(Blocks.CHAIN));
        b.box(12, 5, -1, 12, 5, 1, com.pelvinor.world.structure.Build.s(Blocks.CHAIN));
        // Sits in the gap after the coaxium car, at x = 13, on the car roof height.
        BlockPos lever = c.offset(13, 6, 0); // just past the coaxium car
        l.setBlock(lever, floorLever(), 3);
        // Set before spawning, it is set again inside the callback because another scene may have
        // changed it by the time the lever is pulled.
        sceneTag = "swm_solo_vandor";
        for (int i = 0; i < 3 + Party.around(p).size(); i++) {
            Mob m = spawn(l, ModEntities.STORMTROOPER.get(), Vec3.atBottomCenterOf(c.offset(-26 + i * 12, 6, 0)), MobSpawnType.EVENT);
            if (m != null) { m.setCustomName(Component.literal("§fRange Trooper")); m.setTarget(p); }
        }
        LEVERS.put(p.getUUID(), new Levers(l.dimension(), java.util.List.of(lever), "coaxium_stolen",
                "THE COAXIUM CAR IS LOOSE", "Then the Cloud-Riders come over the ridge", (pl, at) -> {
            var inner = new com.pelvinor.world.structure.Build(pl.serverLevel(), c);
            // Clears the coaxium car's whole volume, including its side lanterns at z = ±3 and the
            // roof lights at y = 6.
            inner.box(0, 1, -3, 12, 6, 3, com.pelvinor.world.structure.Build.s(Blocks.AIR)); // clear the coaxium car
            pl.serverLevel().sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, c.getX() + 6, c.getY() - 4, c.getZ(), 40, 4, 6, 2, 0.05);
            sceneTag = "swm_solo_vandor";
            for (int j = 0; j < 2 + Party.around(pl).size(); j++) {
                Mob rider = near(pl, pl.serverLevel(), ModEntities.MANDALORIAN.get(), 12);
                if (rider != null) { rider.setCustomName(Component.literal("§cCloud-Rider")); rider.setTarget(pl); }
            }
            for (ServerPlayer member : Party.around(pl))
            member.sendSystemMessage(Component.literal("§6[Beckett] §fWe've got company! Cloud-Riders - Enfys Nest's crew. Hold them off!"));
        }));
        waypointAt = Vec3.atCenterOf(lever);
        for (ServerPlayer member : Party.around(p))
        member.sendSystemMessage(Component.literal("§6[Beckett] §fUp the ladder and onto the train. Third car's the coaxium - pull the coupling lever between the second and third cars."));
    }

    // ════════════════════════════════════════════════════════════
    // THE KESSEL RUN. Fly through a sequence of gates in an asteroid field
    // within a time limit, with a gravity well pulling at you.
    // ════════════════════════════════════════════════════════════

    private record Kessel(java.util.List<Vec3> gates, int gate, long start, Vec3 well, ResourceKey<Level> world, String chapter, int seconds, String key, String big, String small) {
        /**
         * Moves to the next gate while keeping the original start time, so the time limit covers
         * the whole run.
         */
        Kessel next() { return new Kessel(gates, gate + 1, start, well, world, chapter, seconds, key, big, small); }
    }
    private static final java.util.Map<UUID, Kessel> KESSEL = new java.util.HashMap<>();

    private static void kesselRun(ServerPlayer p, ServerLevel l) {
        // A ship is only summoned when the player is not already riding one.
        if (!(p.getVehicle() instanceof com.pelvinor.entity.StarshipEntity)) {
            vehicle(p, l, ModEntities.FALCON.get(), 6);
        }
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot()).normalize();
        // The heading turned 90 degrees in the horizontal plane, used for sideways offsets.
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        var r = l.random;
        java.util.List<Vec3> gates = new java.util.ArrayList<>();
        for (int k = 1; k <= 8; k++) {
            // Gates are spaced 45 blocks apart along the heading and weave sideways by up to 30
            // and up and down by up to 15 with sine and cosine of the index, so the course is the
            // same shape every run relative to the player.
            gates.add(p.position().add(dir.scale(k * 45)).add(side.scale(Math.sin(k * 1.4) * 30))
                    .add(0, Math.cos(k * 0.9) * 15, 0));
        }
        // The asteroid field around the gates, kept clear of the gates themselves.
        for (int k = 0; k < 60; k++) {
            Vec3 g = gates.get(r.nextInt(gates.size()));
            Vec3 at = g.add((r.nextDouble() - 0.5) * 70, (r.nextDouble() - 0.5) * 40, (r.nextDouble() - 0.5) * 50);
            // Any rock centred within 12 blocks of a gate is skipped, so fewer than 60 may be
            // placed; the largest radius is 4, keeping a gap of at least 8 around every gate.
            if (gates.stream().anyMatch(x -> x.distanceTo(at) < 12)) continue;
            int rad = 1 + r.nextInt(4);
            var b = new com.pelvinor.world.structure.Build(l, BlockPos.containing(at));
            // Each layer is a disc of radius sqrt(rad² − y²), stacking into a rough sphere; with
            // rad 3 the layers run 0, 2.2, 2.8, 3, 2.8, 2.2, 0.
            for (int y = -rad; y <= rad; y++) b.cyl(0, 0, y, y,
                    Math.sqrt(Math.max(0, rad * rad - y * y)),
                    com.pelvinor.world.structure.Build.s(r.nextBoolean() ? Blocks.TUFF : Blocks.BASALT), false);
        }
        // Placed 40 blocks sideways from the sixth gate, so the well's 60-block pull reaches
        // across the course around it.
        Vec3 well = gates.get(5).add(side.scale(40)); // a gravity well off the line
        KESSEL.put(p.getUUID(), new Kessel(gates, 0, l.getGameTime(), well, ModDimensions.SPACE,
                "solo_kessel", 120, "kessel_run", "THE KESSEL RUN", "Call it twelve parsecs"));
        waypointAt = gates.get(0);
        for (ServerPlayer member : Party.around(p))
        member.sendSystemMessage(Component.literal("§6[Lando] §fThe coaxium will blow if we don't get it to Savareen fast. Fly the gates - and stay away from the Maw. §7(Eight gates, two minutes.)"));
    }

    private static void tickKessel(MinecraftServer server) {
        var it = KESSEL.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            Kessel k = en.getValue();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            // A logged-out, dead or off-world player abandons the run: the scene progress is reset
            // so the chapter can be staged again, and the entry is dropped through the iterator to
            // avoid a concurrent modification.
            if (p == null || !p.isAlive() || !p.level().dimension().equals(k.world())) {
                if (p != null) { ForceData d = ForceData.get(p); d.resetProgress("scene_" + k.chapter()); d.save(p); Beacons.clear(p, "run"); }
                it.remove(); continue;
            }
            ServerLevel l = p.serverLevel();
            // Whole seconds since the run was staged; game time advances 20 ticks a second, so
            // 2,410 ticks after start gives t = 120 and 2,430 gives 121.
            long t = (l.getGameTime() - k.start()) / 20;
            // Strictly greater, so the run only fails once t reaches seconds + 1; with 120 seconds
            // the countdown shows 0s for a full second before the break-off.
            if (t > k.seconds()) {
                p.sendSystemMessage(Component.literal("§cOut of time - you have to break off. §7(The run restages in a moment.)"));
                ForceData d = ForceData.get(p); d.resetProgress("scene_" + k.chapter()); d.save(p);
                Beacons.clear(p, "run"); it.remove(); continue;
            }
            // The vehicle is checked against the gates and the well when there is one, so riding
            // the ship and flying on foot are both tracked.
            net.minecraft.world.entity.Entity ship = p.getVehicle() != null ? p.getVehicle() : p;
            // With no well the distance is set far beyond every threshold below, so neither the
            // pull, the damage nor the warning applies.
            double dw = k.well() == null ? 1e9 : ship.position().distanceTo(k.well());
            // The pull grows linearly as the ship nears the well: at 30 blocks the push toward it
            // is 0.04 × 30/60 = 0.02 a tick, and at 59 blocks only about 0.0007.
            if (dw < 60) {
                ship.setDeltaMovement(ship.getDeltaMovement().add(
                    k.well().subtract(ship.position()).normalize().scale(0.04 * (60 - dw) / 60)));
                // Flags the changed motion so it is sent to the client; without it the pull would
                // not show up on the player's side.
                ship.hurtMarked = true;
            }
            // Inside 8 blocks the pull keeps going and 4 damage lands every tick on whatever the
            // player rides, or on the player when on foot.
            if (dw < 8) ship.hurt(l.damageSources().magic(), 4f); // into the Maw: ship damage
            // The beacons are redrawn only every 10 ticks, half a second, to limit packets.
            if (l.getGameTime() % 10 == 0) Beacons.gates(p, "run", k.gates(), k.gate(), 7f,
                0x4FE3FF, "Gate " + (k.gate() + 1) + "/" + k.gates().size(), ship.position());
            if (l.getGameTime() % 4 == 0 && k.well() != null)
                l.sendParticles(p, net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL, true,
                        k.well().x, k.well().y, k.well().z, 40, 8, 8, 8, 0.2);
            // Passing within 9 blocks of the current gate counts; only the current gate is
            // checked, so gates must be passed in order.
            if (ship.position().distanceTo(k.gates().get(k.gate())) < 9) {
                int next = k.gate() + 1;
                // The last gate ends the run: progress goes to the whole party and the beacons are
                // removed before the entry is dropped.
                if (next >= k.gates().size()) {
                    Party.share(p, k.big().toLowerCase(java.util.Locale.ROOT), member -> { ForceData d = ForceData.get(member); d.recordStoryProgress(k.key(), 1); d.save(member); });
                    title(p, k.big(), "In " + t + " seconds. " + k.small());
                    // The same tracker serves the arcade chapter, which also stores the finishing
                    // time in whole seconds.
                    if (k.chapter().equals("arcade_kessel"))
                        com.pelvinor.world.Arcade.kesselTime(p, (int) t);
                    Beacons.clear(p, "run");
                    it.remove(); continue;
                }
                // The entry is replaced in place, which is allowed while iterating; the beacons
                // are redrawn right away for the new gate rather than waiting for the next 10-tick
                // refresh.
                en.setValue(k.next());
                Beacons.gates(p, "run", k.gates(), next, 7f, 0x4FE3FF,
                    "Gate " + (next + 1) + "/" + k.gates().size(), ship.position());
            }
            // Still shows the gate held by k from before the advance, so on the tick a gate is
            // passed the bar lags one gate behind.
            p.displayClientMessage(Component.literal("§bGate " + (k.gate() + 1) + "/" + k.gates().size()
                + " §8| §f" + (k.seconds() - t) + "s" + (dw < 60 ? " §c(GRAVITY WELL!)" : "")), true);
        }
    }

    // ════════════════════════════════════════════════════════════
    // JEDHA - AMBUSH. Survive a two-minute defence, then everyone is sent
    // on to Eadu.
    // ════════════════════════════════════════════════════════════

    private static void jedhaAmbush(ServerPlayer p, ServerLevel l) {
        DEFENCES.put(p.getUUID(), new Defence(ModDimensions.JEDHA, "r1_jedha", l.getGameTime(), 0, 120,
                "jedha_ambush", "imperial", CampaignDirector::jedhaFalls,
                "§6Ambush §7- the partisans pull back in §f", "THE CONVOY IS BROKEN", "The ground starts to shake"));
        for (ServerPlayer member : Party.around(p))
        member.sendSystemMessage(Component.literal("§6[Cassian] §fIt's an ambush - not ours! Saw's people are hitting the convoy. Get to cover and stay alive!"));
    }

    /**
     * Blinds each member for 60 ticks, three seconds, while they are sent on to Eadu.
     */
    private static void jedhaFalls(ServerPlayer p) {
        for (ServerPlayer member : Party.around(p)) {
            member.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.BLINDNESS, 60, 0, false, false));
            member.sendSystemMessage(Component.literal("§7The horizon lifts like a wave. Somewhere far off, the Death Star has fired. You run for the ship and don't look back."));
            com.pelvinor.world.dimension.PlanetTeleporter.travelTo(member, ModDimensions.EADU);
        }
    }

    // ════════════════════════════════════════════════════════════
    // EADU SABOTAGE. Pull three fuel-line levers in the rain while
    // stormtroopers hunt you.
    // ════════════════════════════════════════════════════════════

    private static void eaduSabotage(ServerPlayer p, ServerLevel l) {
        l.setWeatherParameters(0, 12000, true, true); // thunderstorm
        java.util.List<BlockPos> levers = new java.util.ArrayList<>();
        for (int k = 0; k < 3; k++) {
            // The three levers sit 22 blocks out on an arc 50 degrees apart, centred 90 degrees
            // from the player's yaw.
            double a = Math.toRadians(p.getYRot() + 90 + (k - 1) * 50);
            BlockPos g = ground(l, p.position().add(Math.cos(a) * 22, 0, Math.sin(a) * 22));
            var b = new com.pelvinor.world.structure.Build(l, g);
            b.box(-1, 1, -1, 1, 4, 1, com.pelvinor.world.structure.Build.s(Blocks.IRON_BLOCK));
            b.set(0, 5, 0, net.minecraft.world.level.block.Blocks.REDSTONE_LAMP.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.RedstoneLampBlock.LIT, true));
            b.set(2, 1, 0, Blocks.POLISHED_DEEPSLATE);
            BlockPos lv = g.offset(2, 2, 0);
            l.setBlock(lv, floorLever(), 3);
            levers.add(lv);
        }
        sceneTag = "swm_r1_eadu";
        for (int i = 0; i < 2 + Party.around(p).size(); i++) {
            Mob m = near(p, l, ModEntities.STORMTROOPER.get(), 16);
            if (m != null) m.setTarget(p);
        }
        LEVERS.put(p.getUUID(), new Levers(ModDimensions.EADU, levers, "eadu_sabotage",
                "THE FUEL LINES GO UP", "In the confusion, someone calls your name from the platform", (pl, at) -> {
            boom(pl, at);
        }));
        // The waypoint points at the middle lever of the three.
        waypointAt = Vec3.atCenterOf(levers.get(1));
        for (ServerPlayer member : Party.around(p))
        member.sendSystemMessage(Component.literal("§6[K-2SO] §fThere are three fuel lines on this pad. I calculate a 97.6% chance you'll be seen rigging them. §7(Pull all three levers.)"));
    }

    // ════════════════════════════════════════════════════════════
    // SCARIF. Hold the beach, then climb the spiral data tower and
    // reach the top to send the plans.
    // ════════════════════════════════════════════════════════════

    private static final java.util.Map<UUID, BlockPos> SCARIF_TOWER = new java.util.HashMap<>();

    private static void scarifBattle(ServerPlayer p, ServerLevel l) {
        BlockPos t = ground(l, p.position().add(net.minecraft.world.phys.Vec3.directionFromRotation(0, p.getYRot()).scale(26)));
        var b = new com.pelvinor.world.structure.Build(l, t);
        b.cyl(0, 0, 1, 28, 4.0, com.pelvinor.world.structure.Build.s(Blocks.LIGHT_GRAY_CONCRETE), true);
        b.clear(-1, 1, -4, 1, 3, -4); // doorway at the base
        // Spiral stair of top slabs at radius 2.
        for (int y = 1; y <= 27; y++) {
            // A full turn every 12 steps, so the 27 slabs wrap a little over twice around the
            // radius-2 core.
            double a = y * Math.PI / 6.0;
            int x = (int) Math.round(Math.cos(a) * 2), z = (int) Math.round(Math.sin(a) * 2);
            b.set(x, y, z, net.minecraft.world.level.block.Blocks.SMOOTH_QUARTZ_SLAB.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.SlabBlock.TYPE, net.minecraft.world.level.block.state.properties.SlabType.TOP));
        }
        // Opens the top of the stair into the platform above it; otherwise the climb would end
        // under a solid ceiling.
        b.set(0, 28, 0, Blocks.AIR);
        b.set(1, 28, 0, Blocks.AIR);
        b.cyl(0, 0, 29, 29, 6.0, com.pelvinor.world.structure.Build.s(Blocks.WHITE_CONCRETE), false);
        b.cyl(0, 0, 30, 31, 2.0, com.pelvinor.world.structure.Build.s(Blocks.GRAY_CONCRETE), false);
        b.set(0, 32, 0, Blocks.LIGHTNING_ROD);
        // The tower top lives here until the defence ends; scarifClimb removes it, so it is used
        // once.
        SCARIF_TOWER.put(p.getUUID(), t.offset(0, 30, 0)); // read by scarifClimb once the defence ends
        DEFENCES.put(p.getUUID(), new Defence(ModDimensions.SCARIF, "r1_scarif", l.getGameTime(), 0, 90,
                "scarif_beach", "imperial", CampaignDirector::scarifClimb,
                "§6The beach §7- the vault team needs §f", "THE VAULT IS OPEN", "Climb the data tower. Get the plans to the dish"));
        for (ServerPlayer member : Party.around(p))
        member.sendSystemMessage(Component.literal("§6[Bodhi] §fThey're coming down the beach! Hold them off so Jyn and Cassian can reach the vault!"));
    }

    private static void scarifClimb(ServerPlayer p) {
        BlockPos top = SCARIF_TOWER.remove(p.getUUID());
        // No stored tower means the climb goal cannot be set, so the callback does nothing.
        if (top == null) return;
        Vec3 at = Vec3.atBottomCenterOf(top);
        REACH.put(p.getUUID(), new Reach(ModDimensions.SCARIF, at, 4, "plans_sent",
                "TRANSMISSION SENT", "The plans are away. The shield gate is open - just long enough", pl -> {
            for (ServerPlayer member : Party.around(pl))
            member.sendSystemMessage(Component.literal("§7On the horizon, the Death Star rises over the sea. You don't stay to watch."));
        }));
        // The party waypoint keeps whatever other fields the player's waypoint holds; only its
        // coordinates are moved to the tower top, and each member gets a separate copy.
        CompoundTag wp = ForceData.get(p).getWaypoint().copy();
        wp.putInt("X", top.getX()); wp.putInt("Y", top.getY()); wp.putInt("Z", top.getZ());
        for (ServerPlayer member : Party.around(p)) { ForceData d = ForceData.get(member); d.setWaypoint(wp.copy()); d.save(member); }
    }

    private record Hallway(long start, Mob vader) {}

    private static final java.util.Map<UUID, Hallway> HALLWAY = new java.util.HashMap<>();

}

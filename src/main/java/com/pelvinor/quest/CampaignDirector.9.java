package com.pelvinor.quest;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.structure.Build;
import com.pelvinor.world.structure.ShipCorridor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * The Campaign Director: runs the campaign's scripted scenes - spawns, objectives and timed set pieces.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class CampaignDirector {

    // ------------------------------------------------------------------ objective waypoint
    /** Where the current objective marker points; set by a scene. */
    private static Vec3 waypointAt;
    /** Tag of the scene currently spawning. */
    private static String sceneTag = "";

    // ------------------------------------------------------------------ state
    /** Reach-the-point objectives, per player. */
    private record Reach(ResourceKey<Level> world, Vec3 at, double r, String key,
                         String big, String small, Consumer<ServerPlayer> after) {}
    /**
     * Each player has at most one active objective of each kind, and a new put replaces the old
     * one.
     */
    private static final Map<UUID, Reach> REACH = new HashMap<>();

    /** Lever objectives - a list of interact-targets, per player. */
    private record Levers(ResourceKey<Level> world, List<BlockPos> at, String key,
                          String big, String small, BiConsumer<ServerPlayer, BlockPos> boom,
                          Consumer<ServerPlayer> after) {
        Levers(ResourceKey<Level> world, List<BlockPos> at, String key, String big, String small,
               BiConsumer<ServerPlayer, BlockPos> boom) {
            // This shorter constructor is for lever objectives with no follow-up step; it leaves
            // after as null.
            this(world, at, key, big, small, boom, null);
        }
    }
    private static final Map<UUID, Levers> LEVERS = new HashMap<>();

    /** A gate run: fly through a series of gates against the clock. */
    private record Kessel(List<Vec3> gates, int gate, long start, Vec3 well,
                          ResourceKey<Level> world, String chapter, int seconds,
                          String key, String big, String small) {
        Kessel next() { return new Kessel(gates, gate + 1, start, well, world, chapter, seconds,
                key, big, small); }
    }
    private static final Map<UUID, Kessel> KESSEL = new HashMap<>();

    /** The door's jammed: timer before it opens, then run. */
    private record Hallway(long start, net.minecraft.world.entity.Mob vader) {}
    private static final Map<UUID, Hallway> HALLWAY = new HashMap<>();

    /** A timed defence, wave by wave. */
    private record Defence(ResourceKey<Level> world, String chapter, long start, int wave,
                            int seconds, String doneKey, String troops,
                            Consumer<ServerPlayer> after, String bar,
                            String doneTitle, String doneSub) {
        Defence nextWave() { return new Defence(world, chapter, start, wave + 1, seconds,
                doneKey, troops, after, bar, doneTitle, doneSub); }
        /**
         * Any troops value other than exactly "droids" counts as not droids.
         */
        boolean droids() { return troops.equals("droids"); }
    }
    private static final Map<UUID, Defence> DEFENCES = new HashMap<>();

    // ------------------------------------------------------------------ Rebels in Distress: the hallway
    /**
     * You carry the plans, the exit door is jammed, and something comes out of the dark behind you
     * while the door is forced open. Reach the exit to escape.
     */
    private static void hallway(ServerPlayer p, net.minecraft.server.level.ServerLevel ignored) {
        // The scene always runs in space, whatever level the trigger came from, so the level
        // parameter is not used.
        ServerLevel space = p.server.getLevel(ModDimensions.SPACE);
        if (space == null) return;
        ShipCorridor ship = ShipCorridor.PROFUNDITY;
        // Clears leftovers from an earlier run before the corridor is rebuilt.
        cleanup(space, "r1_hallway");
        ship.ensure(space);
        ship.exitDoor(space, false);                       // jammed shut
        Vec3 start = ship.door().add(6, 0, 0);
        // the party runs it, side by side
        int i = 0;
        for (ServerPlayer o : Party.around(p)) {
            // Spreads the party along x in 1.5-block steps and cycles z through -1, 0 and 1, so
            // the fourth member returns to the first row's z offset but sits 4.5 blocks further
            // along. i is incremented inside the z term, after the x term has already used the old
            // value.
            Vec3 at = start.add(i * 1.5, 0, (i++ % 3) - 1);
            if (o.level() == space) o.teleportTo(space, at.x, at.y, at.z, Set.of(),
                    270f, 0f);
            else com.pelvinor.world.dimension.PlanetTeleporter.travelTo(o, ModDimensions.SPACE, at);
            o.sendSystemMessage(Component.literal("§6[Rebel trooper] §fThe door's jammed! Get the plans "
                    + "to the front - they're cutting through behind us!"));
        }
        // Keyed by the triggering player only; the party members are moved but not tracked. A
        // second trigger by the same player replaces the running entry without discarding its
        // pursuer.
        HALLWAY.put(p.getUUID(), new Hallway(space.getGameTime(), null));
        waypointAt = ship.exit();
    }

    private static void tickHallway(net.minecraft.server.MinecraftServer server) {
        ServerLevel space = server.getLevel(ModDimensions.SPACE);
        // Without the space level no hallway can go on, so every pending scene is dropped at once.
        if (space == null) { HALLWAY.clear(); return; }
        ShipCorridor ship = ShipCorridor.PROFUNDITY;
        // Uses an explicit iterator so finished or abandoned entries can be removed while looping
        // without a ConcurrentModificationException.
        java.util.Iterator<Map.Entry<UUID, Hallway>> it = HALLWAY.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Hallway> en = it.next();
            Hallway h = en.getValue();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            // If the owner logs out, dies or leaves space, the scene is abandoned rather than
            // paused. Their progress marker is reset so the scene can be replayed, and the pursuer
            // is removed so it cannot outlive the scene.
            if (p == null || !p.isAlive() || p.level() != space) {
                if (p != null) { ForceData dd = ForceData.get(p);
                    dd.resetProgress("scene_r1_hallway"); dd.save(p); }
                if (h.vader() != null) h.vader().discard();
                it.remove();
                continue;
            }
            // Whole seconds since the scene began, at 20 game ticks per second. The t == 4 and t
            // == 14 checks fire on every tick within that second, so each one-off action is
            // guarded by extra state or is harmless to repeat.
            long t = (space.getGameTime() - h.start()) / 20;
            // it comes through the door behind you, invulnerable, and advances slowly
            if (t == 4 && h.vader() == null) {
                ship.breach(space);                        // something's cutting through the walls
                space.sendParticles(net.minecraft.core.particles.ParticleTypes.LAVA,
                        ship.door().x, ship.door().y + 2, ship.door().z, 30, 0.2, 1.2, 1.2, 0.1);
                sceneTag = "swm_r1_hallway";
                net.minecraft.world.entity.Mob v = spawn(space, ModEntities.DARTH_VADER.get(),
                        ship.door().add(-1, 0, 0), net.minecraft.world.entity.MobSpawnType.EVENT);
                if (v != null) {
                    // it hunts the player and cannot be hurt
                    v.setInvulnerable(true);
                    v.setTarget(p);
                    net.minecraft.world.entity.ai.attributes.AttributeInstance spd =
                            v.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
                    // Cuts the base speed to 55% so the pursuer can be outrun; for example, a base
                    // of 0.3 becomes 0.165.
                    if (spd != null) spd.setBaseValue(spd.getBaseValue() * 0.55);
                }
                for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(
                        Component.literal("§8In the dark behind you, a red blade ignites."));
                // Records the record is immutable, so the map entry is swapped for a copy carrying
                // the spawned mob. The local h is reassigned too, so the exit check below discards
                // the new mob.
                en.setValue(h = new Hallway(h.start(), v));
            }
            // This runs on every tick of second 14, so the door is opened and the title is sent up
            // to 20 times.
            if (t == 14) {
                ship.exitDoor(space, true);                // the door opens
                title(p, "THE DOOR GIVES", "Run!");
            } else if (t < 14) {
                p.displayClientMessage(Component.literal("§cThe door's jammed §7- forcing it: §f"
                        + (14 - t) + "s"), true);
            }
            // once the door is open, reaching the exit ends the scene
            if (t >= 14 && p.position().distanceTo(ship.exit()) < 3) {
                Party.share(p, "the plans got away", o2 -> {
                    ForceData dd = ForceData.get(o2);
                    dd.recordStoryProgress("plans_escaped", 1);
                    dd.save(o2);
                });
                title(p, "HOPE", "The plans are aboard the Princess's ship. It is already pulling away");
                cleanup(space, "r1_hallway");
                if (h.vader() != null) h.vader().discard();
                it.remove();
            }
        }
    }

    // ------------------------------------------------------------------ Kylo Ren and the First Order
    /** Spawns Kylo near the player, named, tagged and targeting them. */
    private static net.minecraft.world.entity.Mob kylo(ServerPlayer p, ServerLevel l, double dist) {
        net.minecraft.world.entity.Mob k = near(p, l, ModEntities.SITH_BOSS.get(), dist);
        if (k != null) { k.setCustomName(Component.literal("§cKylo Ren")); k.addTag("swm_kylo");
            k.setTarget(p); }
        return k;
    }

    private static void firstOrder(net.minecraft.world.entity.Mob m) {
        if (m != null) m.setCustomName(Component.literal("First Order Stormtrooper"));
    }

    // ------------------------------------------------------------------ Rey: Niima Outpost -> the ship
    /** The outpost is under attack - hold out, then take the freighter waiting nearby. */
    private static void niimaOutpost(ServerPlayer p, ServerLevel l) {
        vehicle(p, l, ModEntities.FALCON.get(), 10);       // someone left this lying around
        // The Defence starts at wave 0 and lasts 60 seconds. falconEscape is chained as the
        // follow-up when it succeeds.
        DEFENCES.put(p.getUUID(), new Defence(ModDimensions.JAKKU, "ep7_jakku", l.getGameTime(), 0, 60,
                "niima_escape", "imperial", CampaignDirector::falconEscape,
                "§6Niima Outpost §7- get to the ship in §f", "TO THE SHIP",
                "That one's garbage! ...The garbage'll do"));
        for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(
                "§6[Rey] §fThey're bombing the outpost - stay with me! §7(Hold out, then take the old "
                + "freighter waiting nearby.)"));
    }

    private static void falconEscape(ServerPlayer p) {
        net.minecraft.server.level.ServerLevel l = p.serverLevel();
        // Pitch is forced to 0, so dir is horizontal. side is dir turned 90 degrees in the
        // horizontal plane.
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot()).normalize();
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        java.util.List<Vec3> gates = new java.util.ArrayList<>();
        // seven gates weaving ahead of the player
        for (int k = 1; k <= 7; k++) {
            // Gates are 40 blocks apart along the heading, with a sideways offset of 25·sin(1.2k).
            // For example, gate 1 is about 23 blocks to one side, and gate 3 is about 11 blocks to
            // the other side because sin(3.6) is negative.
            Vec3 g = p.position().add(dir.scale(k * 40)).add(side.scale(Math.sin(k * 1.2) * 25));
            BlockPos gr = ground(l, g);
            // Height above ground cycles with k % 3: gate 1 is at +12, gate 2 at +16, gate 3 at
            // +8, then the pattern repeats.
            gates.add(new Vec3(g.x, gr.getY() + 8 + (k % 3) * 4, g.z));        // different heights
            if (k % 2 == 0) {   // every other gate gets a wreck arching over the path
                Build b = new Build(l, gr);
                b.box(-10, 15, -3, 10, 16, 3, Build.s(Blocks.LIGHT_GRAY_CONCRETE));    // the top beam
                b.box(-10, 1, -3, -10, 14, 3, Build.s(Blocks.GRAY_CONCRETE));          // left wing strut
                b.box(10, 1, -3, 10, 14, 3, Build.s(Blocks.GRAY_CONCRETE));            // right wing strut
            }
        }
        // The run starts at gate 0 with a 90 second limit. The well field is null here.
        KESSEL.put(p.getUUID(), new Kessel(gates, 0, l.getGameTime(), null,
                ModDimensions.JAKKU, "ep7_jakku", 90, "falcon_escape",
                "THE FALCON FLIES", "Through the graveyard, and out"));
        for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(
                "§6[Finn] §fTIEs on our tail! Fly low - through the wrecks! §7(Seven gates in "
                + "ninety seconds.)"));
    }

    // ------------------------------------------------------------------ Rey: Maz's castle, the Saber
    /** Hold the castle until the Resistance arrives, then go down to the cellar. */
    private static void mazCastle(ServerPlayer p, ServerLevel l) {
        BlockPos cellar = ground(l, p.position().add(
                Vec3.directionFromRotation(0, p.getYRot()).scale(12)));
        Build b = new Build(l, cellar);
        b.box(-3, -6, -3, 3, -1, 3, Build.s(Blocks.STONE_BRICKS));                      // the cellar
        // Hollows the 7×6×7 stone box into a room 5×4×5 inside, leaving walls one block thick.
        b.box(-2, -5, -2, 2, -2, 2, Build.s(Blocks.AIR));
        for (int y = -5; y <= 0; y++)                                                   // a ladder up
            b.set(0, y, -2, Blocks.LADDER.defaultBlockState()
                    .setValue(net.minecraft.world.level.block.LadderBlock.FACING,
                            net.minecraft.core.Direction.SOUTH));
        // The ladder loop also places a ladder at y 0, at ground level. This clears that top block
        // again, leaving an opening.
        b.set(0, 0, -2, Blocks.AIR);
        b.set(0, -5, 1, Blocks.CHEST);
        b.set(0, -3, 2, Blocks.LANTERN);
        DEFENCES.put(p.getUUID(), new Defence(ModDimensions.TAKODANA, "ep7_takodana",
                l.getGameTime(), 0, 80, "castle_defended", "imperial",
                pl -> REACH.put(pl.getUUID(), new Reach(ModDimensions.TAKODANA,
                        Vec3.atBottomCenterOf(cellar.offset(0, -5, 0)), 2.5, "skywalker_saber",
                        "THE SABER", "Voices. A corridor that isn't there. It has been waiting "
                        + "for you", null)),
                "§6Maz's castle §7- the Resistance arrives in §f", "THE RESISTANCE ARRIVES",
                "Something downstairs is calling to you"));
        waypointAt = net.minecraft.world.phys.Vec3.atBottomCenterOf(cellar);
        for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(
                "§6[Maz] §fThe First Order is here. Fight - and when it's quiet, go down to the "
                + "cellar. There's a box you should open."));
    }

    // ------------------------------------------------------------------ Han & Finn: Starkiller Base
    /** Drop the shield with a lever, then blow the oscillator with three charges. */
    private static void starkillerBase(ServerPlayer p, ServerLevel l) {
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot()).normalize();
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        // the control panel for the shield
        BlockPos panel = ground(l, p.position().add(dir.scale(12)));
        new Build(l, panel).box(0, 1, 0, 0, 2, 0, Build.s(Blocks.BLACK_CONCRETE));
        // the shield lever sits on top of the panel
        BlockPos shield = panel.offset(0, 3, 0);
        // Flag 3 updates neighbours and sends the change to clients.
        l.setBlock(shield, floorLever(), 3);
        // the oscillator: a tower with three charges set around it
        BlockPos osc = ground(l, p.position().add(dir.scale(40)));
        Build ob = new Build(l, osc);
        ob.cyl(0, 0, 1, 14, 4, Build.s(Blocks.GRAY_CONCRETE), true);
        ob.cyl(0, 0, 15, 16, 6, Build.s(Blocks.BLACK_CONCRETE), false);
        java.util.List<BlockPos> charges = new java.util.ArrayList<>();
        for (int k = 0; k < 3; k++) {
            // The three charges sit 120 degrees apart on a radius of 6 around the tower. Rounded,
            // the offsets are (6,0), (-3,5) and (-3,-5).
            double a = k * Math.PI * 2 / 3;
            BlockPos c = osc.offset((int) Math.round(Math.cos(a) * 6), 1,
                    (int) Math.round(Math.sin(a) * 6));
            new Build(l, c).set(0, 0, 0, Blocks.POLISHED_DEEPSLATE);
            // The clickable targets sit one block above the deepslate bases, and these are the
            // exact positions compared in indexOf below.
            charges.add(c.above());         // the three targets to click
        }
        sceneTag = "swm_ep7_starkiller";
        // Adds one stormtrooper per party member on top of a base of three. The party is looked up
        // again on every loop check.
        for (int i = 0; i < 3 + Party.around(p).size(); i++) {
            net.minecraft.world.entity.Mob m  = near(p, l, ModEntities.STORMTROOPER.get(), 14);
            firstOrder(m);
            if (m != null) m.setTarget(p);
        }
        // The shield callback replaces this player's lever objective with the three charges, so
        // the two stages run in sequence under the same map key.
        LEVERS.put(p.getUUID(), new Levers(ModDimensions.STARKILLER, java.util.List.of(shield),
                "shield_down", "THE SHIELD IS DOWN", "Now the oscillator - plant the charges",
                (pl, at) -> {
                    for (BlockPos c : charges) pl.serverLevel().setBlock(c, floorLever(), 3);
                    LEVERS.put(pl.getUUID(), new Levers(ModDimensions.STARKILLER, charges,
                            "oscillator_blown", "THE OSCILLATOR GOES UP",
                            "And in the trees, someone is waiting", (q, at2) -> {
                                boom(q, at2);
                                // the first charge brings Kylo
                                if (charges.indexOf(at2) == 0) {
                                    // The tag is set again because the static field may have been
                                    // changed by other scenes since this one was set up.
                                    sceneTag = "swm_ep7_starkiller";
                                    kylo(q, q.serverLevel(), 10);
                                }
                            }));
                }));
        waypointAt = Vec3.atCenterOf(shield);
        for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(
                "§6[Han] §fFind the shield controls - then we blow the oscillator. §7(A lever by "
                + "the hangar, then three charges round the tower.)"));
    }

    // ------------------------------------------------------------------ Luke: Ahch-To, the island
    /** Luke waits on the island; climb to the stone at the top and meditate. */
    private static void ahchTo(ServerPlayer p, ServerLevel l) {
        // Luke stands ahead of the player, facing them, and cannot be hurt
        net.minecraft.world.entity.Mob luke = actor(l, ModEntities.LUKE.get(),
                net.minecraft.world.phys.Vec3.atBottomCenterOf(ground(l, ahead(p, 8))), 180f);
        if (luke != null) luke.setInvulnerable(true);
        BlockPos stone = ground(l, p.position().add(Vec3.directionFromRotation(0, p.getYRot()).scale(22)));
        new Build(l, stone).box(-1, 1, -1, 1, 1, 1, Build.s(Blocks.CHISELED_STONE_BRICKS));
        REACH.put(p.getUUID(), new Reach(ModDimensions.AHCH_TO,
                Vec3.atBottomCenterOf(stone.above(2)), 2.5, "island_meditated",
                "THE FORCE", "Breathe. Just breathe. Now - reach out", pl -> {
                    for (ServerPlayer o : Party.around(pl)) Dialogues.open(o, "ep8_luke_lesson");
                }));
        waypointAt = Vec3.atBottomCenterOf(stone.above(2));
        for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(
                "§a[Luke] §fYou came all this way. Fine. Climb to the stone at the top of the "
                + "island and sit. §7(Then we'll talk.)"));
    }

    // ------------------------------------------------------------------ Rose: Canto Bight
    /** Ride a fathier out with the stampede while the police give chase. */
    private static void fathierStampede(ServerPlayer p, ServerLevel l) {
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot()).normalize();
        // the player's own mount, right beside them
        net.minecraft.world.entity.Mob mine = spawn(l, ModEntities.FATHIER.get(),
                net.minecraft.world.phys.Vec3.atBottomCenterOf(ground(l, ahead(p, 3)))
                        .add(0, 1, 0), net.minecraft.world.entity.MobSpawnType.SPAWN_EGG);
        // Removing the tag keeps the player's own mount out of the campaign-spawn set, unlike the
        // herd and the bikes.
        if (mine != null) mine.removeTag("swm_campaign");   // not tagged as a campaign spawn
        sceneTag = "swm_ep8_canto";
        // the rest of the herd, sped up
        for (int i = 0; i < 6; i++) {
            // Herd members spawn at distances 6 through 11. Speed II is applied for 1200 ticks,
            // which is 60 seconds.
            net.minecraft.world.entity.Mob f = near(p, l, ModEntities.FATHIER.get(), 6 + i);
            if (f != null) f.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED, 1200, 1));
        }
        // police speeder bikes behind the player, giving chase
        for (int i = 0; i < 2 + Party.around(p).size(); i++) {
            com.pelvinor.entity.CraftEntity bike = spawn(l, ModEntities.SPEEDER_BIKE.get(),
                    p.position().add(dir.scale(-20 - i * 6)).add(0, 2, 0),
                    net.minecraft.world.entity.MobSpawnType.EVENT);
            if (bike != null) { bike.setCustomName(Component.literal("§eCanto Bight police"));
                bike.chase(p); }
        }
        // The goal is 160 blocks ahead, with a wide 8-block radius so a mounted rider still counts
        // as arriving.
        Vec3 out = Vec3.atBottomCenterOf(ground(l, p.position().add(dir.scale(160))).above());
        REACH.put(p.getUUID(), new Reach(ModDimensions.CANTONICA, out, 8, "fathier_escape",
                "THE STAMPEDE", "Through the casino, across the beach, and gone", null));
        waypointAt = out;
        for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(
                "§6[Rose] §fLet them go! Get on - and ride! §7(Mount the fathier next to you "
                + "and ride for the hills the tracker points at.)"));
    }

}

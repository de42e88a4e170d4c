package com.pelvinor.quest;
import com.pelvinor.entity.CraftEntity;
import com.pelvinor.entity.DuelistBossEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.dimension.PlanetTeleporter;
import com.pelvinor.world.structure.Build;
import com.pelvinor.world.structure.ShipCorridor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "pelvinor")
public final class CampaignDirector {
    private static boolean crawlJustPlayed;

    private static final Set<UUID> INTRO_DONE = new HashSet<>();
    private static Vec3 waypointAt;

    private static String sceneTag = "";

    private static final Map<BlockPos, ServerLevel> RAY_SHIELDS = new HashMap<>();

    /**
     * Runs over every tracked shield centre and the level it lives in, switching the glass wall on
     * or off.
     */
    private static void tickRayShields() {
        Iterator<Map.Entry<BlockPos, ServerLevel>> it = RAY_SHIELDS.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            BlockPos c = en.getKey();
            ServerLevel l = en.getValue();
            // The search box is the centre block inflated by 20 on every side, so it spans 41
            // blocks per axis around the shield centre.
            boolean maul = !l.getEntitiesOfClass(DuelistBossEntity.class,
                new AABB(c).inflate(20),
                m -> m.kind() == DuelistBossEntity.Kind.MAUL).isEmpty();
            // The shield only stands while Maul is within 20 blocks, and even then it toggles
            // every 100 ticks: on for game times 0-99, off for 100-199, and so on.
            boolean on = maul && (l.getGameTime() / 100) % 2 == 0;
            // Six sides of a hexagon of radius 5; each side runs from angle i*60° to (i+1)*60°.
            for (int i = 0; i < 6; i++) {
                double a1 = i * Math.PI / 3, a2 = (i + 1) * Math.PI / 3;
                Vec3 p1 = new Vec3(Math.cos(a1) * 5, 0, Math.sin(a1) * 5);
                Vec3 p2 = new Vec3(Math.cos(a2) * 5, 0, Math.sin(a2) * 5);
                // Fills only the interior points at k/5 = 0.2 to 0.8 of each side, so the six
                // corners are left open.
                for (int k = 1; k < 5; k++) {
                    Vec3 q = p1.lerp(p2, k / 5.0);
                    for (int y = 1; y <= 3; y++) {
                        // Each wall column is three blocks tall, starting at the centre's own Y
                        // level.
                        BlockPos bp = c.offset((int) Math.round(q.x), y - 1, (int) Math.round(q.z));
                        BlockState st = l.getBlockState(bp);
                        // The shield only fills air and only removes its own red glass, so other
                        // blocks in the ring are never overwritten or erased.
                        if (on && st.isAir()) l.setBlock(bp, Blocks.RED_STAINED_GLASS.defaultBlockState(), 3);
                        else if (!on && st.is(Blocks.RED_STAINED_GLASS)) l.setBlock(bp, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
            // The entry is dropped only after a pass with Maul absent, and that same pass has
            // already cleared the glass, so no shield is left standing once tracking stops.
            if (!maul) it.remove();
        }
    }

    private static void caveVision(ServerPlayer p, ServerLevel l) {
        // The cave is centred on the ground 10 blocks ahead of the player.
        BlockPos c = ground(l, ahead(p, 10));
        Build b = new Build(l, c);
        b.dome(0, 0, 0, 7, Build.s(Blocks.MANGROVE_ROOTS), true);
        b.cyl(0, 0, 0, 0, 6, Build.s(Blocks.MUDDY_MANGROVE_ROOTS), false);
        b.clear(-2, 1, -7, 2, 4, -5); // the entrance
        for (int i = 0; i < 6; i++) { // soul-lantern posts around the clearing
            double a = i * Math.PI / 3;
            int rx = (int) Math.round(Math.cos(a) * 5), rz = (int) Math.round(Math.sin(a) * 5);
            b.box(rx, 1, rz, rx, 4, rz, Build.s(Blocks.MANGROVE_WOOD));
            b.set(rx, 4, rz, Blocks.SOUL_LANTERN);
        }
        Mob v = spawn(l, ModEntities.DARTH_VADER.get(),
            Vec3.atBottomCenterOf(c.offset(0, 1, 2)), MobSpawnType.EVENT);
        // If the vision fails to spawn, the dark effect, smoke and messages are all skipped.
        if (v == null) return;
        v.addTag("swm_vision");
        v.setCustomName(Component.literal("§8Vision of Darth Vader"));
        AttributeInstance hp = v.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) hp.setBaseValue(40);
        v.setHealth(40);
        // The 30-tick invisibility hides the vision briefly so it seems to step out of the mist.
        v.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 30, 0, false, false));
        // Darkness lasts 200 ticks, which is 10 seconds at 20 ticks a second.
        p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 200, 0, false, false));
        l.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, c.getX() + 0.5, c.getY() + 1.5,
            c.getZ() + 0.5, 40, 3, 1, 3, 0.01);
        for (ServerPlayer o : Party.around(p)) {
            o.sendSystemMessage(Component.literal(
                "§a[Yoda] §f\"That place... is strong with the dark side of the Force. In you must "
                + "go. Only what you take with you.\""));
            o.sendSystemMessage(Component.literal("§8From the mist between the roots, "
                + "a familiar breathing echoes... and a crimson blade ignites."));
        }
    }

    // ---------- Bespin carbonite chamber ----------
    private static void gantry(ServerPlayer p, ServerLevel l) {
        // The chamber is built 45 blocks above the player, but clamped so its top stays under the
        // build limit with a margin of 14.
        BlockPos c = p.blockPosition().offset(0, 45, 0);
        if (c.getY() > l.getMaxBuildHeight() - 14) c = new BlockPos(c.getX(), l.getMaxBuildHeight() - 14, c.getZ());
        Build b = new Build(l, c);
        b.cyl(0, 0, -8, 10, 12, Build.s(Blocks.GRAY_CONCRETE), true);
        for (int y = -6; y <= 8; y += 4) b.cyl(0, 0, y, y, 11, Build.s(Blocks.SEA_LANTERN), true);
        b.cyl(0, 0, 0, 0, 9, Build.s(Blocks.SMOOTH_QUARTZ), false);
        b.cyl(0, 0, 1, 1, 9, Build.s(Blocks.WHITE_CONCRETE), true); // the gantry catwalk
        b.box(-1, 0, -18, 1, 0, -9, Blocks.SMOOTH_QUARTZ); // walkway to a small pad
        b.box(-2, 1, -18, -2, 1, -9, Blocks.IRON_BARS); // rails
        b.box(2, 1, -18, 2, 1, -9, Blocks.IRON_BARS);
        b.box(-1, 0, 9, 1, 0, 16, Blocks.IRON_BLOCK); // platform at the far end
        b.box(0, 1, 14, 0, 5, 16, Blocks.IRON_BARS);
        b.set(0, 6, 16, Blocks.END_ROD);
        b.set(0, -1, 0, Blocks.SEA_LANTERN);
        for (ServerPlayer o : Party.around(p)) {
            // Players land at Z -14.5, on the walkway to the small pad that runs from Z -18 to -9,
            // and slow falling lasts 3600 ticks (three minutes) in case they fall.
            o.teleportTo(l, c.getX() + 0.5, c.getY() + 1, c.getZ() - 14.5, Set.of(), 0, 0);
            o.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 3600, 0, false, true));
            // The shared scene is started once, by the triggering player, for the whole party.
            if (o == p) SharedScenes.play(Party.around(p), "ep5_carbonite");
            o.sendSystemMessage(Component.literal(
                "§4[Darth Vader] §c\"The Force is with you, young Skywalker... but you are not a "
                + "Jedi yet.\""));
        }
        Mob v = spawn(l, ModEntities.DARTH_VADER.get(), Vec3.atBottomCenterOf(c).add(0, 1, 3),
            MobSpawnType.EVENT);
        if (v != null) v.addTag("swm_bespin");
    }

    // ---------- EP VI cinematic: The Sarlacc Pit ----------
    private static void sarlacc(ServerPlayer p, ServerLevel l) {
        BlockPos c = ground(l, ahead(p, 22));
        // The builder origin is one block below ground, so y = 0 here is the surface layer.
        Build b = new Build(l, c.below());
        // a sculpted sand pit
        for (int y = 0; y >= -7; y--) b.cyl(0, 0, y, y, 7 + y * 0.6, Build.s(Blocks.SAND), true);
        b.cyl(0, 0, -6, 0, 2.5, Build.s(Blocks.AIR), false); // the maw
        b.cyl(0, 0, -7, -7, 2.5, Build.s(Blocks.BLACK_CONCRETE), false);
        for (int i = 0; i < 10; i++) { // the mouth's teeth
            double a = i * Math.PI / 5;
            b.set((int) Math.round(Math.cos(a) * 3), -5, (int) Math.round(Math.sin(a) * 3),
                Blocks.BONE_BLOCK);
        }
        near(p, l, ModEntities.BOBA_FETT.get(), 14);
        // Jabba's sail barge beside it
        Build barge = new Build(l, c.offset(14, 3, 0));
        BlockState hull = Build.s(Blocks.DARK_OAK_PLANKS), deck = Build.s(Blocks.SPRUCE_PLANKS);
        for (int z = -12; z <= 12; z++) {
            // The hull narrows toward the ends: half-width 4 for |z| up to 4, 3 up to 9, and 2 at
            // 10 to 12.
            int half = 4 - Math.abs(z) / 5;
            barge.box(-half, 0, z, half, 2, z, hull);
            barge.box(-half + 1, 2, z, half - 1, 2, z, deck);
        }
        barge.box(-1, 3, -2, 1, 5, 2, hull); // deck cabin
        barge.box(0, 3, 6, 0, 13, 6, Build.s(Blocks.DARK_OAK_LOG)); // mast
        barge.box(0, 7, 2, 0, 12, 10, Build.s(Blocks.WHITE_WOOL)); // sail
        barge.box(-4, 3, -12, 4, 3, 12, Build.s(Blocks.DARK_OAK_FENCE)); // rail
        // Clearing the inside of the fence ring leaves only its outer edge standing as the rail.
        barge.clear(-3, 3, -11, 3, 3, 11);
        // Four guards plus one per party member, alternating Tusken Raiders and stormtroopers;
        // they spread over three X lanes and step 3 blocks in Z.
        for (int i = 0; i < 4 + Party.around(p).size(); i++) {
            EntityType<? extends Mob> type = i % 2 == 0 ? ModEntities.TUSKEN_RAIDER.get()
                : ModEntities.STORMTROOPER.get();
            Mob g = spawn(l, type, Vec3.atBottomCenterOf(c.offset(14 + i % 3 - 1, 6, -8 + i * 3)),
                MobSpawnType.EVENT);
            if (g != null) {
                g.addTag("swm_barge_guard");
                g.setCustomName(Component.literal("§6Jabba's guard"));
                g.setTarget(p);
            }
        }
    }


    // ---------- EP VI cinematic: The Speeder Chase ----------
    private static void speederChase(ServerPlayer p, ServerLevel l) {
        vehicle(p, l, ModEntities.SPEEDER_BIKE.get(), 4);
        for (int i = 0; i < 3; i++) { // pursuit bikes on the tail
            Vec3 a = ahead(p, 30 + i * 6).add(0, 3, 0);
            CraftEntity bike = spawn(l, ModEntities.SPEEDER_BIKE.get(),
                Vec3.atBottomCenterOf(ground(l, a)).add(0, 2, 0), MobSpawnType.EVENT);
            if (bike != null) bike.chase(p);
        }
    }

    // ---------- the Palpatine throne room ----------
    private static void throneRoom(ServerPlayer p, ServerLevel l) {
        // With a zero offset the hall is centred on the player's own block.
        BlockPos c = p.blockPosition().offset(0, 0, 0);
        Build b = new Build(l, c);
        // the hall: floor, walls and ceiling, with a glass skylight and a round window at +Z
        b.room(-10, -1, -10, 10, 10, 10, Build.s(Blocks.POLISHED_BLACKSTONE),
            Build.s(Blocks.POLISHED_BLACKSTONE_BRICKS), Build.s(Blocks.POLISHED_BLACKSTONE));
        b.cyl(0, 9, 0, 9, 6, Build.s(Blocks.BLACK_STAINED_GLASS), false);
        for (int x = -5; x <= 5; x++)
            for (int y = 1; y <= 7; y++)
                if (x * x + (y - 4.0) * (y - 4.0) < 18) b.set(x, y, 10, Blocks.GRAY_STAINED_GLASS);
        // sunken pit on the -X side
        b.box(-9, -6, -4, -5, -1, 4, Build.s(Blocks.POLISHED_DEEPSLATE));
        // The air box hollows out the inside of the deepslate shell to form the pit.
        b.box(-8, -5, -3, -6, 0, 3, Build.s(Blocks.AIR));
        b.box(-8, -6, -3, -6, -6, 3, Build.s(Blocks.SEA_LANTERN)); // lowered pit
        b.box(-8, -5, -3, -6, -5, 3, Build.s(Blocks.BLUE_STAINED_GLASS)); // pit finish
        // staircase up to the throne
        b.box(-4, 0, 4, 4, 0, 9, Blocks.POLISHED_BLACKSTONE_SLAB);
        b.box(-3, 1, 6, 3, 1, 9, Blocks.POLISHED_BLACKSTONE);
        b.set(0, 2, 8, Blocks.POLISHED_BLACKSTONE_STAIRS.defaultBlockState()
            .setValue(StairBlock.FACING, Direction.SOUTH)); // the throne
        for (int x : new int[]{-6, 6}) for (int z : new int[]{-6, 0, 6}) { // pillars with lanterns
            b.box(x, 0, z, x, 9, z, Blocks.BLACKSTONE);
            b.set(x, 4, z, Blocks.SEA_LANTERN);
        }
        b.set(-6, 9, 0, Blocks.SHROOMLIGHT);
        b.set(6, 9, 0, Blocks.SHROOMLIGHT);
        // Palpatine welcomes the party in
        for (ServerPlayer o : Party.around(p)) {
            // The party lands at Z -7.5, facing the throne at Z +8 across the hall.
            o.teleportTo(l, c.getX() + 0.5, c.getY(), c.getZ() - 7.5, Set.of(), 0, 0);
            o.sendSystemMessage(Component.literal(
                "§5[Emperor Palpatine] §d\"Welcome, young Skywalker. I have been expecting you... "
                + "Everything is proceeding as I have foreseen.\""));
        }
        Mob palp = spawn(l, ModEntities.PALPATINE.get(), Vec3.atBottomCenterOf(c).add(0, 2, 8),
            MobSpawnType.EVENT);
        Mob vader = spawn(l, ModEntities.DARTH_VADER.get(), Vec3.atBottomCenterOf(c).add(2, 1, 5),
            MobSpawnType.EVENT);
        if (palp != null) palp.addTag("swm_throne");
        if (vader != null) vader.addTag("swm_throne");
    }

    // ---------- corridor gauntlets: waves of enemies aboard a ship in space ----------
    private record Gauntlet(ShipCorridor ship, String chapter,
                            List<List<Supplier<? extends EntityType<? extends Mob>>>> waves,
                            int wave, long since, List<Mob> alive, String doneKey,
                            ResourceKey<Level> dest, Consumer<ServerPlayer> after, boolean waitIntro) {
        /**
         * This constructor leaves no after-action and no wait for the intro.
         */
        Gauntlet(ShipCorridor ship, String chapter,
                 List<List<Supplier<? extends EntityType<? extends Mob>>>> waves,
                 int wave, long since, List<Mob> alive, String doneKey, ResourceKey<Level> dest) {
            this(ship, chapter, waves, wave, since, alive, doneKey, dest, null, false);
        }

        /**
         * This constructor keeps the after-action but still leaves no wait for the intro.
         */
        Gauntlet(ShipCorridor ship, String chapter,
                 List<List<Supplier<? extends EntityType<? extends Mob>>>> waves,
                 int wave, long since, List<Mob> alive, String doneKey, ResourceKey<Level> dest,
                 Consumer<ServerPlayer> after) {
            this(ship, chapter, waves, wave, since, alive, doneKey, dest, after, false);
        }
    }

    /**
     * Holds at most one gauntlet per player, keyed by the player who started it; starting a new
     * one replaces the old.
     */
    private static final Map<java.util.UUID, Gauntlet> GAUNTLETS = new HashMap<>();

    /**
     * Moves the whole party into the space dimension at the corridor start and registers the
     * waves; it does nothing if that dimension is not loaded.
     */
    private static void gauntlet(ServerPlayer p, ShipCorridor ship, String chapter,
                                 List<List<Supplier<? extends EntityType<? extends Mob>>>> waves,
                                 String doneKey, ResourceKey<Level> dest, String intro) {
        ServerLevel space = p.server.getLevel(ModDimensions.SPACE);
        if (space == null) return;
        cleanup(space, chapter); // a fresh, empty corridor every time
        ship.ensure(space);
        // The exit stays sealed until the waves are cleared.
        ship.exitDoor(space, false); // sealed
        Vec3 start = ship.start();
        int i = 0;
        for (ServerPlayer o : Party.around(p)) {
            ensureArmed(o);
            // Players are spread across three lanes, offsets -1, 0 and +1 on Z, repeating every
            // third player.
            Vec3 at = start.add(0, 0, i++ % 3 - 1);
            // A player already in space is teleported directly; anyone else goes through the
            // cross-dimension travel.
            if (o.level() == space) o.teleportTo(space, at.x, at.y, at.z, Set.of(), 270, 0);
            else PlanetTeleporter.travelTo(o, ModDimensions.SPACE, at);
            // The yaw is set again after the move, so the facing also holds after a dimension
            // change.
            o.setYRot(270.0F); // face the corridor
            o.sendSystemMessage(Component.literal(intro));
        }
        sceneTag = "swm_" + chapter;
        if ("ep1_naboo".equals(chapter)) {
            Mob quigon = spawn(space, ModEntities.JEDI_BOSS.get(),
                start.add(-2.0, 0, 1.5), MobSpawnType.EVENT);
            if (quigon != null) {
                quigon.setCustomName(Component.literal("§aMaster Qui-Gon Jinn"));
                quigon.setCustomNameVisible(true);
                quigon.addTag("swm_ally_quigon");
                quigon.setInvulnerable(true);
                var spd = quigon.getAttribute(Attributes.MOVEMENT_SPEED);
                if (spd != null) spd.setBaseValue(0.42);
                var atk = quigon.getAttribute(Attributes.ATTACK_DAMAGE);
                if (atk != null) atk.setBaseValue(24.0);
            }
            Mob tc14 = actor(space, ModEntities.C3PO.get(), start.add(-1.0, 0, -4), 0);
            if (tc14 != null) { tc14.setCustomName(Component.literal("§7TC-14 (Protocol Droid)")); tc14.setCustomNameVisible(true); tc14.addTag("swm_ally"); }
        }
        // Resets the intro state so this run's intro can fire again.
        INTRO_DONE.remove(p.getUUID());
        // The gauntlet starts at wave 0 with the current game time; it waits for the intro only if
        // a crawl has just played.
        GAUNTLETS.put(p.getUUID(), new Gauntlet(ship, chapter, waves, 0,
            space.getGameTime(), new ArrayList<>(), doneKey, dest, null, crawlJustPlayed));
        waypointAt = ship.exit();
    }

}

/*
 * Runs a per-player ticket battle on a planet surface, then a space phase against enemy fighters.
 * `start` places three command posts and registers a `Battle` under the starter's UUID in the
 * shared `BATTLES` map. The server tick handler advances every battle once per second, through
 * `groundTick` and then `spaceTick`. Ground ticks count soldier deaths against tickets, move each
 * post's capture meter, drain tickets for the side holding fewer posts, refill both armies and
 * give them orders. A target event hook stops tagged soldiers from attacking their own side.
 */
package com.pelvinor.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Galactic Conquest: a planetary battle over three command posts, fought on tickets; once the enemy runs out, their fleet has to be shot down in space. */
@EventBusSubscriber(modid = "pelvinor")
public final class Conquest {
    private Conquest() {}

    /** Tickets each side starts with; lose them all and your side crumbles. */
    static final int TICKETS = 150;
    /** How close to a command post counts as standing at it. */
    static final int POST_RADIUS = 6;
    /** Capture ticks needed on one post. */
    static final int CAPTURE = 8;

    /** A command post marker and its tug-of-war meter (-CAPTURE enemy, 0 contested, +CAPTURE ours). */
    static final class Post {
        final BlockPos pos;
        int owner;     // +1 ally, -1 enemy, 0 neutral
        /**
         * Moves one step per second toward whichever side stands at the post alone, clamped to
         * -CAPTURE..+CAPTURE; `owner` follows it only at the two ends and at zero.
         */
        int progress;
        /**
         * Progress starts fully at the owner's end, so the starting base reads +8, the enemy post
         * -8 and the neutral post 0.
         */
        Post(BlockPos pos, int owner) { this.pos = pos; this.owner = owner; this.progress = owner * CAPTURE; }
    }

    /**
     * Per-player battle state, shared between `start`, `stop`, the tick handler and the spawn
     * helpers.
     */
    static final class Battle {
        final ServerLevel level;
        final List<Post> posts = new ArrayList<>();
        /**
         * Decides which factions the soldiers and fighters belong to, and which hero comes.
         */
        final boolean light;           // your side is the light
        int ours = TICKETS;
        int theirs = TICKETS;
        int phase;                     // 0 ground, 1 orbit
        /**
         * UUIDs of spawned soldiers on each side; an id that no longer resolves to a living entity
         * costs that side one ticket during the ground phase.
         */
        final Set<java.util.UUID> allies = new HashSet<>();
        final Set<java.util.UUID> enemies = new HashSet<>();
        /**
         * Set once the hero has been spawned, so it arrives at most once per battle.
         */
        boolean hero;
        /**
         * Game time when the current phase began; it drives the five-second ticket drain and the
         * 300 s window to reach orbit.
         */
        long since;
        Battle(ServerLevel level, boolean light) { this.level = level; this.light = light; }
    }

    /**
     * Keyed by the UUID of the player who started the battle, so each player runs at most one
     * battle; party mates only share it through `Party.around`.
     */
    private static final Map<java.util.UUID, Battle> BATTLES = new HashMap<>();

    public static boolean active(ServerPlayer p) { return BATTLES.containsKey(p.getUUID()); }

    /** Whether a battle you're part of (yours, or one a party mate of yours is running) is in its space phase. */
    public static boolean inSpacePhase(ServerPlayer p) {
        // Returns true for the starter themself, or for a player found in `Party.around` of an
        // online starter whose battle is in phase 1.
        for (var en : BATTLES.entrySet()) {
            if (en.getValue().phase != 1) continue;
            if (en.getKey().equals(p.getUUID())) return true;
            if (p.server.getPlayerList().getPlayer(en.getKey()) instanceof ServerPlayer o
                    && com.pelvinor.quest.Party.around(o).contains(p)) return true;
        }
        return false;
    }

    public static Component start(ServerPlayer p) {
        ServerLevel l = p.serverLevel();
        if (!com.pelvinor.PelviNorConfig.conquest())
            return Component.literal("§cGalactic Conquest is turned off on this server.");
        if (!com.pelvinor.registry.ModDimensions.PLANETS.containsValue(l.dimension()))
            return Component.literal("§cGalactic Conquest is fought on a planet's surface.");
        if (BATTLES.containsKey(p.getUUID()))
            return Component.literal("§cYou're already in a battle. (/starwars conquest stop to give it up.)");
        // An alignment of zero or above counts as the light side.
        boolean light = com.pelvinor.force.ForceData.get(p).getAlignment() >= 0;
        Battle b = new Battle(l, light);
        // three posts: your base close by, a neutral and an enemy post farther out
        double a0 = Math.toRadians(p.getYRot() + 90);
        // With Minecraft's yaw convention, `a0` is the horizontal direction the player faces. k=0
        // turns it by pi and puts the home post 12 blocks behind, k=1 puts the neutral post 38
        // blocks to one side, and k=2 puts the enemy post 38 blocks ahead.
        for (int k = 0; k < 3; k++) {
            double a = a0 + (k == 0 ? Math.PI : k == 1 ? Math.PI / 2 : 0);
            net.minecraft.core.BlockPos g = com.pelvinor.world.structure.Build.surface(l,
                    (int) (p.getX() + Math.cos(a) * (k == 0 ? 12 : 38)),
                    (int) (p.getZ() + Math.sin(a) * (k == 0 ? 12 : 38)));
            Post post = new Post(g, k == 0 ? 1 : k == 2 ? -1 : 0);
            b.posts.add(post);
            paint(l, post);
        }
        // The ground phase clock starts when the posts are placed.
        b.since = l.getGameTime();
        // From here on the tick handler picks the battle up on the next whole second.
        BATTLES.put(p.getUUID(), b);
        title(p, "GALACTIC CONQUEST", (light ? "For the Republic" : "For the Empire") + " - hold the command posts");
        for (net.minecraft.server.level.ServerPlayer o : com.pelvinor.quest.Party.around(p))
            o.sendSystemMessage(Component.literal("§6⚑ Command posts: §9blue §7is yours, §cred §7is theirs, §fwhite §7is up for grabs. Stand by a post with no enemies near to take it. Each side has " + TICKETS + " tickets."));
        return Component.literal("§aBattle started.");
    }

    public static void stop(ServerPlayer p) {
        // Removing the entry first means the tick handler no longer sees the battle once its
        // soldiers are discarded.
        Battle b = BATTLES.remove(p.getUUID());
        if (b != null) clear(b);
    }

    private static void clear(Battle b) {
        // Discards soldiers only where they can still be resolved in the battle level; enemy ids
        // are also looked up in the space dimension, where phase-two fighters live.
        for (java.util.UUID id : b.allies) { var e = b.level.getEntity(id); if (e != null) e.discard(); }
        for (java.util.UUID id : b.enemies) { var e = b.level.getEntity(id); if (e != null) e.discard(); }
        var space = b.level.getServer().getLevel(com.pelvinor.registry.ModDimensions.SPACE);
        if (space != null) for (java.util.UUID id : b.enemies) { var e = space.getEntity(id); if (e != null) e.discard(); }
    }

    /** Draws a command post: a flagpole in the owner's color. */
    private static void paint(ServerLevel l, Post post) {
        // Drawn relative to the post's surface block: iron bars from y+1 to y+6, a lantern on top,
        // a 2x3 wool flag and a 3x3 concrete pad, both in the owner's color.
        com.pelvinor.world.structure.Build b = new com.pelvinor.world.structure.Build(l, post.pos);
        b.box(0, 1, 0, 0, 6, 0, net.minecraft.world.level.block.Blocks.IRON_BARS.defaultBlockState());
        b.set(0, 7, 0, net.minecraft.world.level.block.Blocks.SEA_LANTERN);
        net.minecraft.world.level.block.Block wool = post.owner > 0 ? net.minecraft.world.level.block.Blocks.BLUE_WOOL
                : post.owner < 0 ? net.minecraft.world.level.block.Blocks.RED_WOOL : net.minecraft.world.level.block.Blocks.WHITE_WOOL;
        b.box(1, 4, 0, 2, 6, 0, wool.defaultBlockState());
        b.box(-1, 0, -1, 1, 0, 1, (post.owner > 0 ? net.minecraft.world.level.block.Blocks.BLUE_CONCRETE
                        : post.owner < 0 ? net.minecraft.world.level.block.Blocks.RED_CONCRETE : net.minecraft.world.level.block.Blocks.WHITE_CONCRETE)
                .defaultBlockState());
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        // Runs only on every 20th server tick, so each battle advances once per second and CAPTURE
        // counts seconds.
        if (BATTLES.isEmpty() || e.getServer().getTickCount() % 20 != 0) return;
        MinecraftServer server = e.getServer();
        Iterator<Map.Entry<java.util.UUID, Battle>> it = BATTLES.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            Battle b = en.getValue();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            // A starter who is offline ends the battle without a defeat message or XP.
            if (p == null) { clear(b); it.remove(); continue; }
            // While the starter is dead, no phase logic runs and the side loses 5 tickets per
            // second, floored at zero; defeat is only checked in `groundTick` once they are alive
            // again.
            if (!p.isAlive()) { b.ours = Math.max(0, b.ours - 5); continue; }
            // Either phase method returns true when the battle is over, and its soldiers are then
            // cleaned up.
            boolean done = b.phase == 0 ? groundTick(p, b) : spaceTick(p, b);
            if (done) { clear(b); it.remove(); }
        }
    }

    private static boolean groundTick(ServerPlayer p, Battle b) {
        ServerLevel l = b.level;
        // Being in another dimension during the ground phase counts as an immediate defeat.
        if (p.level() != l) { lose(p, b, "You left the battlefield."); return true; }
        // soldier attrition
        int lostA = b.allies.size(), lostE = b.enemies.size();
        // The set sizes are taken before the purge, so the difference is the number of soldiers
        // lost this second. Unloaded or discarded ids count the same as dead ones.
        b.allies.removeIf(id -> !(l.getEntity(id) instanceof LivingEntity le) || !le.isAlive());
        b.enemies.removeIf(id -> !(l.getEntity(id) instanceof LivingEntity le) || !le.isAlive());
        b.ours -= (lostA - b.allies.size());
        b.theirs -= (lostE - b.enemies.size());

        var party = com.pelvinor.quest.Party.around(p);
        // capture the posts
        for (Post post : b.posts) {
            // The post is measured from the center of the block above its surface block, within
            // POST_RADIUS blocks.
            Vec3 c = Vec3.atBottomCenterOf(post.pos.above());
            // Party players and allied soldiers both count toward holding a post. If both sides
            // are present, nothing moves.
            long us = party.stream().filter(o -> o.position().distanceTo(c) < POST_RADIUS).count()
                    + b.allies.stream().filter(id -> near(l, id, c)).count();
            long them = b.enemies.stream().filter(id -> near(l, id, c)).count();
            int before = post.owner;
            if (us > 0 && them == 0) post.progress = Math.min(CAPTURE, post.progress + 1);
            else if (them > 0 && us == 0) post.progress = Math.max(-CAPTURE, post.progress - 1);
            // The meter has hysteresis. An enemy post at -8 held alone for 8 seconds reaches 0 and
            // turns contested; 8 more seconds bring it to +8 and make it ours. In between, the
            // previous owner stays.
            post.owner = post.progress >= CAPTURE ? 1 : post.progress <= -CAPTURE ? -1 : post.progress == 0 ? 0 : post.owner;
            if (post.owner != before) {
                paint(l, post);
                l.playSound(null, post.pos, post.owner > 0 ? net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE
                        : net.minecraft.sounds.SoundEvents.BEACON_DEACTIVATE, net.minecraft.sounds.SoundSource.PLAYERS, 1, 1);
                for (ServerPlayer o : party)
                    o.displayClientMessage(Component.literal(post.owner > 0 ? "§9⚑ Command post captured!"
                            : post.owner < 0 ? "§c⚑ We've lost a command post!" : "§f⚑ A command post is contested"), false);
            }
            // Particles mark a post that is being taken but is not yet ours.
            if (us > 0 && them == 0 && post.owner <= 0)
                l.sendParticles(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER, c.x, c.y + 6, c.z, 3, 0.3, 0.3, 0.3, 0);
        }
        long held = b.posts.stream().filter(x -> x.owner > 0).count();
        long lost = b.posts.stream().filter(x -> x.owner < 0).count();
        // Counts whole seconds since `since`. Holding 2 posts against 1 takes 2 enemy tickets on
        // every fifth second, and a tie drains nothing.
        if (((l.getGameTime() - b.since) / 20) % 5 == 0) {     // ticket drain every 5s: two per post of lead
            if (held > lost) b.theirs -= (int) (held - lost) * 2;
            else if (lost > held) b.ours -= (int) (lost - held) * 2;
        }
        // reinforcements from a post the side holds: clones vs stormtroopers, plus the odd heavy unit
        int wantA = 4 + party.size(), wantE = 6 + party.size() * 2;
        // Targets scale with party size; a party of 2 wants 6 allies and 10 enemies. `reinforce`
        // adds at most 3 soldiers per call, so gaps refill over several seconds.
        if (b.allies.size() < wantA) reinforce(p, b, true, wantA - b.allies.size());
        if (b.enemies.size() < wantE) reinforce(p, b, false, wantE - b.enemies.size());
        // Orders are re-issued every second, after reinforcements, so new soldiers get a target or
        // a destination right away.
        orders(p, b);
        // the hero drops in when things look grim
        if (!b.hero && b.ours <= TICKETS / 2) {
            b.hero = true;
            // Arrives at the first post we hold, or else at the first post created, which was our
            // starting base.
            Post home = b.posts.stream().filter(x -> x.owner > 0).findFirst().orElse(b.posts.get(0));
            net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.Mob> type = b.light
                    ? com.pelvinor.entity.ModEntities.LUKE.get() : com.pelvinor.entity.ModEntities.DARTH_VADER.get();
            // As a member of `allies`, the hero's death costs a ticket like any soldier's.
            Mob h = spawn(l, type, Vec3.atBottomCenterOf(home.pos.above()));
            if (h != null) { b.allies.add(h.getUUID()); h.addTag("swm_conquest_ally"); }
            // The title is sent even if `spawn` returned null.
            title(p, b.light ? "LUKE SKYWALKER JOINS THE BATTLE" : "DARTH VADER JOINS THE BATTLE", "A hero is on the field");
        }
        for (ServerPlayer o : party)
            o.displayClientMessage(Component.literal("§9" + Math.max(0, b.ours) + " §7tickets §8| §fposts §9" + held + "§7/§c" + lost + " §8| §c" + Math.max(0, b.theirs) + " §7enemy tickets"), true);
        // Defeat is checked before victory, so a second in which both sides reach zero ends in a
        // loss.
        if (b.ours <= 0) { lose(p, b, "Your side has run out of tickets."); return true; }
        if (b.theirs <= 0) {
            // Ground soldiers are discarded and the sets emptied before the space phase reuses the
            // enemies set for fighters. The 'since' reset starts the 300 s window to reach orbit,
            // and their tickets are back above 0 so the fleet in orbit spawns once.
            b.phase = 1;
            b.theirs = TICKETS;
            clear(b);
            b.allies.clear(); b.enemies.clear();
            title(p, "THE GROUND IS OURS", "Their fleet is in orbit - get to space and finish it");
            com.pelvinor.api.Galaxy.story(p, "conquest_space|" + b.level.dimension().location());
            for (ServerPlayer o : party)
                o.sendSystemMessage(Component.literal("§6⚑ Phase two: the enemy fighters are coming. Take a ship up into space (/starwars space works too) and shoot them down."));
            b.since = l.getGameTime();
        }
        return false;
    }

    private static boolean spaceTick(ServerPlayer p, Battle b) {
        ServerLevel space = p.server.getLevel(com.pelvinor.registry.ModDimensions.SPACE);
        // Without a space dimension, the battle ends with no victory or defeat.
        if (space == null) return true;
        if (p.level() != space) {
            // Counts seconds from the phase switch; after 300 of them outside space the battle is
            // lost.
            if ((b.level.getGameTime() - b.since) / 20 > 300) { lose(p, b, "You never made it to orbit."); return true; }
            p.displayClientMessage(Component.literal("§6Get to space! §7(fly up in a ship, or /starwars space)"), true);
            return false;
        }
        // Runs once. Setting `theirs` to 0 afterwards keeps the fleet from spawning again after it
        // has been shot down.
        if (b.enemies.isEmpty() && b.theirs > 0) {
            int n = 3 + com.pelvinor.quest.Party.around(p).size() * 2;
            for (int i = 0; i < n; i++) {
                // With n fighters, the headings are the player's yaw plus 0, 40, 80 and so on
                // degrees, 80 blocks out and 10 up. For example, n=5 covers 0 to 160 degrees.
                Vec3 at = p.position().add(Vec3.directionFromRotation(0, p.getYRot() + i * 40).scale(80)).add(0, 10, 0);
                Mob m = spawn(space, b.light ? com.pelvinor.entity.ModEntities.TIE_FIGHTER.get()
                        : com.pelvinor.entity.ModEntities.REPUBLIC_STARFIGHTER.get(), at);
                if (m instanceof com.pelvinor.entity.StarshipEntity s) s.chase(p);
                if (m != null) b.enemies.add(m.getUUID());
            }
            b.theirs = 0;
        }
        // Fighters that despawn or leave the space dimension count as shot down.
        b.enemies.removeIf(id -> !(space.getEntity(id) instanceof LivingEntity le) || !le.isAlive());
        for (ServerPlayer o : com.pelvinor.quest.Party.around(p))
            o.displayClientMessage(Component.literal("§cEnemy fighters left: " + b.enemies.size()), true);
        // Victory comes once the set is empty; if no fighter spawned at all, that is already true
        // on this second.
        if (!b.enemies.isEmpty()) return false;
        title(p, "VICTORY", "The system is ours");
        com.pelvinor.api.Galaxy.story(p, "conquest_won|" + b.level.dimension().location());
        for (ServerPlayer o : com.pelvinor.quest.Party.around(p)) {
            var d = com.pelvinor.force.ForceData.get(o);
            // Rewards go to each party member around the starter and are saved right away.
            d.addCredits(1500); d.addXp(1200); d.recordStoryProgress("conquest_won", 1);
            d.save(o);
            o.sendSystemMessage(Component.literal("§a⚑ Galactic Conquest won! §7+1500 credits, +1200 Force XP."));
        }
        return true;
    }

    private static void lose(ServerPlayer p, Battle b, String why) {
        title(p, "DEFEAT", why);
        com.pelvinor.api.Galaxy.story(p, "conquest_lost|" + b.level.dimension().location());
        for (ServerPlayer o : com.pelvinor.quest.Party.around(p)) {
            var d = com.pelvinor.force.ForceData.get(o);
            // A defeat still pays a small XP consolation to each party member.
            d.addXp(200);
            d.save(o);
        }
    }

    private static boolean near(ServerLevel l, java.util.UUID id, Vec3 c) {
        var e = l.getEntity(id);
        // Uses the same POST_RADIUS test as the player check; unresolved ids are never counted as
        // near.
        return e != null && e.position().distanceTo(c) < POST_RADIUS;
    }

    private static void reinforce(ServerPlayer p, Battle b, boolean ours, int n) {
        ServerLevel l = b.level;
        int side = ours ? 1 : -1;
        // spawn at a random post the side holds, else behind (ours) or ahead of (theirs) the player
        List<Post> mine = b.posts.stream().filter(x -> x.owner == side).toList();
        // Spawns at a random post the side owns. Otherwise it uses a point 30 blocks behind the
        // player for our side or 50 ahead for theirs, along the player's yaw.
        Vec3 from = mine.isEmpty() ? p.position().add(Vec3.directionFromRotation(0, p.getYRot()).scale(ours ? -30 : 50))
                : Vec3.atBottomCenterOf(mine.get(l.random.nextInt(mine.size())).pos);
        // `republic` is true for the player's allies on the light side or for the enemy of a dark
        // player. Republic soldiers are always clone troopers, and imperial ones are death
        // troopers one time in six, else stormtroopers.
        boolean republic = b.light == ours;
        // At most 3 per call, each placed on the surface within ±4 blocks of `from` on x and z.
        for (int i = 0; i < Math.min(n, 3); i++) {
            var type = republic ? com.pelvinor.entity.ModEntities.CLONE_TROOPER.get()
                    : (l.random.nextInt(6) == 0 ? com.pelvinor.entity.ModEntities.DEATH_TROOPER.get()
                    : com.pelvinor.entity.ModEntities.STORMTROOPER.get());
            net.minecraft.core.BlockPos g = com.pelvinor.world.structure.Build.surface(l,
                    (int) (from.x + l.random.nextInt(9) - 4), (int) (from.z + l.random.nextInt(9) - 4));
            Mob m = spawn(l, type, Vec3.atBottomCenterOf(g.above()));
            if (m != null) {
                m.setCustomName(Component.literal(republic ? "§9Republic trooper" : "§cImperial trooper"));
                m.addTag(ours ? "swm_conquest_ally" : "swm_conquest_enemy");
                (ours ? b.allies : b.enemies).add(m.getUUID());
            }
        }
        // the odd heavy unit for the enemy side once they're losing tickets
        if (!ours && b.theirs < 100 && l.random.nextInt(4) == 0) {
            // The heavy unit is outside the 3-per-call cap and only appears when the enemy army is
            // below its target. It also joins `enemies`, so its death costs a ticket.
            Mob heavy = spawn(l, b.light ? com.pelvinor.entity.ModEntities.AT_ST.get()
                    : com.pelvinor.entity.ModEntities.DROIDEKA.get(), from.add(0, 1, 0));
            if (heavy != null) { heavy.addTag("swm_conquest_enemy"); b.enemies.add(heavy.getUUID()); }
        }
    }

    /** Soldiers fight whatever's nearest; ones with no one close walk to the nearest post their side doesn't hold. */
    private static void orders(ServerPlayer p, Battle b) {
        ServerLevel l = b.level;
        // Only living mobs resolved in the battle level take orders. Enemy soldiers also count
        // party players as foes, while allied soldiers only chase enemy mobs.
        List<Mob> allies = mobs(l, b.allies);
        List<Mob> enemies = mobs(l, b.enemies);
        List<LivingEntity> ourSide = new ArrayList<>(allies);
        ourSide.addAll(com.pelvinor.quest.Party.around(p));
        for (Mob m : allies) order(m, enemies, b, 1);
        for (Mob m : enemies) order(m, ourSide, b, -1);
    }

    private static void order(Mob m, List<? extends LivingEntity> foes, Battle b, int side) {
        // A current target that is alive and within 28 blocks is kept. New targets need to be
        // within 24, so soldiers do not flip between targets at the edge.
        if (m.getTarget() != null && m.getTarget().isAlive() && m.distanceTo(m.getTarget()) < 28) return;
        LivingEntity best = null; double bd = 24;
        for (LivingEntity f : foes) {
            double d = m.distanceTo(f);
            if (d < bd) { bd = d; best = f; }
        }
        if (best != null) { m.setTarget(best); return; }
        // head for the nearest post we don't own
        Post goal = b.posts.stream().filter(x -> x.owner != side)
                .min(java.util.Comparator.comparingDouble(x -> m.position().distanceTo(Vec3.atCenterOf(x.pos)))).orElse(null);
        // Soldiers with no foe in range walk toward a post whose owner is not their side, that is,
        // neutral or the opposing side's; if every post is theirs, they stay put.
        if (goal != null) m.getNavigation().moveTo(goal.pos.getX() + 0.5, goal.pos.getY() + 1, goal.pos.getZ() + 0.5, 1);
    }

    private static List<Mob> mobs(ServerLevel l, Set<java.util.UUID> ids) {
        List<Mob> out = new ArrayList<>();
        for (java.util.UUID id : ids)
            if (l.getEntity(id) instanceof Mob m && m.isAlive()) out.add(m);
        return out;
    }

    @SubscribeEvent
    public static void target(LivingChangeTargetEvent e) {
        LivingEntity who = e.getEntity();
        LivingEntity t = e.getNewAboutToBeSetTarget();
        if (t == null) return;
        boolean ally = who.getTags().contains("swm_conquest_ally");
        boolean enemy = who.getTags().contains("swm_conquest_enemy");
        // Allied soldiers never target any player, party member or not, or another ally; enemy
        // soldiers only skip their own side.
        if (ally && (t instanceof Player || t.getTags().contains("swm_conquest_ally"))) e.setCanceled(true);
        if (enemy && t.getTags().contains("swm_conquest_enemy")) e.setCanceled(true);
    }

    private static Mob spawn(ServerLevel l, net.minecraft.world.entity.EntityType<? extends Mob> type, Vec3 at) {
        // Returns null if the type cannot be created. Spawned mobs get a random yaw, the EVENT
        // spawn reason, the `swm_era` tag and persistence, so they do not despawn like normal
        // mobs.
        Mob m = type.create(l);
        if (m == null) return null;
        m.moveTo(at.x, at.y, at.z, l.random.nextFloat() * 360, 0);
        m.finalizeSpawn(l, l.getCurrentDifficultyAt(m.blockPosition()), net.minecraft.world.entity.MobSpawnType.EVENT, null);
        m.addTag("swm_era");
        m.setPersistenceRequired();
        l.addFreshEntity(m);
        return m;
    }

    private static void title(ServerPlayer p, String big, String small) {
        for (ServerPlayer o : com.pelvinor.quest.Party.around(p)) {
            // Sends the title and subtitle packets to each party member, the title in gold and the
            // subtitle in grey.
            o.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(Component.literal("§6" + big)));
            o.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(Component.literal("§7" + small)));
        }
    }
}

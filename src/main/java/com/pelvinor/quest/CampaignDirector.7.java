package com.pelvinor.quest;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.dimension.PlanetTeleporter;
import com.pelvinor.world.structure.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "pelvinor")
public final class CampaignDirector {

    private static String sceneTag = "";

    // ======================================================================
    //  DOOKU'S FATE
    // ======================================================================

    /**
     * At a quarter health Dooku yields and the party is asked for his fate; once it is chosen he
     * is executed or arrested, and the party is sent to Coruscant.
     */
    private static void tickHand(ServerLevel space) {
        for (ServerPlayer p : space.players()) {
            for (Mob dk : space.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(32),
                    m -> m.getTags().contains("swm_dooku_hand"))) {
                ForceData d = ForceData.get(p);
                // The swm_fate tag makes this branch fire once per Dooku. Without it, the dialogue
                // would reopen every tick while his health stays under a quarter. The check runs
                // once for each nearby player, so the tag also keeps several players from starting
                // the scene twice.
                if (!dk.getTags().contains("swm_fate") && dk.getHealth() < dk.getMaxHealth() * 0.25f) {
                    dk.addTag("swm_fate");
                    dk.setNoAi(true);
                    dk.setInvulnerable(true);
                    for (ServerPlayer o : Party.around(p)) {
                        o.sendSystemMessage(Component.literal(
                                "\u00a75[Chancellor Palpatine] \u00a7d\"Good, Anakin, good! ...Kill him. Kill him now.\""));
                        Dialogues.open(o, "ep3_dooku_fate");
                    }
                } else if (dk.getTags().contains("swm_fate") && d.getStoryProgress("dooku_fate") != 0) {
                    // A dooku_executed value above zero picks the execution outcome. Any other
                    // value means arrest.
                    boolean executed = d.getStoryProgress("dooku_executed") > 0;
                    space.sendParticles(executed ? ParticleTypes.LARGE_SMOKE : ParticleTypes.END_ROD,
                            dk.getX(), dk.getY() + 1, dk.getZ(), 20, 0.3, 0.6, 0.3, 0.02);
                    for (ServerPlayer o : Party.around(p)) {
                        o.sendSystemMessage(Component.literal(executed
                                ? "\u00a77Two blades cross at Dooku's neck. The Chancellor smiles: "
                                + "\u00a7d\"You did well. He was too dangerous to be left alive.\""
                                : "\u00a77You lower your blade and cuff the Count. The Chancellor's face "
                                + "hardens for a moment: \u00a7d\"...As you wish. The Senate will try him.\""));
                    }
                    dk.discard();
                    for (Mob c : space.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(32),
                            m -> m.getTags().contains("swm_hand_chancellor"))) c.discard();
                    // The party is captured before anyone travels, so every member is sent from
                    // the same list.
                    List<ServerPlayer> party = Party.around(p);
                    title(p, "THE SHIP IS FALLING", "Another happy landing on Coruscant");
                    for (ServerPlayer o : party) PlanetTeleporter.travelTo(o, ModDimensions.CORUSCANT);
                    // This returns at once because the party has left the level. The outer loops
                    // would otherwise keep working on lists gathered before the teleport.
                    return;
                }
            }
        }
    }

    // ======================================================================
    //  UTAPAU, GRIEVOUS
    // ======================================================================

    /** Per player: the fleeing Grievous and the route he runs. */
    private record Chase(Mob quarry, List<Vec3> route, int idx, int close, int far, boolean onFoot) {}
    private static final Map<UUID, Chase> CHASES = new HashMap<>();

    /** Builds the Utapau landing platform and spawns Grievous, his MagnaGuards and a varactyl. */
    private static void utapau(ServerPlayer p, ServerLevel l) {
        BlockPos c = ground(l, ahead(p, 14));
        Build b = new Build(l, c.below());
        b.cyl(0, 0, 0, 0, 10, Build.s(Blocks.SMOOTH_STONE), false);
        b.cyl(0, 0, 0, 0, 8, Build.s(Blocks.POLISHED_ANDESITE), false);
        for (int i = 0; i < 6; i++) {
            double a = i * Math.PI / 3;
            // There are six pillars, 60 degrees apart at radius 9. For i = 1 the angle is 60
            // degrees: cos gives 4.5, which rounds to 5, and sin gives 7.79, which rounds to 8, so
            // the pillar stands at (5, 8).
            int rx = (int) Math.round(Math.cos(a) * 9), rz = (int) Math.round(Math.sin(a) * 9);
            b.box(rx, 1, rz, rx, 5, rz, Build.s(Blocks.BONE_BLOCK));
            b.set(rx, 6, rz, Blocks.SHROOMLIGHT);
        }
        // a varactyl to ride after Grievous
        vehicle(p, l, ModEntities.VARACTYL.get(), 4);
        Mob g = spawn(l, ModEntities.GENERAL_GRIEVOUS.get(), Vec3.atBottomCenterOf(c.offset(0, 1, 2)),
                MobSpawnType.EVENT);
        if (g != null) {
            g.addTag("swm_grievous_flee");
            g.setTarget(p);
        }
        // the MagnaGuards at his sides
        for (int sx : new int[]{-3, 3}) {
            Mob mg = spawn(l, ModEntities.SUPER_BATTLE_DROID.get(), Vec3.atBottomCenterOf(c.offset(sx, 1, 0)),
                    MobSpawnType.EVENT);
            if (mg != null) {
                mg.setCustomName(Component.literal("\u00a75IG-100 MagnaGuard"));
                mg.setTarget(p);
            }
        }
        for (ServerPlayer o : Party.around(p)) {
            o.sendSystemMessage(Component.literal("\u00a76[Obi-Wan] \u00a7f\"Hello there.\""));
            o.sendSystemMessage(Component.literal("\u00a7c[General Grievous] \u00a7f"
                    + "\"General Kenobi! You are a bold one... Back away! I will deal with this Jedi "
                    + "slime myself!\" \u00a77(A saddled varactyl - Boga - waits nearby.)"));
        }
    }

    /** At half health Grievous stops fighting and a chase route around him is laid out. */
    private static void tickUtapau(ServerLevel l) {
        for (ServerPlayer p : l.players()) {
            for (Mob g : l.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(40),
                    m -> m.getTags().contains("swm_grievous_flee"))) {
                // The chase starts only once health is at or below half.
                if (g.getHealth() > g.getMaxHealth() * 0.5f) continue;
                // Dropping the tag makes the chase set up once. Without it, a new route would be
                // built every tick.
                g.removeTag("swm_grievous_flee");
                g.setNoAi(true);
                g.setInvulnerable(true);
                List<Vec3> route = new ArrayList<>();
                double a0 = l.random.nextDouble() * Math.PI * 2;
                for (int k = 0; k < 12; k++) {
                    // There are twelve waypoints, 30 degrees apart, starting from a random angle.
                    // Their radius swings between 30 and 60 blocks. For k = 1, sin(2.3) is about
                    // 0.746, so the radius is about 56.2.
                    double a = a0 + k * Math.PI / 6, rad = 45 + 15 * Math.sin(k * 2.3);
                    route.add(g.position().add(Math.cos(a) * rad, 0, Math.sin(a) * rad));
                }
                // This stores one chase per player UUID, so a second fleeing Grievous near the
                // same player replaces the first.
                CHASES.put(p.getUUID(), new Chase(g, route, 0, 0, 0, true));
                for (ServerPlayer o : Party.around(p))
                    o.sendSystemMessage(Component.literal("\u00a7c[Grievous] \u00a7f\"Army or not, you must "
                            + "realise you are doomed!\" \u00a77He scuttles away on all fours. "
                            + "\u00a7e(Mount the varactyl and catch him.)"));
            }
        }
    }

    // ======================================================================
    //  ORDER 66
    // ======================================================================

    /** 0 = waiting for the choice, 1 = light side, 2 = dark side (temple guards). */
    private static final Map<UUID, Integer> ORDER66 = new HashMap<>();

    private static void order66(ServerPlayer p, ServerLevel l) {
        // State 0 waits until the dialogue records order66_light or order66_dark.
        ORDER66.put(p.getUUID(), 0);
        Dialogues.open(p, "ep3_order66_choice");
    }

    /** Runs the scene that matches the player's Order 66 choice. */
    private static void tickOrder66(ServerLevel l) {
        Iterator<Map.Entry<UUID, Integer>> it = ORDER66.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> en = it.next();
            ServerPlayer p = l.getServer().getPlayerList().getPlayer(en.getKey());
            // A logout, a death, or being in a different level than the one ticked counts as
            // leaving. The scene progress is reset and saved, so the scene can start again.
            if (p == null || !p.isAlive() || p.level() != l) {       // leaving or dying resets the scene
                if (p != null) {
                    ForceData d = ForceData.get(p);
                    d.resetProgress("scene_ep3_order66");
                    d.save(p);
                }
                it.remove();
                continue;
            }
            ForceData d = ForceData.get(p);
            // This is a static field shared by all players. It is set on every pass, before any
            // spawning for this player.
            sceneTag = "swm_ep3_order66";
            // The light path ends its tracking in the same tick and hands over to the survival
            // timer. The dark path moves to state 2 and stays tracked until no guard is left.
            if (en.getValue() == 0 && d.getStoryProgress("order66_light") > 0) {
                en.setValue(1);
                BlockPos c = ground(l, ahead(p, 6));
                for (int i = 0; i < 4; i++) {
                    Mob y = actor(l, ModEntities.YOUNGLING.get(),
                            Vec3.atBottomCenterOf(c.offset(i % 2, 0, i / 2)), l.random.nextFloat() * 360f);
                    if (y != null) {
                        y.setInvulnerable(true);
                        y.addTag("swm_younglings");
                    }
                }
                for (ServerPlayer o : Party.around(p))
                    o.sendSystemMessage(Component.literal("\u00a7b[Youngling] \u00a7f\"Master, there are "
                            + "too many of them. What are we going to do?\" \u00a77(Hold the troopers "
                            + "off until the way out is clear.)"));
                startSurvival(p, 60);
                it.remove();
            } else if (en.getValue() == 0 && d.getStoryProgress("order66_dark") > 0) {
                en.setValue(2);
                // There are two guards plus one per party member. Party.around is called again on
                // each pass of the loop.
                for (int i = 0; i < 2 + Party.around(p).size(); i++) {
                    Mob g = near(p, l, ModEntities.JEDI_BOSS.get(), 10);
                    if (g != null) {
                        g.setCustomName(Component.literal("\u00a7eTemple Guard"));
                        g.addTag("swm_temple_guard");
                        g.setTarget(p);
                    }
                }
                for (ServerPlayer o : Party.around(p))
                    o.sendSystemMessage(Component.literal("\u00a77The Temple's halls are empty of "
                            + "children - the Masters hid them days ago. Only its guards stand in "
                            + "your way."));
                title(p, "THE TEMPLE GUARD", "They will not step aside");
            } else if (en.getValue() == 2 && l.getEntitiesOfClass(Mob.class,
                    p.getBoundingBox().inflate(48), m -> m.getTags().contains("swm_temple_guard")).isEmpty()) {
                Party.share(p, "the Temple has fallen", o -> {
                    ForceData od = ForceData.get(o);
                    od.recordStoryProgress("order66_survived", 1);
                    od.save(o);
                });
                title(p, "THE TEMPLE BURNS", "Now go to Mustafar. Your new master has a task for you");
                it.remove();
            }
        }
    }

    // ======================================================================
    //  MUSTAFAR, THE DUEL
    // ======================================================================

    /** The duel arena: its centre, the platforms still standing, the next sinking time and the warned platform. */
    private record Mustafar(BlockPos centre, List<BlockPos> plats, long next, BlockPos warning) {}
    private static final Map<UUID, Mustafar> MUSTAFAR = new HashMap<>();

    /** Builds the lava arena and spawns the duel opponent that matches the player's hero. */
    private static void mustafar(ServerPlayer p, ServerLevel l) {
        // The arena is centred one block below the player's feet.
        BlockPos c = p.blockPosition().offset(0, -1, 0);
        Build b = new Build(l, c);
        // THE LAVA FIELD: a basalt floor under a lava pool, with the air above cleared
        b.box(-18, -3, -18, 18, -3, 18, Build.s(Blocks.BASALT));
        b.box(-18, -2, -18, 18, 0, 18, Build.s(Blocks.LAVA));
        b.clear(-18, 1, -18, 18, 8, 18);
        // a central platform ringed by smaller ones, joined by slab paths, with a ledge to the south
        List<BlockPos> plats = new ArrayList<>();
        b.cyl(0, 0, -2, 0, 4, Build.s(Blocks.POLISHED_BASALT), false);
        for (int i = 0; i < 9; i++) {
            double a = i * Math.PI * 2 / 9;
            int x = (int) Math.round(Math.cos(a) * 10), z = (int) Math.round(Math.sin(a) * 10);
            // Of the nine ring angles, those at 80 and 120 degrees round to z = 10 and z = 9, so
            // they are skipped. That leaves seven sinking platforms and keeps the south side free
            // for the ledge.
            if (z > 8) continue;                       // keep the approach ledge clear
            b.cyl(x, z, -2, 0, 2.5, Build.s(Blocks.BLACKSTONE), false);
            plats.add(c.offset(x, 0, z));
            int n = Math.max(Math.abs(x), Math.abs(z));
            // Slabs run along the line from the centre to each platform, from step 3 up to step
            // n-3. For the platform at (10, 0), n is 10, so slabs sit at x = 3 through 7.
            for (int k = 3; k < n - 2; k++) b.set(x * k / n, 0, z * k / n, Blocks.POLISHED_BLACKSTONE_SLAB);
        }
        b.box(-3, -2, 13, 3, 3, 16, Build.s(Blocks.BASALT));
        b.box(-2, -2, 11, 2, 1, 12, Build.s(Blocks.BASALT));   // step up to the ledge
        // THE FOE: Obi-Wan when playing as Anakin, otherwise the fallen Anakin
        boolean asAnakin = "anakin".equals(ForceData.get(p).getHero())
                || "anakin".equals(ForceData.get(p).heroPick("ep3_mustafar"));
        for (ServerPlayer o : Party.around(p))
            o.teleportTo(l, c.getX() + 0.5, c.getY() + 1, c.getZ() - 2.5, Set.of(), 0, 0);
        Mob foe = asAnakin
                ? spawn(l, ModEntities.OBI_WAN.get(), Vec3.atBottomCenterOf(c.offset(0, 1, 3)), MobSpawnType.EVENT)
                : spawn(l, ModEntities.FALLEN_ANAKIN.get(), Vec3.atBottomCenterOf(c.offset(0, 1, 3)), MobSpawnType.EVENT);
        if (foe != null) {
            foe.addTag("swm_mustafar_foe");
            foe.setTarget(p);
            if (asAnakin) foe.setCustomName(Component.literal("\u00a7bObi-Wan Kenobi"));
        }
        for (ServerPlayer o : Party.around(p))
            o.sendSystemMessage(Component.literal(asAnakin
                    ? "\u00a7b[Obi-Wan] \u00a7f\"I have failed you, Anakin.\" \u00a77(The platforms are "
                    + "sinking: keep moving.)"
                    : "\u00a7c[Anakin] \u00a7f\"If you're not with me, then you're my enemy.\" "
                    + "\u00a77(The platforms are sinking: keep moving.)"));
        // The first platform is warned 200 ticks after the build.
        MUSTAFAR.put(p.getUUID(), new Mustafar(c, plats, l.getGameTime() + 200, null));
    }

    /** Sinks platforms one by one and ends the duel on the high ground at a quarter health. */
    private static void tickMustafar(ServerLevel l) {
        Iterator<Map.Entry<UUID, Mustafar>> it = MUSTAFAR.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Mustafar> en = it.next();
            ServerPlayer p = l.getServer().getPlayerList().getPlayer(en.getKey());
            Mustafar m = en.getValue();
            // Unlike Order 66, losing the player here drops tracking without resetting any
            // progress.
            if (p == null || p.level() != l) { it.remove(); continue; }
            List<Mob> foes = l.getEntitiesOfClass(Mob.class,
                    new AABB(m.centre()).inflate(40),
                    e -> e.getTags().contains("swm_mustafar_foe"));
            // Once no tagged foe is left near the centre, the arena stops being tracked.
            if (foes.isEmpty()) { it.remove(); continue; }
            Mob foe = foes.get(0);
            // Each cycle has two phases. A random platform turns to magma as a warning, sinks 60
            // ticks later, and the next warning comes 160 ticks after that, so one platform falls
            // every 220 ticks.
            if (l.getGameTime() >= m.next()) {
                if (m.warning() != null) {           // the warned platform sinks into the lava
                    new Build(l, m.warning()).cyl(0, 0, -2, 0, 2.5, Build.s(Blocks.LAVA), false);
                    l.playSound(null, m.warning(), SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 1, 0.6f);
                    // This removes the platform from the list itself, which the stored record
                    // shares. A later pick can then never choose a platform that has already sunk.
                    m.plats().remove(m.warning());
                    m = new Mustafar(m.centre(), m.plats(), l.getGameTime() + 160, null);
                    en.setValue(m);
                } else if (!m.plats().isEmpty()) {
                    BlockPos pl = m.plats().get(l.random.nextInt(m.plats().size()));
                    new Build(l, pl).cyl(0, 0, 0, 0, 2.5, Build.s(Blocks.MAGMA_BLOCK), false);
                    m = new Mustafar(m.centre(), m.plats(), l.getGameTime() + 60, pl);
                    en.setValue(m);
                }
            }
            if (!foe.getTags().contains("swm_high_ground") && foe.getHealth() < foe.getMaxHealth() * 0.25f) {
                foe.addTag("swm_high_ground");
                foe.setNoAi(true);
                foe.setInvulnerable(true);
                // The foe's type tells which hero the player had, since the spawn choice is not
                // stored.
                boolean asAnakin = foe.getType() == ModEntities.OBI_WAN.get();
                // The high ground is the raised basalt ledge at z + 14, with the lower point at z
                // + 8 just below it.
                Vec3 high = Vec3.atBottomCenterOf(m.centre().offset(0, 4, 14));
                Vec3 below = Vec3.atBottomCenterOf(m.centre().offset(0, 1, 8));
                if (asAnakin) foe.teleportTo(high.x, high.y, high.z);
                else {
                    foe.teleportTo(below.x, below.y, below.z);
                    for (ServerPlayer o : Party.around(p)) o.teleportTo(l, high.x, high.y, high.z, Set.of(), 180, 20);
                }
                for (ServerPlayer o : Party.around(p))
                    Dialogues.open(o, asAnakin ? "ep3_high_ground_anakin" : "ep3_high_ground");
            }
            // The duel ends only after the high-ground dialogue records mustafar_end.
            if (foe.getTags().contains("swm_high_ground") && ForceData.get(p).getStoryProgress("mustafar_end") > 0) {
                l.sendParticles(ParticleTypes.FLAME, foe.getX(), foe.getY() + 1, foe.getZ(), 30, 0.4, 0.8, 0.4, 0.04);
                foe.discard();
                Party.share(p, "the duel on Mustafar", o -> {
                    ForceData od = ForceData.get(o);
                    od.recordStoryProgress("kill_fallen_anakin", 1);
                    od.save(o);
                });
                it.remove();
            }
        }
    }

    // ======================================================================
    //  GOALS: reach a place, or pull every lever of a set
    // ======================================================================

    private record Reach(ResourceKey<Level> world, Vec3 at, double r, String key, String big, String small,
                         Consumer<ServerPlayer> after) {}
    private static final Map<UUID, Reach> REACH = new HashMap<>();

    private record Levers(ResourceKey<Level> world, List<BlockPos> at, String key, String big, String small,
                          BiConsumer<ServerPlayer, BlockPos> boom, Consumer<ServerPlayer> after) {
        Levers(ResourceKey<Level> world, List<BlockPos> at, String key, String big, String small,
               BiConsumer<ServerPlayer, BlockPos> boom) {
            // Lever goals built with this form run no follow-up action.
            this(world, at, key, big, small, boom, null);
        }
    }
    private static final Map<UUID, Levers> LEVERS = new HashMap<>();

    /**
     * This gives a lever standing on the floor, as opposed to one on a wall or ceiling.
     */
    private static BlockState floorLever() {
        return Blocks.LEVER.defaultBlockState()
                .setValue(LeverBlock.FACE,
                AttachFace.FLOOR);
    }

    private static void tickGoals(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Reach>> it = REACH.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Reach> en = it.next();
            Reach g = en.getValue();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            // A logged-out player loses the goal, not just pauses it.
            if (p == null) { it.remove(); continue; }          // the goal is dropped on logout
            // The goal waits while the owner is in another dimension, even if party members are in
            // the right one.
            if (!p.level().dimension().equals(g.world())) continue;
            for (ServerPlayer o : Party.around(p))
                if (o.position().distanceTo(g.at()) <= g.r()) {
                    Party.share(p, g.big().toLowerCase(Locale.ROOT), m -> {
                        ForceData d = ForceData.get(m);
                        d.recordStoryProgress(g.key(), 1);
                        d.save(m);
                    });
                    title(p, g.big(), g.small());
                    // The entry is removed before the follow-up is queued, and the loop breaks.
                    // This way, a second member in range cannot award the goal twice.
                    it.remove();
                    if (g.after() != null) later(() -> g.after().accept(p));
                    break;
                }
        }
        Iterator<Map.Entry<UUID, Levers>> it1 = LEVERS.entrySet().iterator();
        while (it1.hasNext()) {
            Map.Entry<UUID, Levers> en = it1.next();
            Levers g = en.getValue();
            ServerPlayer p = server.getPlayerList().getPlayer(en.getKey());
            if (p == null) { it1.remove(); continue; }
            ServerLevel l = server.getLevel(g.world());
            // The goal waits if its world is not loaded.
            if (l == null) continue;
            int on = 0;
            for (BlockPos b : g.at()) {
                BlockState st = l.getBlockState(b);
                // Only a block that is still a lever and is powered counts. A broken or replaced
                // lever holds the goal open.
                if (st.is(Blocks.LEVER) && st.getValue(LeverBlock.POWERED)) on++;
            }
            if (on < g.at().size()) {
                // Partial progress is shown only once at least one lever is on, and only while the
                // owner is in the same world.
                if (on > 0 && p.level() == l)
                    p.displayClientMessage(Component.literal("\u00a7e" + on + " / " + g.at().size()), true);
                continue;
            }
            it1.remove();
            for (BlockPos b : g.at()) {
                // Flag 3 sends a block update and syncs the change to clients. The levers are
                // removed before any effect runs, so they cannot be toggled again.
                l.setBlock(b, Blocks.AIR.defaultBlockState(), 3);
                // The effects are queued through later, so they run after this tick's iteration
                // rather than inside it.
                if (g.boom() != null) later(() -> g.boom().accept(p, b));
            }
            Party.share(p, g.big().toLowerCase(Locale.ROOT), m -> {
                ForceData d = ForceData.get(m);
                d.recordStoryProgress(g.key(), 1);
                d.save(m);
            });
            title(p, g.big(), g.small());
            if (g.after() != null) later(() -> g.after().accept(p));
        }
    }

    private static void boom(ServerPlayer p, BlockPos b) {
        ServerLevel l = p.serverLevel();
        l.sendParticles(ParticleTypes.EXPLOSION_EMITTER, b.getX() + 0.5, b.getY() + 1, b.getZ() + 0.5,
                1, 0, 0, 0, 0);
        l.sendParticles(ParticleTypes.LARGE_SMOKE, b.getX() + 0.5, b.getY() + 2, b.getZ() + 0.5,
                30, 1, 2, 1, 0.05);
        l.playSound(null, b, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.BLOCKS, 2, 0.8f);
    }
}

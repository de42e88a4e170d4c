package com.pelvinor.quest;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.structure.Build;
import com.pelvinor.world.structure.ShipCorridor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber(modid = "pelvinor")
public final class CampaignDirector
{
    /**
     * Set by scene builders to the spot the party should head for. It is shared by all players, so
     * the latest scene to start wins.
     */
    private static Vec3 waypointAt;

    /**
     * Name of the scene running now. It is one shared value that each scene start overwrites.
     */
    private static String sceneTag = "";

    // =========================================================================
    // KAMINO - Jango Fett on the landing platform beside Slave I, in the rain.
    // =========================================================================
    private static void kaminoDuel(ServerPlayer player, ServerLevel level)
    {
        // Sets rain and thunder for 12000 ticks with no clear spell before it.
        level.setWeatherParameters(0, 12000, true, true);
        // Built 14 blocks ahead at ground level; the Build origin is one block lower so y = 0 is
        // the pad surface.
        BlockPos c = ground(level, ahead(player, 14.0));
        Build b = new Build(level, c.below());
        // Round landing pad in three rings.
        b.cyl(0, 0, 0, 0, 11.0, Build.s(Blocks.SMOOTH_QUARTZ), false);
        b.cyl(0, 0, 0, 0, 9.0, Build.s(Blocks.LIGHT_GRAY_CONCRETE), false);
        b.cyl(0, 0, 0, 0, 5.0, Build.s(Blocks.GRAY_CONCRETE), false);
        // Eight lamp posts around the rim.
        for (int i = 0; i < 8; i++)
        {
            // Eight evenly spaced angles, pi/4 apart, on a radius of 10. At i = 1 this rounds to
            // (7, 7), inside the 11-radius pad.
            double a = i * Math.PI / 4.0;
            int rx = (int) Math.round(Math.cos(a) * 10.0);
            int rz = (int) Math.round(Math.sin(a) * 10.0);
            b.box(rx, 1, rz, rx, 2, rz, Build.s(Blocks.SMOOTH_QUARTZ));
            b.set(rx, 3, rz, Blocks.SEA_LANTERN);
        }
        // Ship and Boba share the swm_jango_ship tag, so tickJango removes both when Jango flees.
        Mob slave1 = actor(level, ModEntities.SLAVE_ONE.get(), Vec3.atBottomCenterOf(c.offset(0, 1, 5)), 180f);
        if (slave1 != null)
        {
            slave1.setInvulnerable(true);
            slave1.addTag("swm_jango_ship");
        }
        Mob boba = actor(level, ModEntities.CITIZEN.get(), Vec3.atBottomCenterOf(c.offset(2, 1, 3)), 180f);
        if (boba != null)
        {
            boba.setCustomName(Component.literal("§6Young Boba Fett"));
            boba.addTag("swm_jango_ship");
        }
        Mob jango = spawn(level, ModEntities.JANGO_FETT.get(), Vec3.atBottomCenterOf(c.offset(0, 1, -2)), MobSpawnType.EVENT);
        if (jango != null)
        {
            jango.addTag("swm_jango");
            jango.setTarget(player);
        }
        for (ServerPlayer p : Party.around(player))
        {
            p.sendSystemMessage(Component.literal("§6[Young Boba] §f\"Dad! Look out!\""));
            p.sendSystemMessage(Component.literal("§6[Obi-Wan] §fThe bounty hunter is boarding Slave I! Stop him, or get a homing beacon onto his hull before he clears the platform!"));
        }
    }

    // Once Jango drops to 35% health he flees with Slave I and the party tags the ship.
    private static void tickJango(ServerLevel level)
    {
        for (ServerPlayer player : level.players())
        {
            // A mob near several players is found once per player in range. Jango still flees only
            // once, because his tag is removed first and he is then discarded.
            for (Mob jango : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(48.0),
                m -> m.getTags().contains("swm_jango")))
            {
                // Flees at 35% of max health or below. With 40 max health that is 14 or less.
                if (jango.getHealth() > jango.getMaxHealth() * 0.35f) continue;
                // The tag is removed before anything else so the same Jango cannot trigger again
                // within this pass.
                jango.removeTag("swm_jango");
                level.sendParticles(ParticleTypes.FLAME, jango.getX(), jango.getY(), jango.getZ(), 35, 0.4, 0.2, 0.4, 0.06);
                for (Mob ship : level.getEntitiesOfClass(Mob.class, jango.getBoundingBox().inflate(32.0),
                    m -> m.getTags().contains("swm_jango_ship")))
                {
                    level.sendParticles(ParticleTypes.CLOUD, ship.getX(), ship.getY() + 1.0, ship.getZ(), 30, 1.5, 0.8, 1.5, 0.08);
                    ship.discard();
                }
                jango.discard();
                for (ServerPlayer p : Party.around(player))
                {
                    p.sendSystemMessage(Component.literal("§7Jango fires his jetpack and rockets up the boarding ramp of Slave I! As the ship roars into the rain, you flick a homing beacon onto its hull."));
                }
                // Party.share writes jango_tracked for each member and saves it, so the step
                // outlasts a relog.
                Party.share(player, "a tracker on Slave I", member ->
                {
                    ForceData d = ForceData.get(member);
                    d.recordStoryProgress("jango_tracked", 1);
                    d.save(member);
                });
                title(player, "TRACKER PLACED", "Slave I jumps to Geonosis. Follow it");
            }
        }
    }

    // =========================================================================
    // FOUNDRY RUN - a conveyer belt between lava channels, under a row of stamping presses.
    // =========================================================================
    private record Foundry(BlockPos start, int dir, int length) {}

    /**
     * Player UUID to the foundry run that player is in. tickFoundry removes entries on exit, death
     * or arrival.
     */
    private static final Map<UUID, Foundry> FOUNDRY = new HashMap<>();

    private static void foundryRun(ServerPlayer player, ServerLevel level)
    {
        // The hall is built 30 blocks above the ground under the player, so the party drops into a
        // space away from surface terrain.
        BlockPos c = ground(level, player.position()).offset(0, 30, 0);
        int len = 64;
        Build b = new Build(level, c);
        // The hall, with the conveyer of orange glazed terracotta down the middle.
        b.room(-2, -1, -5, len + 2, 7, 5, Build.s(Blocks.RED_TERRACOTTA), Build.s(Blocks.POLISHED_BLACKSTONE), Build.s(Blocks.TERRACOTTA));
        b.box(0, 0, -1, len, 0, 1, Build.s(Blocks.ORANGE_GLAZED_TERRACOTTA));
        // A river of lava beside the line.
        b.box(0, -1, -4, len, -1, -3, Build.s(Blocks.LAVA));
        b.box(0, -1, 3, len, -1, 4, Build.s(Blocks.LAVA));
        // Clears the floor level above the lava strips into open channels next to the belt.
        b.box(0, 0, -4, len, 0, -3, Build.s(Blocks.AIR));
        b.box(0, 0, 3, len, 0, 4, Build.s(Blocks.AIR));
        // Press housings overhead every 8 blocks; the moving heads are set in tickFoundry.
        for (int x = 8; x < len; x += 8)
        {
            b.box(x - 1, 5, -2, x + 1, 6, 2, Build.s(Blocks.IRON_BLOCK));
            b.set(x, 7, 0, Blocks.SHROOMLIGHT);
        }
        // Lights along the wall.
        for (int x = 4; x < len; x += 12) b.set(x, 6, 4, Blocks.SHROOMLIGHT);
        // Exit at the end of the line.
        b.box(len + 1, 0, -2, len + 1, 0, 2, Build.s(Blocks.YELLOW_CONCRETE));
        b.clear(len + 2, 1, -2, len + 2, 4, 2);

        // Party piles in at the start.
        for (ServerPlayer p : Party.around(player))
        {
            p.teleportTo(level, c.getX() + 1.5, c.getY() + 1, c.getZ() + 0.5, Set.of(), -90f, 0f);
            p.sendSystemMessage(Component.literal("§6[Padmé] §fThis whole place is a factory - we've fallen onto the line! Keep moving and watch the presses."));
        }
        sceneTag = "swm_ep2_foundry";
        // Spawns three droids plus one per party member. Droid i stands at x = 20 + 9i and
        // alternates between z = -2 and z = 2.
        for (int i = 0; i < 3 + Party.around(player).size(); i++)
        {
            Mob d = spawn(level, ModEntities.BATTLE_DROID.get(),
                Vec3.atBottomCenterOf(c.offset(20 + i * 9, 1, i % 2 * 4 - 2)), MobSpawnType.EVENT);
            if (d != null) d.setTarget(player);
        }
        // Keyed by the starting player's UUID. A second run by the same player replaces the first
        // entry.
        FOUNDRY.put(player.getUUID(), new Foundry(c, 1, len));
        waypointAt = Vec3.atBottomCenterOf(c.offset(len + 1, 1, 0));
    }

    private static void tickFoundry(MinecraftServer server)
    {
        Iterator<Map.Entry<UUID, Foundry>> it = FOUNDRY.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<UUID, Foundry> e = it.next();
            ServerPlayer pl = server.getPlayerList().getPlayer(e.getKey());
            Foundry f = e.getValue();
            // The run ends for this player when they log off, die or leave GEONOSIS. If they are
            // still online the scene progress is reset so the scene can start again. Removal goes
            // through the iterator so the map is not changed during iteration.
            if (pl == null || !pl.isAlive() || !pl.level().dimension().equals(ModDimensions.GEONOSIS))
            {
                if (pl != null)
                {
                    ForceData d = ForceData.get(pl);
                    d.resetProgress("scene_ep2_foundry");
                    d.save(pl);
                }
                it.remove();
                continue;
            }
            ServerLevel lv = pl.serverLevel();
            long t = lv.getGameTime();
            BlockPos c = f.start();
            // Stamping presses every 8 blocks: each is down for 10 ticks out of every 40, staggered along the line.
            for (int x = 8; x < f.length(); x += 8)
            {
                // A press is down when (t / 10 + x / 8) % 4 == 0, so each press is down 10 ticks
                // in 40 and neighbours are offset by one 10-tick slot. At t = 25 the press at x =
                // 16 gives (2 + 2) % 4 == 0, so it is down.
                boolean phase = ((t / 10L + x / 8) % 4L) == 0; // down
                Build b = new Build(lv, c);
                for (int dz = -1; dz <= 1; dz++)
                {
                    b.set(x, 4, dz, (phase ? Blocks.IRON_BLOCK : Blocks.AIR));
                    b.set(x, 3, dz, (phase ? Blocks.IRON_BLOCK : Blocks.AIR));
                }
                // Play a thump when it drops.
                if (phase && (t % 10L) == 0L)
                    lv.playSound(null, c.offset(x, 3, 0), SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.5f, 0.6f);
            }
            // Players ride the belt - drift them forward.
            for (ServerPlayer p : Party.around(pl))
            {
                double xlocal = p.getX() - c.getX(), zlocal = p.getZ() - c.getZ();
                double yLocal = p.getY() - c.getY();
                // Only players standing on the belt are moved: local x in 0..length, within 1.6 of
                // the centre line (the belt is z -1..1), and feet 0.5 to 2.5 above the start, the
                // belt top being one block up.
                if (xlocal < 0 || xlocal > f.length() || Math.abs(zlocal) > 1.6 || yLocal > 2.5 || yLocal < 0.5) continue;
                p.push(0.025, 0, 0);
                // Sets hurtMarked so the server sends the changed velocity to the client. Without
                // it the push would not be seen by a player whose movement is client-driven.
                p.hurtMarked = true;
                // Caught under a press?
                int ix = (int) Math.round(xlocal / 8.0) * 8;
                // ix == 0 and ix == length are skipped because presses are only built for 8 <= x <
                // length. Within 1.5 blocks covers the three-wide head at x - 1 .. x + 1 plus some
                // margin.
                if (ix > 0 && ix < f.length() && Math.abs(xlocal - ix) < 1.5)
                {
                    // This must match the phase test in the press loop above, or players would be
                    // hurt under a raised head or pass through a lowered one.
                    if (((t / 10L + ix / 8) % 4L) == 0 && p.invulnerableTime == 0)
                    {
                        p.hurt(lv.damageSources().fallingBlock(null), 6f);
                        p.push(0.6, 0.2, 0);
                    }
                }
            }
            // Arrival at the chute end.
            if (pl.position().distanceTo(Vec3.atBottomCenterOf(c.offset(f.length() + 1, 1, 0))) < 2.5)
            {
                Party.share(pl, "off the line", p ->
                {
                    ForceData d = ForceData.get(p);
                    d.recordStoryProgress("foundry_escaped", 1);
                    d.save(p);
                });
                title(pl, "OFF THE LINE", "...and straight into the arms of the droid army");
                // Removed on arrival so progress is shared once only. The party share and title
                // run before this, while the entry is still live.
                it.remove();
            }
        }
    }

    // =========================================================================
    // PETRANAKI ARENA - chained to the pillars with Padmé, Anakin and Obi-Wan while Dooku watches
    // from the box and the arena beasts come in waves.
    // =========================================================================
    private static void petranaki(ServerPlayer player, ServerLevel level)
    {
        BlockPos c = arena(player, level, 18, Build.s(Blocks.RED_SANDSTONE), Build.s(Blocks.TERRACOTTA));
        Build b = new Build(level, c.below());
        // Raised stands around the arena floor.
        b.cyl(0, 0, 4, 5, 19.0, Build.s(Blocks.CUT_RED_SANDSTONE), true);
        b.cyl(0, 0, 6, 7, 20.0, Build.s(Blocks.RED_SANDSTONE), true);
        // Dooku's viewing box.
        b.box(-4, 5, 15, 4, 5, 19, Build.s(Blocks.POLISHED_BLACKSTONE));
        b.box(-4, 6, 19, 4, 9, 19, Build.s(Blocks.RED_TERRACOTTA));
        b.set(-4, 8, 16, Blocks.SHROOMLIGHT);
        b.set(4, 8, 16, Blocks.SHROOMLIGHT);
        // Execution pillars with chains.
        for (int i = -1; i <= 1; i++)
        {
            b.box(i * 5, 1, 3, i * 5, 5, 3, Build.s(Blocks.RED_SANDSTONE_WALL));
            b.set(i * 5, 6, 3, Blocks.CHAIN);
        }
        Mob dooku = actor(level, ModEntities.COUNT_DOOKU.get(), Vec3.atBottomCenterOf(c.offset(0, 5, 16)), 180f);
        if (dooku != null) dooku.setCustomName(Component.literal("§5Count Dooku"));
        Mob padme = spawn(level, ModEntities.PADME.get(), Vec3.atBottomCenterOf(c.offset(-5, 1, 2)), MobSpawnType.EVENT);
        Mob anakin = spawn(level, ModEntities.ANAKIN.get(), Vec3.atBottomCenterOf(c.offset(0, 1, 2)), MobSpawnType.EVENT);
        Mob obiwan = spawn(level, ModEntities.OBI_WAN.get(), Vec3.atBottomCenterOf(c.offset(5, 1, 2)), MobSpawnType.EVENT);
        // The companions are invulnerable so the arena waves cannot end the scene by killing them.
        if (padme != null) padme.setInvulnerable(true);
        if (anakin != null) anakin.setInvulnerable(true);
        if (obiwan != null) obiwan.setInvulnerable(true);
        startWaves(player, "geonosis_waves");
        for (ServerPlayer p : Party.around(player))
        {
            p.sendSystemMessage(Component.literal("§6[Padmé] §fI've picked the lock on my chain. Whatever they let out of those gates - we fight it together!"));
            p.sendSystemMessage(Component.literal("§b[Obi-Wan] §fRelax, take a deep breath... I'll take the Acklay, you two handle the Reek and Nexu!"));
        }
    }

    // =========================================================================
    // DOOKU'S HANGAR - Geonosis. Anakin is down; the party faces Dooku until Yoda arrives.
    // =========================================================================
    private static void dookuHangar(ServerPlayer player, ServerLevel level)
    {
        BlockPos c = ground(level, ahead(player, 14.0));
        Build b = new Build(level, c);
        b.room(-10, -1, -10, 10, 9, 12, Build.s(Blocks.RED_SANDSTONE), Build.s(Blocks.TERRACOTTA), Build.s(Blocks.SMOOTH_RED_SANDSTONE));
        // Open bay at the far end.
        b.clear(-7, 0, 10, 7, 7, 12);
        // Crane columns.
        b.box(-6, 0, -2, -4, 8, 0, Build.s(Blocks.POLISHED_DEEPSLATE));
        b.box(-5, 1, -1, -5, 7, -1, Build.s(Blocks.SEA_LANTERN));
        b.box(4, 0, -2, 6, 8, 0, Build.s(Blocks.POLISHED_DEEPSLATE));
        // The Solar Sailer waiting in the bay.
        b.box(-2, 1, 6, 2, 2, 11, Build.s(Blocks.POLISHED_BLACKSTONE));
        b.box(-1, 3, 7, 1, 3, 10, Build.s(Blocks.GOLD_BLOCK));
        b.box(-3, 0, 5, 3, 0, 6, Build.s(Blocks.POLISHED_BLACKSTONE_SLAB));
        Mob anakin = actor(level, ModEntities.ANAKIN.get(), Vec3.atBottomCenterOf(c.offset(-4, 0, -4)), 45f);
        if (anakin != null) anakin.setCustomName(Component.literal("§eAnakin (Wounded by Force Lightning)"));
        Mob dk = spawn(level, ModEntities.COUNT_DOOKU.get(), Vec3.atBottomCenterOf(c.offset(0, 0, 3)), MobSpawnType.EVENT);
        if (dk != null)
        {
            dk.addTag("swm_dooku_hangar");
            dk.setTarget(player);
        }
        for (ServerPlayer p : Party.around(player))
        {
            // The party is placed 7.5 blocks back from centre facing +z, toward Dooku and the open
            // bay.
            p.teleportTo(level, c.getX() + 0.5, c.getY(), c.getZ() - 7.5, Set.of(), 0f, 0f);
            p.sendSystemMessage(Component.literal("§b[Obi-Wan] §f\"Anakin, no! Not alone!\" §7Blue lightning arcs across the hangar as Anakin is thrown against the wall!"));
            p.sendSystemMessage(Component.literal("§5[Count Dooku] §d\"Brave of you, boy. But I would have thought you had learned your lesson.\""));
        }
    }

    // At 30% health Dooku is frozen and Yoda arrives; after 140 ticks Dooku escapes.
    private static void tickDooku(ServerLevel level)
    {
        for (ServerPlayer player : level.players())
        {
            for (Mob dk : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(40.0),
                m -> m.getTags().contains("swm_dooku_hangar")))
            {
                // The swm_yoda_came tag makes the Yoda arrival run only once for each Dooku.
                // Without it every later tick below 30% health would spawn another Yoda and reset
                // the exit timer.
                if (dk.getTags().contains("swm_yoda_came") || dk.getHealth() > dk.getMaxHealth() * 0.3f) continue;
                dk.addTag("swm_yoda_came");
                // Dooku is made invulnerable with no AI, so the party cannot finish him during the
                // 140-tick interlude before DOOKU_EXIT fires.
                dk.setInvulnerable(true);
                dk.setNoAi(true);
                sceneTag = "swm_ep2_dooku";
                Mob yoda = actor(level, ModEntities.YODA.get(), dk.position().add(4.0, 0.0, 0.0), 90f);
                if (yoda != null) yoda.addTag("swm_yoda_hangar");
                // 140 ticks is 7 seconds at 20 ticks per second.
                DOOKU_EXIT.put(dk.getUUID(), level.getGameTime() + 140L);
                for (ServerPlayer p : Party.around(player))
                {
                    p.sendSystemMessage(Component.literal("§5[Dooku] §d\"Master Yoda. At last we shall see whose knowledge of the Force is greater.\""));
                    p.sendSystemMessage(Component.literal("§a[Yoda] §f\"Much to learn, you still have.\" §7Master Yoda draws his green lightsaber and leaps into the air!"));
                }
                title(player, "MASTER YODA", "Two masters, one hangar");
            }
        }
        // The exit map is walked after the health checks, so a Dooku added on this tick is only
        // compared against its deadline, 140 ticks away.
        Iterator<Map.Entry<UUID, Long>> it = DOOKU_EXIT.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<UUID, Long> e = it.next();
            // Entries whose Dooku is not loaded in this level are kept and checked again on a
            // later tick rather than dropped.
            if (!(level.getEntity(e.getKey()) instanceof Mob dk)) continue;
            if (level.getGameTime() < e.getValue())
            {
                // Sparks every 10 ticks keep the particle count down while the duel plays out.
                if (level.getGameTime() % 10L == 0L)
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, dk.getX(), dk.getY() + 1.2, dk.getZ(), 10, 1.5, 0.6, 1.5, 0.1);
                continue;
            }
            // Progress and the title need a player within 48 blocks. Dooku and Yoda are removed
            // either way, so the scene never stays frozen.
            ServerPlayer near = level.getNearestPlayer(dk, 48.0) instanceof ServerPlayer sp ? sp : null;
            if (near != null)
            {
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, dk.getX() - 4.0, dk.getY() + 2.0, dk.getZ() - 2.0, 1, 0.0, 0.0, 0.0, 0.0);
                level.playSound(null, dk.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.5f, 0.7f);
                for (ServerPlayer p : Party.around(near))
                {
                    p.sendSystemMessage(Component.literal("§7Dooku rips the heavy power crane from the wall over Anakin! Master Yoda catches the falling column with the Force - and Dooku's Solar Sailer blasts out of the cliff bay."));
                }
                Party.share(near, "Dooku has fled", member ->
                {
                    ForceData d = ForceData.get(member);
                    d.recordStoryProgress("kill_count_dooku", 1);
                    d.save(member);
                });
                title(near, "THE WAR BEGINS", "Dooku escapes. The clones march");
            }
            level.sendParticles(ParticleTypes.CLOUD, dk.getX(), dk.getY() + 1.0, dk.getZ(), 20, 0.4, 0.8, 0.4, 0.05);
            dk.discard();
            // Yoda is found within 20 blocks of Dooku's box, taken before discard. Yoda spawns 4
            // blocks away, so this finds him.
            for (Mob y : level.getEntitiesOfClass(Mob.class, dk.getBoundingBox().inflate(20.0),
                m -> m.getTags().contains("swm_yoda_hangar")))
            {
                y.discard();
            }
            it.remove();
        }
    }

    // Dooku UUID -> game time at which he escapes the hangar.
    private static final Map<UUID, Long> DOOKU_EXIT = new HashMap<>();

    // =========================================================================
    // INVISIBLE HAND - Dooku guards the captive Chancellor at the end of the ship corridor.
    // =========================================================================
    private static void handFinale(ServerPlayer player, ServerLevel space, ShipCorridor ship)
    {
        sceneTag = "swm_ep3_rescue";
        Vec3 at = ship.exit();
        Mob palp = actor(space, ModEntities.PALPATINE.get(), at.add(3.0, 0.0, 2.0), 90f);
        if (palp != null)
        {
            palp.setCustomName(Component.literal("§7Supreme Chancellor Palpatine"));
            palp.setInvulnerable(true);
            palp.addTag("swm_hand_chancellor");
        }
        Mob obiwan = spawn(space, ModEntities.OBI_WAN.get(), at.add(-1.0, 0.0, 2.0), MobSpawnType.EVENT);
        if (obiwan != null)
        {
            obiwan.setCustomName(Component.literal("§bMaster Obi-Wan Kenobi"));
            obiwan.setInvulnerable(true);
            obiwan.addTag("swm_hand_chancellor");
        }
        Mob dk = spawn(space, ModEntities.COUNT_DOOKU.get(), at.add(3.0, 0.0, -1.0), MobSpawnType.EVENT);
        if (dk != null)
        {
            dk.addTag("swm_dooku_hand");
            dk.setTarget(player);
            // Obi-Wan is turned on Dooku only when both spawned.
            if (obiwan != null) obiwan.setTarget(dk);
        }
        for (ServerPlayer p : Party.around(player))
        {
            p.sendSystemMessage(Component.literal("§b[Obi-Wan] §f\"Chancellor Palpatine, Sith Lords are our speciality.\""));
            p.sendSystemMessage(Component.literal("§5[Count Dooku] §d\"Your swords, please. We don't want to make a mess of things in front of the Chancellor.\""));
        }
        title(player, "COUNT DOOKU", "The Chancellor is watching");
    }
}

package com.pelvinor.quest;
import com.pelvinor.entity.EwokEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.entity.TieFighterEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.structure.Build;
import com.pelvinor.world.structure.SetPieces;
import com.pelvinor.world.structure.StructureState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "pelvinor")
public final class CampaignDirector {

    /**
     * This is a single shared waypoint, not one per player: each staged scene overwrites it.
     */
    private static Vec3 waypointAt;

    /** Per player: {start tick, x, y, z} of the wampa cave. */
    private static final Map<UUID, long[]> WAMPA = new HashMap<>();

    private static final Map<UUID, BlockPos> ASTEROID = new HashMap<>();

     private static void episodeVStory(ServerPlayer p, ServerLevel level, ForceData d) {
        // After the wampa ambush: getting out of its cave.
        long[] w = WAMPA.get(p.getUUID());
        if (w != null && level.dimension().equals(ModDimensions.HOTH)) {
            Vec3 c = new Vec3(w[1] + 0.5, w[2] + 1, w[3] + 0.5);
            // Wake the sleeping wampa once the silent-escape window has passed.
            if (level.getGameTime() - w[0] > 100) {
                for (Mob m : level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(24),
                        e -> e.getTags().contains("swm_wampa_sleeping"))) {
                    m.removeTag("swm_wampa_sleeping");
                    m.setNoAi(false);
                    m.setTarget(p);
                    p.sendSystemMessage(Component.literal("§7The wampa turns from its meal and looks straight at you."));
                }
            }
            // Escaped once far enough from the cave, or once the wampa is gone.
            boolean wampaGone = level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(32),
                    e -> e.getType() == ModEntities.WAMPA.get() && e.getTags().contains("swm_ep5_wampa")).isEmpty();
            // This repeats the 100-tick gate on purpose, so escape can't be reached during the
            // first 100 ticks even if the wampa isn't found nearby. Distance is measured from the
            // centre of the block above the recorded cave position.
            if (level.getGameTime() - w[0] > 100 && (p.position().distanceTo(c) > 12 || wampaGone)) {
                Party.share(p, "out of the wampa's cave", o -> { ForceData od = ForceData.get(o); od.recordStoryProgress("wampa_escaped", 1); od.save(o); });
                title(p, "OUT OF THE CAVE", "Somewhere in the storm, a voice: \"Go to the Dagobah system...\"");
                WAMPA.remove(p.getUUID());
            }
        }
        // Asteroid chase: find the big one and hide behind it.
        BlockPos big = ASTEROID.get(p.getUUID());
        if (big != null && level.dimension().equals(ModDimensions.SPACE)
                && p.position().distanceTo(Vec3.atCenterOf(big)) < 12) {
            Party.share(p, "hid in the asteroid", o -> { ForceData od = ForceData.get(o); od.recordStoryProgress("asteroid_hidden", 1); od.save(o); });
            title(p, "THAT'S NO CAVE", "The TIEs lose you in the rocks. Set a course for Dagobah");
            ASTEROID.remove(p.getUUID());
        }
        // Dagobah: crouch still near the sunken X-wing to raise it with the Force.
        if (level.dimension().equals(ModDimensions.DAGOBAH) && open(d, "ep5_dagobah")
                && d.getStoryProgress("xwing_lifted") == 0) {
            for (Mob x : level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(12),
                    e -> e.getTags().contains("swm_sunk_xwing"))) {
                // Focus resets if you move or stop crouching.
                boolean still = p.isShiftKeyDown() && p.getDeltaMovement().horizontalDistanceSqr() < 0.001;
                // The focus counter only moves on still ticks. Standing still while crouched adds
                // one per call, and any movement resets it to zero.
                int focus = d.getStoryProgress("xwing_focus") + (still ? 1 : 0);
                // This resets and saves only when there is progress to lose, which avoids writing
                // data on every idle tick.
                if (!still && focus > 0) { d.resetProgress("xwing_focus"); d.save(p); continue; }
                if (!still) continue;
                d.recordStoryProgress("xwing_focus", 1);
                d.save(p);
                x.setPos(x.getX(), x.getY() + 0.5, x.getZ());
                level.sendParticles(ParticleTypes.SPLASH, x.getX(), x.getY(), x.getZ(), 30, 1.5, 0.3, 1.5, 0.1);
                if (focus == 1) p.sendSystemMessage(Component.literal("§a[Yoda] §fSize matters not. Feel it... the Force, around you, between you and the ship."));
                // Lifting needs six still calls in a row. While focus is below that, each one
                // raises the X-wing by 0.5 blocks, so it has risen about 3 blocks by the time it
                // lets go.
                if (focus >= 6) {
                    x.setNoGravity(false); x.setNoAi(false); x.removeTag("swm_campaign");
                    Party.share(p, "lifted the X-wing", o -> { ForceData od = ForceData.get(o); od.recordStoryProgress("xwing_lifted", 1); od.save(o); });
                    title(p, "DO. OR DO NOT.", "The X-wing settles on the bank, dripping");
                }
            }
        }
        // Bespin: below 30% health Vader stops fighting and makes his offer;
        // once the duel is resolved he leaves.
        for (Mob v : level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(24),
                e -> e.getTags().contains("swm_bespin"))) {
            // Once the offer is made Vader stays invulnerable and without AI until the duel is
            // resolved. Then he is removed, so the title shows only once.
            if (v.getTags().contains("swm_offer_made")) {
                if (d.getStoryProgress("bespin_duel") > 0) {
                    v.discard();
                    title(p, "THE FALL", "Some truths hurt worse than a lost hand");
                }
                continue;
            }
            // The offer triggers when health falls below 30% of maximum, for example below 60 of
            // 200.
            if (v.getHealth() < v.getMaxHealth() * 0.3f) {
                v.addTag("swm_offer_made");
                v.setInvulnerable(true);
                v.setNoAi(true);
                for (ServerPlayer nearby : Party.around(p))
                    Dialogues.open(nearby, "ep5_vader_offer");
            }
        }
    }

    // Episode VI story

    /** Builds the Endor shield bunker ahead of the player and spawns its guards, Ewok allies and log traps. */
    private static void shieldBunker(ServerPlayer p, ServerLevel level) {
        BlockPos c = ground(level, ahead(p, 30));
        Build b = new Build(level, c);
        b.foundation(-9, -9, 9, 9, Build.s(Blocks.STONE));
        b.clear(-9, 1, -9, 9, 10, 9);
        // The bunker: bare concrete inside, a moss roof on top.
        b.room(-6, 0, -5, 6, 6, 5,
                Build.s(Blocks.GRAY_CONCRETE), Build.s(Blocks.POLISHED_ANDESITE), Build.s(Blocks.GRAY_CONCRETE));
        b.box(-7, 6, -6, 7, 7, 6, Build.s(Blocks.MOSS_BLOCK));
        b.clear(-1, 1, -5, 1, 3, -5); // entrance
        // The door frame.
        b.box(-2, 1, -6, 2, 4, -6, Build.s(Blocks.IRON_BLOCK));
        // The door frame's opening matches the entrance cleared above, so the doorway is three
        // wide and three high.
        b.clear(-1, 1, -6, 1, 3, -6);
        // The control lever: pulling it blows the bunker.
        b.box(-4, 1, 3, 4, 2, 4, Build.s(Blocks.LIGHT_GRAY_CONCRETE));
        b.set(0, 3, 3, Build.s(Blocks.LEVER).setValue(LeverBlock.FACE, AttachFace.FLOOR));
        for (int x = -3; x <= 3; x += 3)
            b.set(x, 3, 4, Blocks.REDSTONE_LAMP.defaultBlockState()
                    .setValue(RedstoneLampBlock.LIT, true));
        // This stores the build origin so that episodeVIStory can find the lever again at the same
        // relative offset.
        BUNKER.put(p.getUUID(), c);
        // Scout troopers on the approach, and a walker for the traps.
        for (int i = 0; i < 4 + Party.around(p).size(); i++) {
            Mob t = near(p, level, ModEntities.STORMTROOPER.get(), 18);
            if (t != null) { t.setCustomName(Component.literal("Scout trooper")); t.setTarget(p); }
        }
        Mob st = near(p, level, ModEntities.AT_ST.get(), 24);
        if (st != null) st.addTag("swm_trap_target");
        // Ewok allies beside the player.
        for (int i = 0; i < 5; i++) {
            Mob e = near(p, level, ModEntities.EWOK.get(), 6);
            if (e != null) e.addTag("swm_ewok_ally");
        }
        // Log traps on the approach path: a log on two fence posts, dropped onto a tagged walker that comes close.
        for (int[] t : new int[][]{{-8, -14}, {8, -18}}) {
            // Each trap is placed on the ground at its own x/z offset from the bunker. The log
            // lies three blocks up, resting on fence posts at z -1 and +1.
            BlockPos at = ground(level, Vec3.atCenterOf(c.offset(t[0], 0, t[1])));
            new Build(level, at).box(0, 3, -1, 0, 3, 1, Build.s(Blocks.OAK_LOG));
            new Build(level, at).box(0, 0, -1, 0, 2, -1, Build.s(Blocks.OAK_FENCE));
            new Build(level, at).box(0, 0, 1, 0, 2, 1, Build.s(Blocks.OAK_FENCE));
            // Trap positions are stored per player and appended, so calling this again adds more
            // traps to the list instead of replacing it.
            TRAPS.computeIfAbsent(p.getUUID(), k -> new ArrayList<>()).add(at);
        }
        waypointAt = Vec3.atBottomCenterOf(c.offset(0, 1, -6));
        for (ServerPlayer ally : Party.around(p))
            ally.sendSystemMessage(Component.literal("§6[Leia] §fThe shield generator's in there. Get inside and blow the controls. §7(The Ewoks have set log traps on the path - lure the walker past them.)"));
    }

    private static final Map<UUID, BlockPos> BUNKER = new HashMap<>();
    private static final Map<UUID, List<BlockPos>> TRAPS = new HashMap<>();

    /** Death Star II: carves a duct ahead of the player to the reactor core and sends TIEs after the party. */
    private static void reactorRun(ServerPlayer p, ServerLevel level) {
        // Put the player in the Falcon unless already in a ship.
        if (!(p.getVehicle() instanceof StarshipEntity)) vehicle(p, level, ModEntities.FALCON.get(), 6);
        // A straight square duct with iron ribs, carved along the player's facing.
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot()).normalize();
        BlockPos start = BlockPos.containing(p.position().add(dir.scale(40)));
        // The duct is 90 blocks long, starting 40 blocks ahead of the player; the reactor core
        // sits 10 blocks past its far end, so 140 blocks out along the carving axis.
        int steps = 90;
        // Carve along the dominant horizontal axis.
        boolean alongX = Math.abs(dir.x) > Math.abs(dir.z);
        // The direction snaps to a single axis step of -1, 0 or +1, so a diagonal facing still
        // carves a straight duct along one world axis. An exact 45-degree tie goes to Z.
        int sx = alongX ? (int) Math.signum(dir.x) : 0, sz = alongX ? 0 : (int) Math.signum(dir.z);
        for (int k = 0; k < steps; k++) {
            BlockPos at = start.offset(sx * k, 0, sz * k);
            Build b = new Build(level, at);
            for (int u = -5; u <= 5; u++) for (int v = -5; v <= 5; v++) {
                // Only the outer ring of the 11 by 11 cross-section is placed, leaving the 9 by 9
                // interior as it was; every sixth slice (k = 0, 6, 12...) is an iron rib.
                if (Math.abs(u) >= 5 || Math.abs(v) >= 5) // shell
                    b.set(alongX ? 0 : u, v, alongX ? u : 0,
                            k % 6 == 0 ? Blocks.IRON_BLOCK : Blocks.GRAY_CONCRETE);
            }
            // Grates land at k = 7, 22, 37, 52, 67 and 82, one every 15 slices, on the layer just
            // below the duct's centre line.
            if (k % 15 == 7) b.box(alongX ? 0 : -4, -1, alongX ? -4 : 0,
                    alongX ? 0 : 4, -1, alongX ? 4 : 0, Build.s(Blocks.IRON_BARS)); // floor grate
        }
        // The reactor past the end of the duct.
        BlockPos core = start.offset(sx * (steps + 10), 0, sz * (steps + 10));
        Build cb = new Build(level, core);
        // The reactor shell, layer by layer, with a lit shaft through its middle.
        for (int y = -8; y <= 8; y++)
            cb.cyl(0, 0, y, y, Math.sqrt(Math.max(0, 81 - y * y)) + 3, Build.s(Blocks.GRAY_CONCRETE), true);
        cb.cyl(0, 0, -6, 6, 2, Build.s(Blocks.SHROOMLIGHT), false);
        // The core: two exhaust port blocks.
        cb.set(0, 0, 0, ModBlocks.EXHAUST_PORT.get().defaultBlockState());
        cb.set(0, 1, 0, ModBlocks.EXHAUST_PORT.get().defaultBlockState());
        REACTORS.add(core);
        // TIE fighters come in behind the party.
        for (int i = 0; i < 3 + Party.around(p).size(); i++) {
            TieFighterEntity tie = spawn(level, ModEntities.TIE_FIGHTER.get(),
                    p.position().add(dir.scale(-60)).add(i * 6, 0, 0), MobSpawnType.EVENT);
            if (tie != null) tie.chase(p);
        }
        waypointAt = Vec3.atCenterOf(core);
        for (ServerPlayer o : Party.around(p)) o.sendSystemMessage(Component.literal(
                "§6[Lando] §fWe're in! Follow the duct to the main reactor and hit the core with a charged shot (hold LMB). Then get out!"));
    }

    private static final Set<BlockPos> REACTORS = new HashSet<>();

    private static void episodeVIStory(ServerPlayer p, ServerLevel level, ForceData d) {
        // Tatooine: lead the player to Jabba's palace gate and open its dialogue there.
        if (level.dimension().equals(ModDimensions.TATOOINE) && open(d, "ep6_palace")
                && d.getStoryProgress("dialogue_ep6_palace_gate") == 0) {
            StructureState st = StructureState.get(level);
            if (st.arrival != null && st.extra.getBoolean("JabbaPalace")) {
                // The gate position is fixed relative to where the player arrived on Tatooine.
                // Within 10 blocks (squared distance under 100) the dialogue opens; farther away
                // the player is given a waypoint toward it.
                BlockPos gate = ground(level, Vec3.atCenterOf(st.arrival.offset(-110, 0, 110)));
                if (p.distanceToSqr(Vec3.atCenterOf(gate)) < 100) Dialogues.open(p, "ep6_palace_gate");
                else pointAt(p, "ep6_palace", level, gate, "the gates of Jabba's palace");
            }
        }
        // The barge is cleared once no guard on it is left alive.
        if (level.dimension().equals(ModDimensions.TATOOINE) && open(d, "ep6_barge")
                && d.getStoryProgress("barge_cleared") == 0 && d.getStoryProgress("scene_ep6_barge") > 0
                && level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(48),
                        m -> m.getTags().contains("swm_barge_guard") && m.isAlive()).isEmpty()) {
            Party.share(p, "cleared the sail barge", o -> { ForceData od = ForceData.get(o); od.recordStoryProgress("barge_cleared", 1); od.save(o); });
            title(p, "THE BARGE IS YOURS", "Point the deck guns at the sky and get clear");
        }
        // Endor: the lever blows the bunker, the log traps drop onto the walker.
        BlockPos bunker = BUNKER.get(p.getUUID());
        if (bunker != null && level.dimension().equals(ModDimensions.ENDOR)) {
            // The lever was placed at (0, 3, 3) relative to the bunker's base in shieldBunker, so
            // both offsets must stay in step. The instanceof check covers the lever being broken
            // or replaced.
            BlockState lever = level.getBlockState(bunker.offset(0, 3, 3));
            if (lever.getBlock() instanceof LeverBlock
                    && lever.getValue(LeverBlock.POWERED)) {
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                        bunker.getX(), bunker.getY() + 4, bunker.getZ(), 3, 3, 2, 3, 0);
                level.playSound(null, bunker, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4f, 0.6f);
                Party.share(p, "blew the shield generator", o -> { ForceData od = ForceData.get(o); od.recordStoryProgress("bunker_destroyed", 1); od.save(o); });
                title(p, "THE SHIELD IS DOWN", "Now it's up to the fleet");
                // Clearing the trap list together with the bunker stops logs from dropping after
                // the objective is done.
                BUNKER.remove(p.getUUID());
                TRAPS.remove(p.getUUID());
            }
            // A rigged log drops onto a walker in range, once per trap.
            for (BlockPos trap : TRAPS.getOrDefault(p.getUUID(), List.of())) {
                // A trap counts as armed only while its log is still in place. Removing the log
                // below means each trap fires once.
                if (level.getBlockState(trap.offset(0, 3, 0)).is(Blocks.OAK_LOG)) {
                    for (Mob w : level.getEntitiesOfClass(Mob.class, new AABB(trap).inflate(4),
                            e -> e.getTags().contains("swm_trap_target"))) {
                        // If more than one tagged walker is in range, all of them are hit in this
                        // same pass, though only the first call actually removes the log.
                        new Build(level, trap).box(0, 3, -1, 0, 3, 1, Build.s(Blocks.AIR));
                        w.hurt(level.damageSources().fallingBlock(w), 120);
                        level.sendParticles(ParticleTypes.CLOUD,
                                w.getX(), w.getY() + 2, w.getZ(), 30, 1, 1, 1, 0.05);
                        for (ServerPlayer ally : Party.around(p))
                            ally.sendSystemMessage(Component.literal("§6[Wicket] §fYub nub! §7(the logs crash into the walker)"));
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void befriend(PlayerInteractEvent.EntityInteract e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !(e.getTarget() instanceof EwokEntity)) return;
        ForceData d = ForceData.get(p);
        // The reward goes out once per player, and only after the Endor stage is open.
        if (!open(d, "ep6_endor") || d.getStoryProgress("ewoks_befriended") > 0) return;
        Party.share(p, "befriended the Ewoks", o -> { ForceData od = ForceData.get(o); od.recordStoryProgress("ewoks_befriended", 1); od.save(o); });
        p.sendSystemMessage(Component.literal("§6[Ewok] §f*excited chattering* §7They decide you are not dinner after all. They know the way to the bunker."));
    }

    // Episode IV story

    /** Stage the cantina scene: Han and Chewie, and the bounty hunter unless already settled. */
    private static void cantinaScene(ServerPlayer p, ServerLevel level) {
        BlockPos c = SetPieces.cantina(level);
        if (c == null) { // no cantina: spawn Han and Chewie near the player
            near(p, level, ModEntities.HAN_SOLO.get(), 5);
            near(p, level, ModEntities.CHEWBACCA.get(), 6);
            return;
        }
        actor(level, ModEntities.HAN_SOLO.get(), Vec3.atBottomCenterOf(c.offset(15, 1, 2)), 90);
        actor(level, ModEntities.CHEWBACCA.get(), Vec3.atBottomCenterOf(c.offset(16, 1, -2)), 90);
        // The bounty hunter subplot, unless already settled one way or the other.
        if (ForceData.get(p).getStoryProgress("cantina_brawl") == 0) {
            Mob hunter = actor(level, ModEntities.MANDALORIAN.get(), Vec3.atBottomCenterOf(c.offset(-4, 1, -6)), 0);
            if (hunter != null) {
                hunter.addTag("swm_cantina_hunter");
                hunter.setCustomName(Component.literal("§6Bounty hunter"));
            }
        }
        waypointAt = Vec3.atBottomCenterOf(c.offset(0, 1, -15));
    }

    /** The cantina bounty hunter: talking settles it, choosing to fight sets him on the player. */
    private static void cantinaStory(ServerPlayer p, ServerLevel level, ForceData d) {
        if (!level.dimension().equals(ModDimensions.TATOOINE) || !open(d, "ep4_cantina")
                || d.getStoryProgress("cantina_brawl") > 0) return;
        boolean talked = d.getStoryProgress("hunter_talked") > 0;
        boolean fight = d.getStoryProgress("hunter_fight") > 0;
        // Nothing happens until a dialogue choice has been recorded, so a hunter who is standing
        // still stays dormant.
        if (!talked && !fight) return;
        for (Mob h : level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(48),
                m -> m.getTags().contains("swm_cantina_hunter"))) {
            if (talked) { // he stands down and leaves
                h.discard();
                for (ServerPlayer o : Party.around(p))
                    o.sendSystemMessage(Component.literal("§7The bounty hunter holds your stare a moment too long, then shoulders out into the heat."));
                Party.share(p, "the cantina standoff", o -> { ForceData od = ForceData.get(o); od.recordStoryProgress("cantina_brawl", 1); od.save(o); });
            } else if (h.isNoAi()) { // chose to fight: he wakes and attacks
                h.setNoAi(false);
                h.setTarget(p);
            }
        }
        // If the party share above has already recorded the brawl for this player, this block is
        // skipped. Otherwise the choice is still marked settled when no hunter was found within 48
        // blocks.
        if (talked && d.getStoryProgress("cantina_brawl") == 0) { // talked, but no hunter nearby: still settled
            d.recordStoryProgress("cantina_brawl", 1);
            d.save(p);
        }
    }

    /** Builds the docking bay with the Falcon, and stormtroopers closing in. */
    private static void dockingBayScene(ServerPlayer p, ServerLevel level) {
        BlockPos o = openSand(p, level);
        SetPieces.dockingBay(new Build(level, o));
        Mob falcon = spawn(level, ModEntities.FALCON.get(),
                Vec3.atBottomCenterOf(o.offset(0, -4, 0)).add(0, 0.5, 0), MobSpawnType.SPAWN_EGG);
        if (falcon != null) falcon.removeTag("swm_campaign");
        for (int i = 0; i < 4 + Party.around(p).size(); i++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            Mob t = spawn(level, ModEntities.STORMTROOPER.get(),
                    Vec3.atBottomCenterOf(ground(level, Vec3.atCenterOf(o.offset((int) (Math.cos(a) * 18), 0, (int) (Math.sin(a) * 18))))),
                    MobSpawnType.EVENT);
            if (t != null) t.setTarget(p);
        }
        waypointAt = Vec3.atBottomCenterOf(o.offset(0, -4, 0));
        for (ServerPlayer x : Party.around(p))
            x.sendSystemMessage(Component.literal("§6[Han] §fBay ninety-four, and step on it! We've got company!"));
    }

}

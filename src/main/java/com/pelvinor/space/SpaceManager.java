/*
 * Runs once per server player per tick and drives gameplay in the space dimension. tick first sets
 * or clears a low-gravity modifier. Outside space or inside a ship corridor it only checks whether
 * a piloted ship climbs out of a planet's sky. In open space it applies vacuum every tick and,
 * every 10 ticks, checks planet arrival, then schedules the Star Destroyer build, TIE patrols,
 * station repair, chases, battles and piloting hazards on multiples of the player's tickCount.
 * StructureState is the shared persistent state: its arrival point locates the station, and an
 * extra flag records that the Star Destroyer was built.
 */
package com.pelvinor.space;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.RepublicStarfighterEntity;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.entity.TieFighterEntity;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModSounds;
import com.pelvinor.world.dimension.PlanetTeleporter;
import com.pelvinor.world.structure.SetPieces;
import com.pelvinor.world.structure.ShipCorridor;
import com.pelvinor.world.structure.StructureState;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Per-player logic for the space dimension: low gravity, vacuum, arriving at planets, breaking orbit from a
 * planet in a ship, the Star Destroyer, passing traffic, fleet battles, event hazards and station repair.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class SpaceManager {
    /**
     * Centre for building the Star Destroyer, launching TIEs and the patrol and build distance
     * checks; its x and z match a clearing in AsteroidFeature.excluded.
     */
    public static final Vec3 STAR_DESTROYER = new Vec3(-500, 150, 700);

    private SpaceManager() {}

    /**
     * Fixed id of the gravity modifier, so it can be detected and removed by id and is never
     * stacked.
     */
    private static final ResourceLocation LOW_G =
            ResourceLocation.fromNamespaceAndPath("pelvinor", "space_gravity");

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post e) {
        // The ServerPlayer check limits this to the logical server; spectators get no gravity or
        // vacuum changes.
        if (!(e.getEntity() instanceof ServerPlayer p) || p.isSpectator()) return;
        ServerLevel level = p.serverLevel();
        boolean inSpace = level.dimension().equals(ModDimensions.SPACE);
        // 'Aboard' = walking the corridors of a ship.
        boolean aboard = inSpace && ShipCorridor.aboardAny(p);
        // Low gravity applies only in open space: walking a ship's corridors or riding a starship
        // keeps normal gravity.
        boolean lowG = inSpace && !aboard && !(p.getVehicle() instanceof StarshipEntity);
        gravity(p, lowG);
        // Everything after this block runs only in open space.
        if (!inSpace || aboard) {
            // Flying a ship up past the top of the world breaks orbit into space.
            if (p.getVehicle() instanceof StarshipEntity && p.getY() > level.getMaxBuildHeight() - 12
                    && p.tickCount % 10 == 0) {
                // Checked every 10 ticks within 12 blocks of the build limit. Example: a planet at
                // (1000, y, 0) with radius 200 gives direction (-1,0,0) scaled by 180, so the exit
                // is (820,160,0).
                SpaceMap.Planet planet = SpaceMap.byDim(level.dimension());
                // Exits on the planet's side facing the origin, 0.9 of its radius out from the
                // planet centre. That is outside the arrival range (0.55 of the radius), so the
                // player is not pulled straight back. An unknown planet exits at (0,160,0).
                Vec3 out = planet == null ? new Vec3(0, 160, 0)
                        : planet.pos().add(planet.pos().multiply(-1, 0, -1).normalize()
                                .scale(planet.radius() * 0.9)).with(Direction.Axis.Y, 160);
                p.sendSystemMessage(Component.literal("§bBreaking orbit…"));
                PlanetTeleporter.travelTo(p, ModDimensions.SPACE, out);
            }
            return;
        }

        vacuum(p);

        // Everything below runs at most every 10 ticks, and the nested checks use multiples of 10
        // so they land on these ticks.
        if (p.tickCount % 10 == 0) {
            for (SpaceMap.Planet pl : SpaceMap.PLANETS) {
                // Planets are tried in SpaceMap.PLANETS order; the first in range wins, and the
                // return skips the rest of this tick because the player is leaving the level.
                if (p.position().distanceTo(pl.pos()) < pl.arrive()) {
                    p.sendSystemMessage(Component.literal("§bEntering the atmosphere of "
                            + pl.id().toUpperCase(Locale.ROOT) + "…"));
                    PlanetTeleporter.travelTo(p, pl.dim());
                    return;
                }
            }

            starDestroyer(level, p);
            // Every 200 ticks, i.e. every 10 seconds.
            if (p.tickCount % 200 == 0) {
                patrol(level, p);
                repairStation(level, p);
            }
            // Every 30 s a chase with a 1-in-6 chance and every 45 s a battle with a 1-in-7
            // chance, both drawn from the level's shared random.
            if (p.tickCount % 600 == 0 && level.random.nextInt(6) == 0) chase(level, p);
            if (p.tickCount % 900 == 0 && level.random.nextInt(7) == 0) battle(level, p);
            // Event hazards while you pilot (chance scaled by the space event rate).
            if (p.tickCount % 1200 == 600 && p.getVehicle() instanceof StarshipEntity
                    && level.random.nextFloat() < 0.30f * PelviNorConfig.eventRate()) {
                // Fires at tickCount 600, 1800, … and only while piloting; with an event rate of
                // 1.0 the chance is 30% per check, and a third of the hits are pirates, the rest
                // an Imperial patrol.
                boolean pirates = level.random.nextInt(3) == 0;
                p.displayClientMessage(Component.literal(pirates
                        ? "§6⚠ Pirates on your scope - they want your cargo!"
                        : "§c⚠ An Imperial patrol has you on sensors!"), false);
                TravelRisk.ambushInSpace(p, pirates);
            }
        }
    }

    private static void gravity(ServerPlayer p, boolean lowG) {
        // Null when the player has no gravity attribute, and then nothing changes.
        AttributeInstance g = p.getAttribute(Attributes.GRAVITY);
        if (g == null) return;
        boolean had = g.hasModifier(LOW_G);
        // ADD_MULTIPLIED_TOTAL with -0.8 multiplies final gravity by 0.2, e.g. the default 0.08
        // becomes 0.016.
        if (lowG && !had)
            g.addTransientModifier(new AttributeModifier(LOW_G, -0.8,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        // Removing it on leaving open space restores normal gravity; being transient, it is not
        // saved with the player.
        if (!lowG && had) g.removeModifier(LOW_G);
        if (lowG) {
            // Clearing fallDistance every tick means a low-gravity landing never deals fall
            // damage; below y=2 the player gains 0.2 upward speed per tick, pushing them back up
            // from the bottom of the world.
            p.fallDistance = 0f;
            if (p.getY() < 2) p.setDeltaMovement(p.getDeltaMovement().add(0, 0.2, 0));
        }
    }

    /** Vacuum: safe in creative, in a ship, under cover, near the station, or with a mod armor helmet on. */
    private static void vacuum(ServerPlayer p) {
        if (p.isCreative()) return;
        // Any one of these suffices: riding a starship, a block above the eye position (canSeeSky
        // false), or being inside the station box from nearStation.
        boolean shielded = p.getVehicle() instanceof StarshipEntity
                || !p.level().canSeeSky(BlockPos.containing(p.getEyePosition()))
                || nearStation(p);
        // Any armor helmet from the mod seals you from hard vacuum.
        ItemStack helm = p.getItemBySlot(EquipmentSlot.HEAD);
        String hid = BuiltInRegistries.ITEM.getKey(helm.getItem()).toString();
        // The id must be in the pelvinor namespace and the item an ArmorItem; only the HEAD slot
        // is read, and a helmet from another namespace gives no protection.
        if (hid.startsWith("pelvinor:") && helm.getItem() instanceof ArmorItem) shielded = true;
        if (shielded) return;
        // Each call takes 6 air; once the supply reaches -20 it is reset to 0 and 2 drowning
        // damage is dealt, so from 0 the cycle repeats every 4 calls (0, -6, -12, -18, -24).
        p.setAirSupply(p.getAirSupply() - 6);
        if (p.getAirSupply() <= -20) {
            p.setAirSupply(0);
            p.hurt(p.damageSources().drown(), 2f);
        }
        // Action-bar reminder, shown only every 200 ticks while exposed.
        if (p.tickCount % 200 == 0)
            p.displayClientMessage(Component.literal(
                    "§cVACUUM — get inside, into a ship, or wear a sealed helmet (trooper / clone / Mandalorian)."), true);
    }

    // --- Flying traffic ---
    private static void chase(ServerLevel level, ServerPlayer p) {
        RandomSource r = level.random;
        // Random horizontal unit direction from the player; the chase starts 80 blocks out and
        // from 10 below to 19 above the player.
        Vec3 side = new Vec3(r.nextGaussian(), 0, r.nextGaussian()).normalize();
        Vec3 start = p.position().add(side.scale(80)).add(0, r.nextInt(30) - 10, 0);
        // Heading back towards the player plus 0.6 of the perpendicular, so the pair passes to one
        // side rather than through the player.
        Vec3 towards = side.scale(-1).add(new Vec3(-side.z, 0, side.x).scale(0.6)).normalize();
        // Converts a direction to Minecraft yaw, where 0 faces +Z: (0,0,1) gives atan2(1,0)=90°,
        // minus 90 = 0.
        float yaw = (float) (Math.atan2(towards.z, towards.x) * 180 / Math.PI) - 90f;

        // 1 Jedi blazing one way, a Sith interceptor on its tail.
        RepublicStarfighterEntity jedi = ModEntities.REPUBLIC_STARFIGHTER.get().create(level);
        if (jedi == null) return;
        // Height is clamped to 20..290, the same band used for every spawn in this class.
        jedi.moveTo(start.x, Math.max(20, Math.min(290, start.y)), start.z, yaw, 0);
        jedi.makeRunner(360);
        jedi.setCustomName(net.minecraft.network.chat.Component.literal("§bJedi Starfighter"));
        level.addFreshEntity(jedi);

        for (int i = 0; i < 1; i++) {
            TieFighterEntity sith = ModEntities.TIE_FIGHTER.get().create(level);
            if (sith == null) continue;
            // Placed 22 blocks behind the Jedi along its heading and 2 higher, facing the same
            // way, then told to chase it.
            Vec3 at = start.subtract(towards.scale(22 + i * 8)).add(i * 5, 2, 0);
            sith.moveTo(at.x, Math.max(20, Math.min(290, at.y)), at.z, yaw, 0);
            sith.chase(jedi);
            sith.setCustomName(net.minecraft.network.chat.Component.literal("§cSith Interceptor"));
            level.addFreshEntity(sith);
        }
        p.displayClientMessage(Component.literal(
                "§eA Jedi starfighter streaks past — Sith interceptors on its tail!"), true);
    }

    // --- Fleet battles ---
    private static void battle(ServerLevel level, ServerPlayer p) {
        // Skipped when more than 14 starships are already in the box grown 200 blocks around the
        // player; one battle adds 11 more (5 + 6).
        if (level.getEntitiesOfClass(StarshipEntity.class, p.getBoundingBox().inflate(200)).size() > 14) return;
        RandomSource r = level.random;
        // Two opposing squadrons ahead of the player, on either side of a random axis, facing each other.
        Vec3 axis = new Vec3(r.nextGaussian(), 0, r.nextGaussian()).normalize();
        // The battle centre lies 70 blocks ahead along the player's horizontal facing; pitch 0
        // ignores looking up or down.
        Vec3 centre = p.position().add(Vec3.directionFromRotation(0, p.getYRot()).scale(70));
        // Rebels start 60 blocks along the axis and fly along -axis, Imperials start 60 blocks the
        // other way and fly along the axis, so the groups close on the centre.
        Vec3 rebelStart = centre.add(axis.scale(60));
        Vec3 imperialStart = centre.subtract(axis.scale(60));

        List<net.minecraft.world.entity.EntityType<? extends StarshipEntity>> rebels = List.of(
                ModEntities.REPUBLIC_STARFIGHTER.get(),
                ModEntities.REPUBLIC_STARFIGHTER.get(), ModEntities.A_WING.get(),
                ModEntities.Y_WING.get(), ModEntities.A_WING.get());
        List<net.minecraft.world.entity.EntityType<? extends StarshipEntity>> imperials = List.of(
                ModEntities.TIE_FIGHTER.get(), ModEntities.TIE_FIGHTER.get(), ModEntities.TIE_FIGHTER.get(),
                ModEntities.TIE_INTERCEPTOR.get(), ModEntities.TIE_INTERCEPTOR.get(), ModEntities.TIE_FIGHTER.get());

        // Offsets stagger each formation: rebel i gets x from -12 to 12 in steps of 6, y of 0 or 5
        // and z of 0, 5 or 10.
        for (int i = 0; i < rebels.size(); i++)
            spawnFighter(level, rebels.get(i), rebelStart.add(i * 6 - 12, (i % 2) * 5, (i % 3) * 5), axis.scale(-1));
        for (int i = 0; i < imperials.size(); i++)
            spawnFighter(level, imperials.get(i), imperialStart.add(i * 5 - 12, (i % 2) * 6, (i % 3) * 4), axis);

        p.displayClientMessage(net.minecraft.network.chat.Component.literal(
                "§6⚔ SPACE BATTLE — Rebel squadron engaging Imperial fighters ahead!"), false);
        // A null player makes the sound play for everyone nearby, the triggering player included.
        level.playSound(null, p.blockPosition(), ModSounds.HYPERSPACE_JUMP.get(),
                net.minecraft.sounds.SoundSource.AMBIENT, 1.5f, 0.8f);
    }

    /** Spawns a fighter at a position, already facing along its heading. */
    private static void spawnFighter(ServerLevel level,
                                     net.minecraft.world.entity.EntityType<? extends StarshipEntity> type,
                                     Vec3 at, Vec3 heading) {
        StarshipEntity s = type.create(level);
        if (s == null) return;
        float yaw = (float) (Math.atan2(heading.z, heading.x) * 180 / Math.PI) - 90f;
        s.moveTo(at.x, Math.max(20, Math.min(290, at.y)), at.z, yaw, 0);
        s.makeFighter();
        level.addFreshEntity(s);
    }

    /** Imperial traffic: near the Star Destroyer TIEs launch from it; far away you only spot stray TIEs. */
    private static void patrol(ServerLevel level, ServerPlayer p) {
        double sd = p.position().distanceTo(STAR_DESTROYER);
        // Within 350 blocks of STAR_DESTROYER up to 2 TIEs are kept around the player, elsewhere
        // 1, counted in the box grown 140 blocks around the player.
        int want = sd < 350 ? 2 : 1;
        int have = level.getEntitiesOfClass(TieFighterEntity.class,
                new AABB(p.blockPosition()).inflate(140)).size();
        if (have >= want) return;
        boolean stray = sd >= 350;
        // Spawn chance when below the target: 1 in 2 near the ship, 1 in 6 far from it.
        if (level.random.nextInt(stray ? 6 : 2) != 0) return;
        // Stray TIEs appear 110 blocks away in a random direction tilted slightly upward (0.2
        // before normalising); near ones launch from the STAR_DESTROYER centre.
        Vec3 from = stray
                ? p.position().add(new Vec3(level.random.nextGaussian(), 0.2, level.random.nextGaussian())
                        .normalize().scale(110))
                : STAR_DESTROYER;
        for (int i = 0; i < 1; i++) {
            TieFighterEntity tie = ModEntities.TIE_FIGHTER.get().create(level);
            if (tie == null) continue;
            tie.moveTo(from.x + i * 6, Math.max(20, Math.min(290, from.y)), from.z,
                    level.random.nextFloat() * 360, 0);
            level.addFreshEntity(tie);
        }
        // The message is sent for both stray and launched TIEs.
        p.displayClientMessage(Component.literal("§7A TIE fighter drifts by…"), true);
    }

    // --- Space station repair ---
    private static BlockPos stationOrigin(ServerLevel level) {
        BlockPos a = StructureState.get(level).arrival;
        // Null until StructureState records an arrival point; the station origin sits 1 below it
        // and 5 towards -Z.
        return a == null ? null : a.offset(0, -1, -5);
    }

    private static boolean nearStation(ServerPlayer p) {
        BlockPos st = stationOrigin(p.serverLevel());
        // Station box: within 48 blocks in x and z, and from 6 below to 30 above the origin.
        return st != null && Math.abs(p.getX() - st.getX()) < 48 && Math.abs(p.getZ() - st.getZ()) < 48
                && p.getY() > st.getY() - 6 && p.getY() < st.getY() + 30;
    }

    private static void repairStation(ServerLevel level, ServerPlayer p) {
        BlockPos st = stationOrigin(level);
        // Only runs for players within 90 blocks of the station in x and z.
        if (st == null || Math.abs(p.getX() - st.getX()) > 90 || Math.abs(p.getZ() - st.getZ()) > 90) return;
        // Eight probe points at ±8 along x and z on two levels, 11 above and 1 below the origin;
        // air at any one of them counts as hull damage.
        int[][] c = {{8, 11, 0}, {-8, 11, 0}, {0, 11, 8}, {0, 11, -8},
                {8, -1, 0}, {-8, -1, 0}, {0, -1, 8}, {0, -1, -8}};
        boolean broken = false;
        for (int[] q : c) if (level.getBlockState(st.offset(q[0], q[1], q[2])).isAir()) { broken = true; break; }
        if (!broken) return;
        // The rebuild is done by SetPieces and reported to the player whose tick ran the check.
        SetPieces.repairSpaceStation(level, st);
        p.sendSystemMessage(Component.literal("§bOutpost Kestrel's repair drones have sealed the hull."));
    }

    // --- Star Destroyer ---
    private static void starDestroyer(ServerLevel level, ServerPlayer p) {
        // Players beyond 320 blocks do not trigger the build.
        if (p.position().distanceTo(STAR_DESTROYER) > 320) return;
        StructureState st = StructureState.get(level);
        // The flag in StructureState.extra limits the build to once per level; it is set and
        // marked dirty before building, so it is saved with the level.
        if (st.extra.getBoolean("star_destroyer")) return;
        st.extra.putBoolean("star_destroyer", true);
        st.setDirty();
        SetPieces.starDestroyer(level, BlockPos.containing(STAR_DESTROYER));
        p.sendSystemMessage(Component.literal("§cAn Imperial Star Destroyer drops out of hyperspace."));
    }
}

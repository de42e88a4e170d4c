/*
 * Computes the percent chance that a trip is interdicted and, on a hit, stages an ambush. risk
 * adds three things: a per-planet base value, an offset from the shared mutable CONTROL map, and
 * the player's wanted level from ForceData. interdict rolls against that chance. A player riding a
 * starship is moved into the space dimension and ambushInSpace is queued. Any other player instead
 * gets hostile mobs queued around them through spawn. Both ambushes run as later server tasks
 * through server.execute rather than inside the roll.
 */
package com.pelvinor.space;

import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.structure.Build;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

/**
 * Interdiction risk for interplanetary trips: a base risk per system, shifted
 * by faction control of the system and by the player's wanted level. An
 * interdicted trip ends in an ambush by pirates or Imperial forces.
 */
public final class TravelRisk {

    private TravelRisk() {}

    /**
     * Base chance in percent per id, including "space" and "deathstar", which have no SpaceMap
     * entry. Ids missing from here fall back to 15 in risk. Wrapping in HashMap makes the
     * otherwise immutable Map.ofEntries table changeable.
     */
    private static final Map<String, Integer> BASE = new HashMap<>(Map.ofEntries(
            Map.entry("tatooine", 20), Map.entry("jakku", 20), Map.entry("hoth", 25),
            Map.entry("endor", 30), Map.entry("mustafar", 40), Map.entry("dagobah", 5),
            Map.entry("kamino", 15), Map.entry("coruscant", 35), Map.entry("naboo", 10),
            Map.entry("kashyyyk", 20), Map.entry("yavin4", 10), Map.entry("bogano", 5),
            Map.entry("korriban", 60), Map.entry("exegol", 80), Map.entry("kef_bir", 25),
            Map.entry("kijimi", 40), Map.entry("pasaana", 20), Map.entry("crait", 35),
            Map.entry("cantonica", 20), Map.entry("ahch_to", 5), Map.entry("starkiller", 60),
            Map.entry("takodana", 15), Map.entry("vandor", 30),
            Map.entry("corellia", 25), Map.entry("scarif", 45), Map.entry("eadu", 40),
            Map.entry("jedha", 35), Map.entry("bespin", 15), Map.entry("utapau", 15),
            Map.entry("geonosis", 30),
            Map.entry("space", 10), Map.entry("deathstar", 60)));

    /** Faction control per planet id; 50 when unset. */
    public static final Map<String, Integer> CONTROL = new HashMap<>();

    /**
     * Exactly four ids count as pirate lanes. A null planet throws a NullPointerException from
     * equals.
     */
    public static boolean pirateLane(String planet) {
        return planet.equals("tatooine") || planet.equals("jakku")
                || planet.equals("kashyyyk") || planet.equals("space");
    }

    /** Interdiction chance 0..90 (%). */
    public static int risk(String planet, ForceData d) {
        int r = BASE.getOrDefault(planet, 15);
        // Control shifts the chance by a quarter of its distance from 50. Control 90 adds (90 -
        // 50) / 4 = 10, while control 0 gives -50 / 4 = -12, because integer division truncates
        // toward zero.
        r += (CONTROL.getOrDefault(planet, 50) - 50) / 4;
        // Each wanted level adds 8 points.
        r += d.getWanted() * 8;
        // Clamped to 0..90. Korriban (60) with control 90 and wanted 3 gives 60 + 10 + 24 = 94,
        // which is returned as 90.
        return Math.max(0, Math.min(90, r));
    }

    public static String label(int risk) {
        // Thresholds are inclusive: 45 and up is HIGH, 20 to 44 is MEDIUM and below 20 is LOW,
        // each prefixed with a formatting code.
        return risk >= 45 ? "§cHIGH" : risk >= 20 ? "§eMEDIUM" : "§aLOW";
    }

    /**
     * Rolls interdiction for a trip involving {@code planet}. In a starship the
     * player is pulled into space outside the planet and ambushed by ships;
     * otherwise enemies spawn around the player.
     * Returns true if the trip was interdicted.
     */
    public static boolean interdict(ServerPlayer p, String planet, boolean inShip) {
        ForceData d = ForceData.get(p);
        // nextInt(100) yields 0..99, and a roll below the risk interdicts, so a risk of 0 never
        // triggers and a risk of 90 triggers on 90 of 100 rolls.
        if (p.getRandom().nextInt(100) >= risk(planet, d)) return false;

        boolean pirates = pirateLane(planet);
        // The inShip flag alone is not enough: the vehicle must also be a StarshipEntity,
        // otherwise the ground ambush runs even when inShip is true.
        if (inShip && p.getVehicle() instanceof com.pelvinor.entity.StarshipEntity ship) {
            // Drop the ship into space outside the planet, then spawn the ambush
            // on the next server task.
            SpaceMap.Planet pl = SpaceMap.PLANETS.stream()
                    .filter(x -> x.id().equals(planet)).findFirst().orElse(null);
            // multiply(-1, 0, -1) points from the planet toward the horizontal origin, and the
            // drop lands 1.4 radii that way at Y 160. Tatooine at (1400, 140, 200) with radius 300
            // goes about 420 blocks toward the origin, landing near (984.2, 160, 140.6). Ids
            // without a planet, such as "space", use (0, 160, 300).
            net.minecraft.world.phys.Vec3 at = pl == null
                    ? new net.minecraft.world.phys.Vec3(0, 160, 300)
                    : pl.pos().add(pl.pos().multiply(-1, 0, -1).normalize()
                            .scale(pl.radius() * 1.4)).with(net.minecraft.core.Direction.Axis.Y, 160);
            com.pelvinor.world.dimension.PlanetTeleporter.travelTo(p, ModDimensions.SPACE, at);
            p.sendSystemMessage(Component.literal(pirates
                    ? "§c⚠ Pirates jammed the lane! You've been dragged out of hyperspace. "
                      + "§7Fight them off, then fly on to " + planet + "."
                    : "§c⚠ INTERDICTED! An Imperial gravity well pulled you out of hyperspace. "
                      + "§7Break through, then fly on to " + planet + "."));
            // Deferred to a later task. ambushInSpace returns without spawning if the player is
            // not in the space dimension by then.
            p.server.execute(() -> ambushInSpace(p, pirates));
        } else {
            p.server.execute(() -> {
                ServerLevel level = p.serverLevel();
                // The group size is 2 plus the wanted level, read when the task runs: wanted 0
                // gives 2 mobs, wanted 3 gives 5.
                int n = 2 + d.getWanted();
                for (int k = 0; k < n; k++) {
                    // Spreads the mobs evenly on a 12-block circle. With n = 4 the angles are 0,
                    // 90, 180 and 270 degrees, and the int casts truncate the coordinates toward
                    // zero.
                    double a = k * Math.PI * 2 / n;
                    BlockPos pos = Build.surface(level,
                            (int) (p.getX() + Math.cos(a) * 12),
                            (int) (p.getZ() + Math.sin(a) * 12));
                    // Pirate lanes spawn only raiders. Otherwise the first mob is a commander and
                    // the rest are stormtroopers.
                    spawn(level, pirates ? ModEntities.TUSKEN_RAIDER.get()
                            : (k == 0 ? ModEntities.TROOPER_COMMANDER.get() : ModEntities.STORMTROOPER.get()),
                            pos, p);
                }
                p.sendSystemMessage(Component.literal(pirates
                        ? "§c⚠ Raiders were watching the landing zone!"
                        : "§c⚠ An Imperial customs patrol was waiting for you!"));
                level.playSound(null, p.blockPosition(), SoundEvents.RAID_HORN.value(),
                        SoundSource.HOSTILE, 0.7f, 1.3f);
            });
        }
        // Returns true as soon as the roll succeeds, even though the ambush runs later.
        return true;
    }

    private static void spawn(ServerLevel level, EntityType<? extends Mob> type, BlockPos at, ServerPlayer target) {
        Mob m = type.create(level);
        // A failed create is skipped silently, so fewer mobs than planned may appear.
        if (m == null) return;
        // The mob is centred on the block at floor height, with zero yaw and pitch.
        m.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        m.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
        // The target is set before the entity is added, so the mob is hostile toward the player on
        // its first tick.
        m.setTarget(target);
        level.addFreshEntity(m);
    }

    /** Ambush in space: two or three ships spawn ahead of the player and chase him. */
    public static void ambushInSpace(ServerPlayer p, boolean pirates) {
        ServerLevel level = p.serverLevel();
        if (!level.dimension().equals(ModDimensions.SPACE)) return;
        // Ships chase the vehicle when there is one, so they follow the starship rather than its
        // rider.
        Entity target = p.getVehicle() != null ? p.getVehicle() : p;
        // Two or three ships.
        int n = 2 + level.random.nextInt(2);
        // Pitch 0 gives a horizontal unit vector along the player's yaw.
        net.minecraft.world.phys.Vec3 fwd = net.minecraft.world.phys.Vec3.directionFromRotation(0, p.getYRot());
        for (int i = 0; i < n; i++) {
            // Pirate groups alternate Y_WING at even indexes and TIE_INTERCEPTOR at odd ones.
            // Imperial groups make only the first ship an interceptor, half the time, and use
            // fighters for the rest.
            net.minecraft.world.entity.EntityType<? extends com.pelvinor.entity.StarshipEntity> type =
                    pirates ? (i % 2 == 0 ? com.pelvinor.entity.ModEntities.Y_WING.get()
                                          : com.pelvinor.entity.ModEntities.TIE_INTERCEPTOR.get())
                            : (i == 0 && level.random.nextBoolean()
                                ? com.pelvinor.entity.ModEntities.TIE_INTERCEPTOR.get()
                                : com.pelvinor.entity.ModEntities.TIE_FIGHTER.get());
            com.pelvinor.entity.StarshipEntity s = type.create(level);
            if (s == null) continue;
            // Each ship starts 90 blocks ahead, scattered horizontally by a Gaussian scaled by 25
            // and always lifted 0.2 * 25 = 5 blocks.
            net.minecraft.world.phys.Vec3 at = p.position().add(fwd.scale(90))
                    .add(new net.minecraft.world.phys.Vec3(level.random.nextGaussian(),
                            0.2, level.random.nextGaussian()).scale(25));
            // Height is clamped to 20..290, and yaw + 180 turns the ship back to face the player.
            s.moveTo(at.x, Math.max(20, Math.min(290, at.y)), at.z, p.getYRot() + 180, 0);
            s.chase(target);
            if (pirates) {
                // Pirate ships carry a persistent "sw_pirate" flag and a custom name.
                s.getPersistentData().putBoolean("sw_pirate", true);
                s.setCustomName(Component.literal("§6Pirate Raider"));
            }
            level.addFreshEntity(s);
        }
        // The sound plays at the player's position with a null source player, so everyone nearby
        // hears it, the player included.
        level.playSound(null, p.blockPosition(),
                com.pelvinor.registry.ModSounds.HYPERSPACE_JUMP.get(),
                net.minecraft.sounds.SoundSource.AMBIENT, 1.2f, 1.2f);
    }
}

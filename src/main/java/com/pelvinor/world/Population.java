/*
 * Spawns ambient life around server players who are not spectating or inside a ship interior: a
 * periodic chance of citizens and, on a few planets, starfighter flybys. The dimension path
 * decides whether flybys run and whether the denser traffic settings apply. flyby caps the idle
 * ships nearby, then launches a starfighter and maybe a TIE fighter set to chase it.
 */
package com.pelvinor.world;

import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.ship.ShipInteriors;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Makes the sky and streets feel alive. */
@EventBusSubscriber(modid = "pelvinor")
public final class Population {
    private Population() {
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || p.isSpectator() || ShipInteriors.inInterior(p)) return;

        if (p.tickCount % 300 == 0 && p.level().getRandom().nextInt(2) == 0) {
            CitizenEntity.spawnAround(p.serverLevel(), p);
        }

        String planet = p.level().dimension().location().getPath();
        // Period in ticks: 120 on coruscant, 500 on tatooine, naboo and jakku, otherwise 0, which
        // means no flybys.
        int every = planet.equals("coruscant") ? 120 : planet.equals("tatooine") || planet.equals("naboo") || planet.equals("jakku") ? 500 : 0;
        if (every > 0 && p.tickCount % every == 0) flyby(p.serverLevel(), p, planet.equals("coruscant"));
    }

    /** Sends a starfighter past the player, sometimes chased by a TIE fighter. */
    public static void flyby(ServerLevel level, ServerPlayer p, boolean traffic) {
        var box = p.getBoundingBox().inflate(160);
        // No new flyby once ships without a controlling passenger within 160 blocks reach 8 with
        // traffic, or 3 without.
        if (level.getEntitiesOfClass(StarshipEntity.class, box, s -> s.getControllingPassenger() == null).size() >= (traffic ? 8 : 3)) {
            return;
        }

        RandomSource r = level.random;
        Vec3 side = new Vec3(r.nextGaussian(), 0, r.nextGaussian()).normalize();
        Vec3 start = p.position().add(side.scale(110)).add(0, 25 + r.nextInt(traffic ? 60 : 30), 0);
        // Points back toward the player, skewed sideways by up to half a unit, so ships pass near
        // the player rather than always through them.
        Vec3 heading = side.scale(-1).add(new Vec3(-side.z, 0, side.x).scale(r.nextDouble() - 0.5)).normalize();
        // Subtracting 90 turns the atan2 angle, measured from +x, into entity yaw, where 0 faces
        // +z.
        float yaw = (float) (Math.atan2(heading.z, heading.x) * 180 / Math.PI) - 90;
        double y = Math.min(level.getMaxBuildHeight() - 8, start.y);

        var ship = ModEntities.REPUBLIC_STARFIGHTER.get().create(level);
        if (ship == null) return;
        ship.moveTo(start.x, y, start.z, yaw, 0);
        ship.makeRunner((260));
        level.addFreshEntity(ship);

        // With traffic only one flyby in four gets a TIE chaser; elsewhere every flyby does.
        if (traffic && r.nextInt(4) != 0) return;

        for (int i = 0; i < (1); i++) {
            var tie = ModEntities.TIE_FIGHTER.get().create(level);
            if (tie != null) {
                Vec3 at = start.subtract(heading.scale(20 + i * 8));
                tie.moveTo(at.x, y + 2, at.z, yaw, 0);
                tie.chase(ship);
                level.addFreshEntity(tie);
            }
        }
    }
}

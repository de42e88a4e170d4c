/*
 * Runs ambient overworld events per player: once a minute, after the first four minutes, for
 * players in the overworld who are not spectating or riding and when the config allows, the tick
 * rolls for a ship flyby or a crash landing. crashLanding picks a point on a ring around the
 * player, rejects wet or very uneven ground, draws a smoke trail seen only by that player, builds
 * the wreck through OverworldSites, sometimes spawns three stormtroopers, and records the site as
 * a Nav point before announcing its compass direction.
 */
package com.pelvinor.world;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StormtrooperEntity;
import com.pelvinor.world.structure.Build;
import com.pelvinor.world.structure.OverworldSites;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Keeps the overworld lively: ships overhead and the occasional crash landing, scaled by
 * {@code eventRate}. A crash can bring a stormtrooper party and is added to the map.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class OverworldLife {
    /**
     * Server ticks per minute; the tick handler fires on multiples of this.
     */
    private static final int MINUTE = 20 * 60;

    private OverworldLife() {}

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || p.tickCount % MINUTE != 0
                || p.tickCount < 4 * MINUTE || p.isSpectator()) return;
        if (!p.level().dimension().equals(Level.OVERWORLD)
                || !PelviNorConfig.overworldLife() || p.getVehicle() != null) return;
        ServerLevel l = p.serverLevel();
        float rate = PelviNorConfig.eventRate();
        RandomSource r = l.random;
        // A flyby needs open sky at the player. The crash roll runs only when the flyby roll
        // fails, so at rate 1 under open sky a crash comes about 0.85 × 0.04 = 3.4% of the time.
        if (r.nextFloat() < 0.15f * rate && l.canSeeSky(p.blockPosition())) {
            Population.flyby(l, p, false);
        } else if (r.nextFloat() < 0.04f * rate) {
            crashLanding(l, p, r);
        }
    }

    /** A ship comes down somewhere 70 to 119 blocks from the player. */
    public static void crashLanding(ServerLevel l, ServerPlayer p, RandomSource r) {
        double a = r.nextDouble() * Math.PI * 2;
        // 70 plus 0 to 49 gives a distance of 70 to 119 blocks.
        int dist = 70 + r.nextInt(50);
        int x = (int) (p.getX() + Math.cos(a) * dist);
        int z = (int) (p.getZ() + Math.sin(a) * dist);
        BlockPos ground = Build.surface(l, x, z);
        // The spot is abandoned when either the surface block or the one below holds fluid, or
        // when it is more than 40 blocks higher or lower than the player.
        if (!l.getFluidState(ground).isEmpty() || !l.getFluidState(ground.below()).isEmpty()
                || Math.abs(ground.getY() - p.getY()) > 40) return;
        // The streak of the falling ship, shown to this player.
        Vec3 end = Vec3.atCenterOf(ground);
        // The trail starts 60 blocks back toward the player and 90 up, and is sampled at 41 points
        // down to the impact.
        Vec3 start = end.add(-Math.cos(a) * 60, 90, -Math.sin(a) * 60);
        for (int i = 0; i <= 40; i++) {
            Vec3 q = start.lerp(end, i / 40.0);
            l.sendParticles(p, ParticleTypes.LARGE_SMOKE, true, q.x, q.y, q.z,
                    3, 0.4, 0.4, 0.4, 0.01);
            if (i % 3 == 0) l.sendParticles(p, ParticleTypes.FLAME, true, q.x, q.y, q.z,
                    2, 0.2, 0.2, 0.2, 0.01);
        }
        OverworldSites.crashLanding(l, ground, r);
        l.sendParticles(ParticleTypes.EXPLOSION_EMITTER, end.x, end.y + 1, end.z,
                1, 0, 0, 0, 0);
        l.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, end.x, end.y + 2, end.z,
                30, 1.5, 1.0, 1.5, 0.02);
        l.playSound(null, ground, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.AMBIENT,
                12.0f, 0.6f);
        // Three times in ten, a stormtrooper squad turns up near the wreck.
        boolean hunted = r.nextInt(10) < 3;
        if (hunted) for (int k = 0; k < 3; k++) {
            StormtrooperEntity t = ModEntities.STORMTROOPER.get().create(l);
            if (t == null) continue;
            BlockPos at = Build.surface(l, ground.getX() + 18 + k * 2, ground.getZ() - 12);
            t.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, r.nextFloat() * 360f, 0);
            t.finalizeSpawn(l, l.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
            l.addFreshEntity(t);
        }
        // If a point already lies near the wreck, discover adds nothing, but the message below is
        // still sent.
        Nav.discover(p, "Crash site", ground);
        String dir = Directions.word(ground.getX() - p.getX(), ground.getZ() - p.getZ());
        p.sendSystemMessage(Component.literal("§6⚠ Something just crashed to the " + dir
                + "! §7(" + dist + "m, on your compass)"
                + (hunted ? " §cStormtroopers are moving in." : "")));
    }

    static final class Directions {
        private Directions() {}
        static String word(double dx, double dz) {
            String[] w = {"south", "south-west", "west", "north-west", "north", "north-east",
                    "east", "south-east"};
            // atan2 measures from +X, and subtracting 90 makes 0 mean +Z (south). For dx = 10, dz
            // = 0: 0 - 90 = -90, rounding -2, floorMod gives 6, "east"; floorMod keeps negative
            // steps in 0..7.
            double yaw = Math.toDegrees(Math.atan2(dz, dx)) - 90.0;
            return w[Math.floorMod(Math.round(yaw / 45.0), 8)];
        }
    }
}

/*
 * Moves a player between levels with title texts, particles, sounds and a short nausea effect, and
 * carries along any starship the player rides. The two-argument travelTo does the work: it
 * resolves the target level and picks the arrival block. It snapshots the ship and its player crew
 * with their roles, then removes the old ship. After teleporting the player it rebuilds the ship
 * from the snapshot and reseats the crew. The three-argument overload passes an exact arrival
 * point through the static forcedArrival field, and safeSpot and nextPlanet are standalone
 * helpers.
 */
package com.pelvinor.world.dimension;

import com.pelvinor.PelviNor;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModSounds;
import com.pelvinor.ship.ShipInteriors;
import com.pelvinor.world.structure.PlanetaryStructureGenerator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
* Interplanetary travel: hyperspace effects, teleport and ship rebuild.
*/
public class PlanetTeleporter {

    /**
     * Exact arrival point for the travelTo call now running, otherwise null; it is read only when
     * the arrival block is chosen.
     */
    private static net.minecraft.world.phys.Vec3 forcedArrival;

    /**
     * Travels to an exact point instead of a searched spot; the same-level case skips every effect
     * and the ship rebuild.
     */
    public static void travelTo(ServerPlayer player, ResourceKey<Level> target,
                                net.minecraft.world.phys.Vec3 at) {
        // Already in the target level, the player is only moved to the point, or what he rides is,
        // with its crew still aboard.
        if (target.equals(player.level().dimension())) {
            player.getRootVehicle().teleportTo(at.x, at.y, at.z);
            return;
        }
        // The field is cleared in the finally block so that an exception inside the jump cannot
        // leave a forced point behind for the next traveller.
        forcedArrival = at;
        try { travelTo(player, target); } finally { forcedArrival = null; }
    }

    /**
     * Returns with nothing changed if there is no server, the target level is not loaded or the
     * player is already there. The ship is snapshotted and discarded before the player teleports,
     * and rebuilt only afterwards, at the player's new position.
     */
    public static void travelTo(ServerPlayer player, ResourceKey<Level> target) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        ServerLevel targetLevel = server.getLevel(target);
        if (targetLevel == null) {
            PelviNor.LOGGER.warn("Tried to teleport to missing dimension {}", target.location());
            return;
        }
        if (target.equals(player.level().dimension())) return; // already there

        // The shared spawn is only the centre for the structure check; it is always replaced
        // below.
        BlockPos spawn = targetLevel.getSharedSpawnPos();

        if (!target.equals(ModDimensions.SPACE) && !player.level().dimension().equals(ModDimensions.SPACE)) {
            // neither end is space: play the hyperspace cutscene
            PacketDistributor.sendToPlayer(player, new StarWarsNetwork.PlayCutscenePayload("fx_hyperspace"));
        }
        // Title timings in ticks: 10 to fade in, 35 to stay, 15 to fade out.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 35, 15));
        player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§bENTERING HYPERSPACE")));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§7Calculating jump to "
                + target.location().getPath().toUpperCase(java.util.Locale.ROOT))));
        // Nausea for 45 ticks at level 0, neither ambient nor showing particles.
        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 45, 0, false, false));

        if (player.level() instanceof ServerLevel origin) {
            origin.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1, player.getZ(),
                    80, 0.8D, 1.0D, 0.8D, 1.5D);
            origin.playSound(null, player.blockPosition(), ModSounds.HYPERSPACE_JUMP.get(), SoundSource.PLAYERS, 1.5f, 1.0f);
        }

        // A forced point is used unchecked and floored per axis, e.g. (10.7, 64.2, -3.4) gives
        // (10, 64, -4), and the teleport below then puts the feet one block higher. A safe spot is
        // lowered by one here so that the +1 at the teleport puts the feet back on the spot found.
        if (forcedArrival != null) spawn = BlockPos.containing(forcedArrival);
        // otherwise make sure the arrival structures exist and pick a safe spot near them
        else spawn = safeSpot(targetLevel,
                PlanetaryStructureGenerator.checkAndGenerate(targetLevel, spawn)).below();

        // shipType and shipData are set only together, when the player rides a starship; crew and
        // roles are parallel lists, so index i in both is the same player.
        CompoundTag shipData = null;
        EntityType<?> shipType = null;
        java.util.List<ServerPlayer> crew = new java.util.ArrayList<>();
        java.util.List<StarshipEntity.Role> roles = new java.util.ArrayList<>();
        if (player.getVehicle() instanceof StarshipEntity ship) {
            shipData = new CompoundTag();
            // The saved tag carries no type id, so the type is kept separately to recreate the
            // entity.
            ship.saveWithoutId(shipData);
            shipType = ship.getType();
            // Only player passengers are recorded; the role is pilot if the ship says so, else
            // copilot, else gunner.
            for (Entity e : ship.getPassengers())
                if (e instanceof ServerPlayer sp) {
                    crew.add(sp);
                    roles.add(ship.isPilot(sp) ? StarshipEntity.Role.PILOT
                            : ship.isCopilot(sp) ? StarshipEntity.Role.COPILOT : StarshipEntity.Role.GUNNER);
                }
            ShipInteriors.notifyCrew(ship, "§bThe stars stretch into lines... §fHyperspace jump to "
                    + target.location().getPath().toUpperCase(java.util.Locale.ROOT));
            // carry the crew over, then dismount everyone and remove the old ship
            if (player.level() instanceof ServerLevel from) ShipInteriors.carryCrew(ship, from, targetLevel);
            // The flag stays raised only while the crew dismounts and the ship is discarded, and
            // the finally block lowers it even on an exception.
            ShipInteriors.transferring = true;
            try {
                for (ServerPlayer sp : crew) sp.stopRiding();
                ship.discard();
            } finally {
                ShipInteriors.transferring = false;
            }
        }

        // The empty relative set makes all coordinates absolute; x and z are centred on the block,
        // and yaw and pitch are kept.
        player.teleportTo(targetLevel, spawn.getX() + 0.5D, spawn.getY() + 1, spawn.getZ() + 0.5D,
                java.util.Collections.emptySet(), player.getYRot(), player.getXRot());

        // Non-null only when a ship was ridden, so shipData is also set here.
        if (shipType != null) {
            Entity arrived = shipType.create(targetLevel);
            if (arrived instanceof StarshipEntity newShip) {
                shipData.remove("UUID"); // drop identity, position and riders from the saved copy
                shipData.remove("Pos");
                shipData.remove("Passengers");
                newShip.load(shipData);
                // The new ship appears at the player's arrival, three blocks higher unless the
                // target is space, facing the player's yaw with zero pitch.
                newShip.moveTo(player.getX(), player.getY() + (target.equals(ModDimensions.SPACE) ? 0 : 3),
                        player.getZ(), player.getYRot(), 0);
                targetLevel.addFreshEntity(newShip);
                // reseat each crew member in their old role, or as a plain rider if that fails
                for (int i = 0; i < crew.size(); i++) {
                    ServerPlayer sp = crew.get(i);
                    // The traveller is already in the target level, so only the other crew members
                    // are moved to his position before boarding.
                    if (sp != player) sp.teleportTo(targetLevel, player.getX(), player.getY(), player.getZ(),
                            java.util.Collections.emptySet(), sp.getYRot(), sp.getXRot());
                    // A failed board falls back to a forced ride, so each crew member stays
                    // aboard, if only as a passenger without a role.
                    if (!newShip.board(sp, roles.get(i))) sp.startRiding(newShip, true);
                }
                ShipInteriors.track(newShip);
            }
        }

        targetLevel.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1, player.getZ(),
                60, 0.8D, 1.0D, 0.8D, 0.2D);
        targetLevel.playSound(null, player.blockPosition(), SoundEvents.END_PORTAL_SPAWN,
                SoundSource.PLAYERS, 1.2f, 1.25f);
        // Unlike the hyperspace subtitle, the arrival title also turns underscores into spaces,
        // e.g. a path "some_planet" shows as "SOME PLANET".
        player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§f"
                + target.location().getPath().replace('_', ' ').toUpperCase(java.util.Locale.ROOT))));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§7New world • new choices • new consequences")));
    }

    /**
     * The nearest standable feet-spot around the wanted one: no fluid, fire,
     * campfire or magma underfoot, and free room for the body. Rings are walked
     * outward; the first pass wants open sky and headroom off leaves and logs,
     * the second takes any standable spot.
     */
    public static BlockPos safeSpot(ServerLevel level, BlockPos feet) {
        // Worst case is 2 passes over 25 rings and 6 heights each. In a ring, columns run by dx
        // then dz, and heights run upward from -2, so the lowest fitting height in a column wins.
        for (int pass = 0; pass < 2; pass++)
            for (int r = 0; r <= 24; r++)
                for (int dx = -r; dx <= r; dx++)
                    for (int dz = -r; dz <= r; dz++) {
                        // Keeps only the square ring at distance r: r = 0 is the centre alone, and
                        // r = 1 gives the 8 surrounding columns.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                        for (int dy = -2; dy <= 3; dy++) {
                            BlockPos p = feet.offset(dx, dy, dz);
                            net.minecraft.world.level.block.state.BlockState below = level.getBlockState(p.below());
                            boolean hazard = below.is(net.minecraft.world.level.block.Blocks.CAMPFIRE)
                                    || below.is(net.minecraft.world.level.block.Blocks.SOUL_CAMPFIRE)
                                    || below.is(net.minecraft.world.level.block.Blocks.MAGMA_BLOCK)
                                    || !below.getFluidState().isEmpty()
                                    || below.is(net.minecraft.tags.BlockTags.FIRE);
                            // Standable means a solid, non-hazard block underfoot, and no
                            // collision shape at the feet or head. The feet block must also hold
                            // no fluid, fire or plain campfire.
                            if (!hazard && below.isSolid()
                                    && level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                                    && level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()
                                    && level.getBlockState(p).getFluidState().isEmpty()
                                    && !level.getBlockState(p).is(net.minecraft.tags.BlockTags.FIRE)
                                    && !level.getBlockState(p).is(net.minecraft.world.level.block.Blocks.CAMPFIRE)) {
                                // pass 0 wants open sky and headroom; pass 1 settles for any standable spot
                                boolean roomy = level.canSeeSky(p) && !below.is(net.minecraft.tags.BlockTags.LEAVES)
                                        && !below.is(net.minecraft.tags.BlockTags.LOGS)
                                        && level.getBlockState(p.above(2)).isAir()
                                        && level.getBlockState(p.above(3)).isAir()
                                        && level.getBlockState(p.above(4)).isAir();
                                // Pass 1 accepts the first standable spot, so the roomy test only
                                // decides the winner in pass 0.
                                if (roomy || pass == 1) return p;
                            }
                        }
                    }
        // Nothing standable within the 49 by 49 area at those six heights, so the wanted spot is
        // returned unchecked.
        return feet;
    }

    /** The planet after the given one in the travel cycle; Tatooine if it is not in the cycle. */
    public static ResourceKey<Level> nextPlanet(ResourceKey<Level> current) {
        // A route of 30 levels, rebuilt on every call.
        ResourceKey<Level>[] route = new ResourceKey[]{
                ModDimensions.TATOOINE, ModDimensions.HOTH, ModDimensions.ENDOR,
                ModDimensions.MUSTAFAR, ModDimensions.DAGOBAH, ModDimensions.KAMINO,
                ModDimensions.CORUSCANT, ModDimensions.NABOO, ModDimensions.KASHYYYK,
                ModDimensions.JAKKU, ModDimensions.YAVIN4, ModDimensions.BOGANO,
                ModDimensions.KORRIBAN, ModDimensions.EXEGOL, ModDimensions.KEF_BIR,
                ModDimensions.KIJIMI, ModDimensions.PASAANA, ModDimensions.CRAIT,
                ModDimensions.CANTONICA, ModDimensions.AHCH_TO, ModDimensions.STARKILLER,
                ModDimensions.TAKODANA, ModDimensions.VANDOR, ModDimensions.CORELLIA,
                ModDimensions.SCARIF, ModDimensions.EADU, ModDimensions.JEDHA,
                ModDimensions.BESPIN, ModDimensions.UTAPAU, ModDimensions.GEONOSIS};
        // Linear search, and the modulo wraps the last entry back to the first, Tatooine.
        for (int i = 0; i < route.length; i++)
            if (route[i].equals(current)) return route[(i + 1) % route.length];
        return ModDimensions.TATOOINE;
    }
}

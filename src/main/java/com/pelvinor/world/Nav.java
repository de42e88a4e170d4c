/*
 * Keeps each player's navigation records in the nav compound of ForceData: a "Ship" tag for the
 * last recorded starship, a "Points" list of discovered places, and a "Death" tag for where they
 * died. Ship recall runs in two stages: callShip either delivers a loaded ship at once or
 * force-loads its chunk and queues a Recall, which the server tick polls until the ship turns up,
 * the countdown runs out or the player leaves. Fast travel teleports within the current dimension
 * to a saved point once blocked() and a cooldown allow it. Event handlers add landing-site points,
 * record and clear the death spot, and save changes through ForceData.save before pushing them
 * with sync.
 */
package com.pelvinor.world;

import com.pelvinor.economy.Credits;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.quest.CampaignDirector;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.ship.ShipInteriors;
import com.pelvinor.world.structure.Build;
import com.pelvinor.world.structure.CoruscantHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The navigation memory: places worth coming back to, your ship's last known position, and where
 * you fell. Everything here lives in {@link ForceData} (persisted) and is synced to the client.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class Nav {
    /**
     * Cap on the "Points" list; addPoint drops entries from the front, oldest first, once the list
     * grows past it.
     */
    public static final int MAX_POINTS = 64;
    /**
     * Compared on X and Z separately with a strict "<" and Y ignored, so the zone is a square:
     * with a point at (100, 200), a new one at (147, 150) is refused but one at (148, 200) is
     * added.
     */
    private static final int SAME_PLACE = 48; // a new point this close (same world) is the same point

    private Nav() {}

    /**
     * Sends only when the player has a connection whose client registered the ForceDataPayload
     * channel; otherwise the change stays server-side until a later sync.
     */
    private static void sync(ServerPlayer p) {
        if (p.connection != null && p.connection.hasChannel(StarWarsNetwork.ForceDataPayload.TYPE)) Credits.sync(p);
    }

    // ---- Your ship ----

    /** Records where {@code ship} is. */
    public static void rememberShip(ServerPlayer p, StarshipEntity ship) {
        // Overwrites any previous "Ship" tag, so only one ship is tracked per player; the type's
        // display name stored here is what later chat messages use.
        ForceData d = ForceData.get(p);
        CompoundTag t = new CompoundTag();
        t.putUUID("Id", ship.getUUID());
        t.putString("Dim", ship.level().dimension().location().toString());
        t.putInt("X", ship.getBlockX());
        t.putInt("Y", ship.getBlockY());
        t.putInt("Z", ship.getBlockZ());
        t.putString("Name", ship.getType().getDescription().getString());
        d.getNav().put("Ship", t);
        d.save(p);
        sync(p);
    }

    /** Forget the ship, if it is the one being tracked. */
    public static void forgetShip(ServerPlayer p, StarshipEntity ship) {
        // A missing "Ship" tag comes back as an empty compound with no "Id", so this returns
        // early; a different ship's UUID also leaves the record untouched.
        ForceData d = ForceData.get(p);
        CompoundTag t = d.getNav().getCompound("Ship");
        if (!t.hasUUID("Id") || !t.getUUID("Id").equals(ship.getUUID())) return;
        d.getNav().remove("Ship");
        d.save(p);
        sync(p);
    }

    /** The tracked ship went away for good — forget it and say so. */
    public static void shipLost(StarshipEntity ship) {
        // Acts only while the captain is online; otherwise the stored record is left as it is.
        if (ship.captain() == null || ship.getServer() == null) return;
        ServerPlayer p = ship.getServer().getPlayerList().getPlayer(ship.captain());
        if (p == null) return;
        ForceData d = ForceData.get(p);
        CompoundTag t = d.getNav().getCompound("Ship");
        if (!t.hasUUID("Id") || !t.getUUID("Id").equals(ship.getUUID())) return;
        d.getNav().remove("Ship");
        d.save(p);
        sync(p);
        p.displayClientMessage(Component.literal(
                "§c✈ Your " + t.getString("Name") + " was destroyed."), false);
    }

    /**
     * ticks is a one-element array so the countdown can be decremented in place while the record
     * itself stays immutable; cx and cz are the chunk coordinates that were force-loaded.
     */
    private record Recall(UUID player, UUID ship, ResourceKey<Level> dim, int cx, int cz, int[] ticks) {}
    /**
     * Pending recalls polled by the server tick; held only in memory, so they do not survive a
     * restart.
     */
    private static final List<Recall> RECALLS = new ArrayList<>();
    /**
     * Game time before which a player's next call is refused.
     */
    private static final Map<UUID, Long> RECALL_READY = new HashMap<>();

    /** "Call your ship": it flies straight to where you are. */
    public static void callShip(ServerPlayer p) {
        ForceData d = ForceData.get(p);
        CompoundTag t = d.getNav().getCompound("Ship");
        if (!t.hasUUID("Id")) {
            p.displayClientMessage(Component.literal(
                    "§7You don't have a ship yet. §fFly one§7 and it's yours to call."), true);
            return;
        }
        if (p.getVehicle() != null) {
            p.displayClientMessage(Component.literal("§7Get out first, then call your ship."), true);
            return;
        }
        if (ShipInteriors.inInterior(p) || p.level().dimension().equals(ModDimensions.DEATH_STAR)) {
            p.displayClientMessage(Component.literal("§7Your ship can't reach you in here."), true);
            return;
        }
        long now = p.serverLevel().getGameTime();
        // The 200-tick cooldown is set before the dimension and entity lookups, so a call that
        // then fails still uses it up: a call at game time 1000 blocks calls until 1200.
        if (RECALL_READY.getOrDefault(p.getUUID(), 0L) > now) {
            p.displayClientMessage(Component.literal("§7Your ship is already on its way."), true);
            return;
        }
        RECALL_READY.put(p.getUUID(), now + 200L);

        ResourceKey<Level> dim = ResourceKey.create(
                Registries.DIMENSION,
                ResourceLocation.parse(t.getString("Dim")));
        // getLevel returns null when the saved dimension is not loaded on this server.
        ServerLevel level = p.server.getLevel(dim);
        if (level == null) {
            p.displayClientMessage(Component.literal("§cYour ship's last known position is lost."), true);
            return;
        }
        // Loaded? Send it now. Otherwise force the chunk for a moment and wait for it to appear there.
        Entity e = level.getEntity(t.getUUID("Id"));
        if (e instanceof StarshipEntity ship) {
            deliver(p, ship);
            return;
        }
        // Shifting by 4 turns block coordinates into chunk coordinates, flooring for negatives: X
        // = -17 gives chunk -2.
        int cx = t.getInt("X") >> 4, cz = t.getInt("Z") >> 4;
        level.setChunkForced(cx, cz, true);
        // The ship gets 200 server ticks (about 10 seconds) to appear in the forced chunk.
        RECALLS.add(new Recall(p.getUUID(), t.getUUID("Id"), dim, cx, cz, new int[] {200}));
        p.displayClientMessage(Component.literal("§b📡 Signalling your " + t.getString("Name") + "..."),
                true);
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        if (RECALLS.isEmpty()) return;
        Iterator<Recall> it = RECALLS.iterator();
        while (it.hasNext()) {
            Recall r = it.next();
            ServerLevel level = e.getServer().getLevel(r.dim);
            ServerPlayer p = e.getServer().getPlayerList().getPlayer(r.player);
            Entity s = level == null ? null : level.getEntity(r.ship);
            // The short-circuit means the countdown is not decremented on the tick the ship is
            // found. Every exit path releases the forced chunk before removing the recall.
            if (s != null || --r.ticks[0] <= 0 || p == null) {
                if (level != null) level.setChunkForced(r.cx, r.cz, false);
                it.remove();
                // An offline player's recall is dropped without any message.
                if (p == null) continue;
                if (s instanceof StarshipEntity ship) {
                    deliver(p, ship);
                } else {
                    p.displayClientMessage(Component.literal(
                            "§cNo answer from your ship. §7It may have been destroyed or towed."), true);
                }
            }
        }
    }

    /**
     * Hands a found ship to the player: refuses if anyone rides it, otherwise relocates it when
     * far and calls comeTo with a spot beside the player.
     */
    private static void deliver(ServerPlayer p, StarshipEntity s) {
        if (!s.getPassengers().isEmpty()) {
            p.displayClientMessage(Component.literal("§cSomeone else is aboard your ship."), true);
            return;
        }
        Vec3 landing = landingSpot(p, s);
        StarshipEntity ship = s;
        // Far means another dimension or more than 160 blocks away; the squared distance is
        // compared against 25600.
        boolean far = s.level() != p.level() || s.distanceToSqr(p) > 160 * 160;
        if (far) {
            // Climb out of sight first so it visibly flies in.
            Vec3 look = Vec3.directionFromRotation(0, p.getYRot());
            // With pitch 0 the look vector is horizontal, so this point sits 50 blocks behind
            // where the player faces and 30 up, then is clamped to 4 below the build limit.
            Vec3 at = landing.add(look.scale(-50)).add(0, 30, 0);
            at = new Vec3(at.x, Math.min(at.y, p.serverLevel().getMaxBuildHeight() - 4), at.z);
            if (s.level() != p.level()) {
                // changeDimension yields the entity in the new level; that entity, not s, must
                // receive comeTo, and anything other than a StarshipEntity counts as a failed
                // jump.
                var moved = s.changeDimension(new DimensionTransition(p.serverLevel(), at,
                        Vec3.ZERO, p.getYRot(), 0.0f, DimensionTransition.DO_NOTHING));
                if (!(moved instanceof StarshipEntity m)) {
                    p.displayClientMessage(Component.literal("§cYour ship couldn't make the jump."), true);
                    return;
                }
                ship = m;
            } else {
                s.teleportTo(at.x, at.y, at.z);
            }
        }
        ship.comeTo(landing);
        p.displayClientMessage(Component.literal(
                "§b✈ Your " + ship.getType().getDescription().getString() + " is on its way."), true);
        p.serverLevel().playSound(null, p.blockPosition(), SoundEvents.NOTE_BLOCK_BIT.value(),
                SoundSource.PLAYERS, 0.8f, 1.6f);
    }

    /** Beside the player, on the ground if it is near the player's height. */
    private static Vec3 landingSpot(ServerPlayer p, StarshipEntity s) {
        // Adding 90 to the yaw gives a horizontal vector at right angles to the player's facing.
        // The offset is half the ship's width plus 4, so a ship 6 blocks wide lands 7 blocks to
        // the side.
        Vec3 side = Vec3.directionFromRotation(0, p.getYRot() + 90);
        double off = s.getBbWidth() / 2.0f + 4.0f;
        Vec3 at = p.position().add(side.scale(off));
        // In space there is no ground to settle on, so the player's own height is kept.
        if (s.inSpace() || p.level().dimension().equals(ModDimensions.SPACE)) {
            return new Vec3(at.x, p.getY(), at.z);
        }
        BlockPos top = p.serverLevel().getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING, BlockPos.containing(at));
        // If the surface column is more than 12 blocks above or below the player, such as a cliff
        // edge or a cave roof, the player's height is used instead.
        if (Math.abs(top.getY() - p.getY()) > 12) top = BlockPos.containing(at.x, p.getY(), at.z);
        return Vec3.atBottomCenterOf(top);
    }

    /** The tracked ship landed — remember the new spot, and tell them. */
    public static void shipArrived(StarshipEntity ship) {
        // rememberShip replaces the stored coordinates with the landing position, so a later
        // recall searches the right chunk.
        if (ship.captain() == null || ship.getServer() == null) return;
        ServerPlayer p = ship.getServer().getPlayerList().getPlayer(ship.captain());
        if (p == null) return;
        rememberShip(p, ship);
        p.displayClientMessage(Component.literal(
                "§a✈ Your " + ship.getType().getDescription().getString() + " has landed."), true);
    }

    // ---- Discovered points ----

    /** Something worth returning to (a city, an outpost, a crash site…). */
    public static boolean discover(ServerPlayer p, String label, BlockPos at) {
        // No points in orbit or on the Death Star.
        String planet = p.level().dimension().location().getPath();
        // Only the path is checked, so any namespace's "space" or "death_star" is excluded. Also
        // returns false when addPoint finds a point already nearby; nothing is saved then.
        if (planet.equals("space") || planet.equals("death_star")) return false;
        ForceData d = ForceData.get(p);
        if (!addPoint(d, p.level().dimension().location().toString(), label, at)) return false;
        d.save(p);
        sync(p);
        return true;
    }

    /**
     * Changes the nav data only; callers must save and sync. Tag type 10 is the NBT compound type,
     * and the list is put back at the end so a freshly created empty list is stored.
     */
    public static boolean addPoint(ForceData d, String dim, String label, BlockPos at) {
        var list = d.getNav().getList("Points", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            if (t.getString("Dim").equals(dim)
                    && Math.abs(t.getInt("X") - at.getX()) < SAME_PLACE
                    && Math.abs(t.getInt("Z") - at.getZ()) < SAME_PLACE) return false;
        }
        CompoundTag t = new CompoundTag();
        t.putString("Dim", dim);
        t.putString("Label", label);
        t.putInt("X", at.getX());
        t.putInt("Y", at.getY());
        t.putInt("Z", at.getZ());
        list.add(t);
        while (list.size() > MAX_POINTS) list.remove(0);
        d.getNav().put("Points", list);
        return true;
    }

    // ---- Fast travel ----

    private static final Map<UUID, Long> TRAVEL_READY = new HashMap<>();

    /** Why fast travel isn't possible right now, or null if it is. */
    public static String blocked(ServerPlayer p) {
        // Checks run in order and the first match's message is returned, so a mounted player sees
        // the vehicle message even in combat.
        if (p.getVehicle() != null) return "Get out of your vehicle first.";
        if (ShipInteriors.inInterior(p)) return "Not from inside a ship.";
        if (CampaignDirector.inProtectedScene(p) || Conquest.active(p)
                || ArenaModes.inArena(p)) return "Not in the middle of a battle or a story scene.";
        // A mob hit within the last 200 ticks (10 seconds) counts as being in a fight.
        if (p.tickCount - p.getLastHurtByMobTimestamp() < 200 && p.getLastHurtByMob() != null)
            return "You're in a fight.";
        // Only hostile mobs within 16 blocks that are currently targeting this player block
        // travel.
        if (!p.serverLevel().getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(16),
                m -> m instanceof Enemy && m.getTarget() == p).isEmpty())
            return "Enemies are closing in.";
        return null;
    }

    /** Travel to a saved point, with an effect at both ends. */
    public static void fastTravel(ServerPlayer p, int index) {
        var list = ForceData.get(p).getNav().getList("Points", 10);
        // An out-of-range index is ignored without any message.
        if (index < 0 || index >= list.size()) return;
        CompoundTag t = list.getCompound(index);
        // Points in other dimensions are listed but cannot be reached from here.
        if (!t.getString("Dim").equals(p.level().dimension().location().toString())) {
            p.displayClientMessage(Component.literal(
                    "§7That's on another world. §fUse the galaxy map§7 to get there first."), true);
            return;
        }
        String why = blocked(p);
        if (why != null) {
            p.displayClientMessage(Component.literal("§c" + why), true);
            return;
        }
        long now = p.serverLevel().getGameTime();
        if (TRAVEL_READY.getOrDefault(p.getUUID(), 0L) > now) {
            p.displayClientMessage(Component.literal("§7Wait a moment before travelling again."), true);
            return;
        }
        // The 100-tick cooldown starts before the ground check, so a "No safe ground" refusal
        // still uses it up.
        TRAVEL_READY.put(p.getUUID(), now + 100L);

        ServerLevel l = p.serverLevel();
        BlockPos to = Build.surface(l, t.getInt("X"), t.getInt("Z"));
        // A surface at or just above the bottom of the world means the column had no ground worth
        // landing on.
        if (to.getY() <= l.getMinBuildHeight() + 1) {
            p.displayClientMessage(Component.literal("§cNo safe ground there."), true);
            return;
        }
        l.sendParticles(ParticleTypes.PORTAL, p.getX(), p.getY() + 1, p.getZ(),
                40, 0.4, 0.8, 0.4, 0.3);
        l.playSound(null, p.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.7f, 1.4f);
        // Nearby tamed pets that aren't sitting, riding or leashed come along.
        var companions = l.getEntitiesOfClass(TamableAnimal.class, p.getBoundingBox().inflate(24),
                pet -> pet.isOwnedBy(p) && !pet.isOrderedToSit() && !pet.isPassenger()
                        && !pet.isLeashed());
        p.teleportTo(l, to.getX() + 0.5, to.getY(), to.getZ() + 0.5, p.getYRot(), p.getXRot());
        for (int i = 0; i < companions.size(); i++) {
            // Pets are placed on a circle of radius 2 at steps of 2.1 radians: pet 0 at +2 X, pet
            // 1 about 1.01 blocks toward -X and 1.73 toward +Z.
            double a = i * 2.1;
            companions.get(i).teleportTo(to.getX() + 0.5 + Math.cos(a) * 2.0, to.getY(),
                    to.getZ() + 0.5 + Math.sin(a) * 2.0);
        }
        // The player has already moved, so this second sound plays at the destination.
        l.playSound(null, p.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.7f, 1.4f);
        p.displayClientMessage(Component.literal("§b⇄ " + t.getString("Label")), true);
    }

    // ---- Automatic discoveries ----

    /** Arriving somewhere new names the landing site. */
    @SubscribeEvent
    public static void arrived(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Orbit and the Death Star are not destinations.
        String planet = e.getTo().location().getPath();
        if (planet.equals("space") || planet.equals("death_star")
                || ShipInteriors.inInterior(p)) return;
        // Deferred to a later server task.
        p.server.execute(() -> {
            Nav.discover(p, "Landing site", p.blockPosition());
            // Coruscant also names the Jedi Temple and the Undercity.
            if (planet.equals("coruscant")) {
                // Either location may be null; a repeated arrival adds nothing because addPoint
                // refuses points within SAME_PLACE of an existing one.
                BlockPos temple = CoruscantHub.temple(p.serverLevel());
                BlockPos under = CoruscantHub.undercity(p.serverLevel());
                if (temple != null) Nav.discover(p, "Jedi Temple", temple);
                if (under != null) Nav.discover(p, "Undercity", under);
            }
        });
    }

    /** Remember where you fell. */
    @SubscribeEvent
    public static void died(LivingDeathEvent e) {
        // Overwrites any earlier death spot. No sync happens here; the client receives it when
        // respawned calls sync.
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        ForceData d = ForceData.get(p);
        CompoundTag t = new CompoundTag();
        t.putString("Dim", p.level().dimension().location().toString());
        t.putInt("X", p.getBlockX());
        t.putInt("Y", p.getBlockY());
        t.putInt("Z", p.getBlockZ());
        d.getNav().put("Death", t);
        d.save(p);
    }

    /** Back where you fell: the marker goes. */
    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post e) {
        // Checked once every 20 ticks, only while the player is alive.
        if (!(e.getEntity() instanceof ServerPlayer p) || p.tickCount % 20 != 0 || !p.isAlive()) return;
        CompoundTag t = ForceData.get(p).getNav().getCompound("Death");
        if (t.isEmpty()) return;
        if (!t.getString("Dim").equals(p.level().dimension().location().toString())) return;
        // Within 5 blocks (25 squared) of the block centre clears the marker.
        if (p.distanceToSqr(t.getInt("X") + 0.5, t.getInt("Y"), t.getInt("Z") + 0.5) < 25) {
            ForceData d = ForceData.get(p);
            d.getNav().remove("Death");
            d.save(p);
            sync(p);
        }
    }

    @SubscribeEvent
    public static void respawned(PlayerEvent.PlayerRespawnEvent e) {
        // Syncs on every respawn except the return from the End.
        if (e.getEntity() instanceof ServerPlayer p && !e.isEndConquered()) sync(p);
    }
}

package com.pelvinor.ship;

import com.pelvinor.api.Galaxy;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.world.dimension.PlanetTeleporter;
import com.pelvinor.world.structure.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Custom built interiors. Every compatible starship owns a slot: a 64-block-spaced strip
 * along +X at far-off coordinates, at a fixed height near the top of the build limit of
 * whichever dimension the ship is in. Layouts are stamped once per dimension, and a saved
 * roster entry remembers the ship's last outside position so a crew-less ship stays
 * "docked" wherever it was flown to.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class ShipInteriors extends SavedData {

    public static final int SPACING = 64;
    private static final int BASE_X = 27_000_000;
    private static final int BASE_Z = 27_000_000;
    private static final String NAME = "pelvinor_ship_interiors";
    public static boolean transferring;

    private static final class Entry {
        ShipLayouts layout;
        ResourceKey<Level> dim = Level.OVERWORLD;
        Vec3 pos = Vec3.ZERO;
        boolean destroyed;
        final Set<String> builtIn = new HashSet<>();
        CompoundTag data = new CompoundTag();   // arbitrary per-ship module state
    }

    private final Map<Integer, Entry> entries = new HashMap<>();
    private int nextSlot = 1;

    public static ShipInteriors get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ShipInteriors::new, ShipInteriors::load, null), NAME);
    }

    private static ShipInteriors load(CompoundTag tag, HolderLookup.Provider reg) {
        ShipInteriors d = new ShipInteriors();
        // Slot numbers start at 1; 0 or less means a ship has no interior, so a missing or zero
        // counter is raised to 1.
        d.nextSlot = Math.max(1, tag.getInt("NextSlot"));
        for (Tag t : tag.getList("Ships", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            Entry e = new Entry();
            // Entries whose layout name no longer matches a ShipLayouts constant are dropped on
            // load rather than failing the whole file.
            try { e.layout = ShipLayouts.valueOf(c.getString("Layout")); } catch (IllegalArgumentException ex) { continue; }
            e.dim = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(c.getString("Dim")));
            e.pos = new Vec3(c.getDouble("X"), c.getDouble("Y"), c.getDouble("Z"));
            e.destroyed = c.getBoolean("Destroyed");
            for (Tag b : c.getList("BuiltIn", Tag.TAG_STRING)) e.builtIn.add(b.getAsString());
            e.data = c.getCompound("Data");
            d.entries.put(c.getInt("Slot"), e);
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider reg) {
        tag.putInt("NextSlot", nextSlot);
        var list = new ListTag();
        entries.forEach((slot, e) -> {
            CompoundTag c = new CompoundTag();
            c.putInt("Slot", slot);
            c.putString("Layout", e.layout.name());
            c.putString("Dim", e.dim.location().toString());
            c.putDouble("X", e.pos.x); c.putDouble("Y", e.pos.y); c.putDouble("Z", e.pos.z);
            c.putBoolean("Destroyed", e.destroyed);
            var built = new ListTag();
            e.builtIn.forEach(d -> built.add(StringTag.valueOf(d)));
            c.put("BuiltIn", built);
            c.put("Data", e.data);
            list.add(c);
        });
        tag.put("Ships", list);
        return tag;
    }

    /** World origin of a slot's build, near the top of the level's build height. */
    public static BlockPos origin(int slot, Level level) {
        // Slot 1 sits at X = 27,000,064, slot 2 at 27,000,128, and so on; every slot shares BASE_Z
        // and a height 24 below the level's max build height, so its Y differs per dimension.
        return new BlockPos(BASE_X + slot * SPACING, level.getMaxBuildHeight() - 24, BASE_Z);
    }

    /** The slot whose cube contains the given interior X coordinate. */
    public static int slotAt(double x) { return Math.floorDiv((int) Math.floor(x) - BASE_X + SPACING / 2, SPACING); }

    public static boolean inInterior(Entity p) {
        // A loose band test, any X above BASE_X - 64 within 64 blocks of BASE_Z; the slot itself
        // comes from slotAt.
        return p.getX() > BASE_X - SPACING && Math.abs(p.getZ() - BASE_Z) < SPACING;
    }

    /** A ship's persistent module data (empty compound if none). Mutate, then {@link #setDirty}. */
    public static CompoundTag data(MinecraftServer server, int slot) {
        Entry e = get(server).entries.get(slot);
        return e == null ? new CompoundTag() : e.data;
    }

    /** Build a slot's layout in this dimension the first time it is needed; returns the slot's origin. */
    private static BlockPos prepare(ServerLevel level, int slot, Entry e) {
        BlockPos o = origin(slot, level);
        // builtIn holds dimension ids; add() returns false when that dimension is already stamped,
        // so each layout is built at most once per dimension.
        if (e.builtIn.add(level.dimension().location().toString())) {
            // Load the chunks around the origin before building.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    level.getChunk((o.getX() >> 4) + dx, (o.getZ() >> 4) + dz);
                }
            }
            e.layout.build(new Build(level, o));
            get(level.getServer()).setDirty();
            Galaxy.fireInteriorBuilt(level, slot);
        }
        return o;
    }

    /** Make sure a ship has an interior slot at all (and records its dimension). */
    public static int ensureSlot(StarshipEntity ship) {
        // A ship already holding a slot keeps it; a client-side ship (no server) also returns its
        // current value, which may be 0.
        if (ship.interiorSlot() > 0 || ship.getServer() == null) {
            return ship.interiorSlot();
        }
        ShipInteriors d = get(ship.getServer());
        // Slots are never reused, even after a ship is destroyed, so the counter only grows.
        int slot = d.nextSlot++;
        var e = new Entry();
        e.layout = ship.layout();
        d.entries.put(slot, e);
        d.setDirty();
        ship.setInteriorSlot(slot);
        track(ship);
        return slot;
    }

    /** Remember where this ship is, so it "docks" there when crewless. */
    public static void track(StarshipEntity ship) {
        if (ship.getServer() == null || ship.interiorSlot() <= 0) {
            return;
        }
        Entry e = get(ship.getServer()).entries.get(ship.interiorSlot());
        if (e == null) {
            return;
        }
        e.dim = ship.level().dimension();
        e.pos = ship.position();
        get(ship.getServer()).setDirty();
    }

    private static StarshipEntity findShip(MinecraftServer server, int slot) {
        Entry e = get(server).entries.get(slot);
        if (e == null || e.destroyed) {
            return null;
        }
        ServerLevel level = server.getLevel(e.dim);
        if (level == null) {
            return null;
        }
        // Only a live ship with the matching slot within 64 blocks of the last tracked position
        // counts; a ship that drifted further without tracking is not found.
        var found = level.getEntitiesOfClass(StarshipEntity.class,
                new AABB(BlockPos.containing(e.pos)).inflate(64),
                s -> s.interiorSlot() == slot && s.isAlive());
        return found.isEmpty() ? null : found.get(0);
    }

    // --- transitions ---------------------------------------------------------

    /** Build (once) and walk into a ship's interior. Creates the slot on first boarding. */
    public static void enter(ServerPlayer player, StarshipEntity ship) {
        if (ship.layout() == null) {
            return; // ships without a layout have no walkable interior
        }
        int slot = ensureSlot(ship);
        Entry e = get(player.server).entries.get(slot);
        if (e == null) {
            return;
        }
        ServerLevel level = (ServerLevel) ship.level();
        BlockPos o = prepare(level, slot, e);
        Vec3 at = Vec3.atBottomCenterOf(o).add(e.layout.entry);
        player.teleportTo(level, at.x, at.y, at.z, java.util.Set.of(), e.layout.entryYaw, 0);
        level.playSound(null, BlockPos.containing(at), SoundEvents.IRON_DOOR_CLOSE, SoundSource.PLAYERS, 1F, 0.7F);
        player.displayClientMessage(Component.literal("§bAboard. §7Use a §fseat §7to fly or man a turret • the §fhatch §7takes you outside"), true);
    }

    /** If crew is riding along, build the interior in the destination dimension (once) and move them over. */
    public static void carryCrew(StarshipEntity ship, ServerLevel from, ServerLevel to) {
        if (ship.interiorSlot() <= 0 || ship.getServer() == null) {
            return;
        }
        Entry e = get(ship.getServer()).entries.get(ship.interiorSlot());
        if (e == null) {
            return;
        }
        BlockPos fromOrigin = origin(ship.interiorSlot(), from);
        // Offsets are kept relative to the slot origin, so each crew member lands at the same spot
        // inside the interior in the destination dimension, whose origin height may differ.
        for (ServerPlayer p : crewInside(from, ship.interiorSlot())) {
            // prepare is inside the loop so the destination interior is only built when at least
            // one crew member is aboard.
            BlockPos toOrigin = prepare(to, ship.interiorSlot(), e);
            p.teleportTo(to, p.getX() - fromOrigin.getX() + toOrigin.getX(), p.getY() - fromOrigin.getY() + toOrigin.getY(),
                    p.getZ() - fromOrigin.getZ() + toOrigin.getZ(), java.util.Set.of(), p.getYRot(), p.getXRot());
        }
    }

    /** Claim a seat on the ship this interior belongs to. */
    public static void useSeat(ServerPlayer player, StarshipEntity.Role role) {
        if (!inInterior(player)) {
            player.displayClientMessage(Component.literal("§7This station is not connected to a ship."), true);
            return;
        }
        int slot = slotAt(player.getX());
        StarshipEntity ship = findShip(player.server, slot);
        if (ship == null) {
            // The ship is not in the loaded area — keep its last chunks loaded and ask again in a moment.
            keepLoaded(player.server, slot);
            player.displayClientMessage(Component.literal("§eShip systems are powering up... try again in a moment."), true);
            return;
        }
        if (role == StarshipEntity.Role.PILOT && !ship.canPilot(player)) {
            player.displayClientMessage(Component.literal("§cThe flight controls are encrypted to another pilot."), true);
            return;
        }
        if (ship.freeSeats(role) <= 0) {
            player.displayClientMessage(Component.literal(
                    role == StarshipEntity.Role.PILOT ? "§cSomeone is already flying."
                            : role == StarshipEntity.Role.COPILOT ? "§cThe co-pilot seat is taken."
                            : "§cEvery gun station is manned."), true);
            return;
        }
        // The player is moved next to the ship first because board() works with the outside entity
        // in its own level.
        player.teleportTo((ServerLevel) ship.level(), ship.getX(), ship.getY() + 1, ship.getZ(),
                java.util.Set.of(), player.getYRot(), player.getXRot());
        if (!ship.board(player, role)) {
            // Boarding failed — put the player back inside.
            enter(player, ship);
        }
    }

    /** Open the hatch: step out next to the ship (in space: right beside it; elsewhere: a safe spot nearby). */
    public static void exit(ServerPlayer player) {
        if (!inInterior(player)) {
            return;
        }
        int slot = slotAt(player.getX());
        Entry e = get(player.server).entries.get(slot);
        StarshipEntity ship = findShip(player.server, slot);
        if (e == null) {
            player.displayClientMessage(Component.literal("§cThe hatch is sealed."), true);
            return;
        }
        // The hatch only opens when the ship is landed, slow, or in space.
        if (ship != null && !ship.inSpace() && !ship.onGround() && Math.abs(ship.getSpeed()) > 0.3f) {
            player.displayClientMessage(Component.literal("§cWe're flying! Land (or slow to a hover) before opening the hatch."), true);
            return;
        }
        ServerLevel level = player.server.getLevel(ship != null ? ship.level().dimension() : e.dim);
        if (level == null) {
            return;
        }
        Vec3 c = ship != null ? ship.position() : e.pos;
        float yaw = ship != null ? ship.getYRot() : 0;
        // Step out beyond the hull, to the side of the flight direction.
        double side = ship != null ? ship.getBbWidth() / 2f + 1.2 : 3.0;
        // Rotating the ship's yaw by 90 degrees gives a point beside the hull, half the width plus
        // 1.2 blocks out, or 3 blocks when the ship is unknown.
        Vec3 out = c.add(Vec3.directionFromRotation(0, yaw + 90).scale(side));
        // In space the exact spot is used, since there is no ground to search for; elsewhere
        // safeSpot picks a standable position.
        BlockPos spot = level.dimension().equals(ModDimensions.SPACE)
                ? BlockPos.containing(out)
                : PlanetTeleporter.safeSpot(level, BlockPos.containing(out));
        player.teleportTo(level, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, java.util.Set.of(), yaw, 0);
        level.playSound(null, spot, SoundEvents.IRON_DOOR_OPEN, SoundSource.PLAYERS, 1F, 0.7F);
    }

    /** On the next server tick, bring the player back aboard if they are still alive, online and not riding. */
    public static void queueReturn(ServerPlayer player, StarshipEntity ship) {
        int slot = ship.interiorSlot();
        // The return is deferred to the next tick's end; the slot is captured now so the ship is
        // looked up again at run time.
        PENDING.add(() -> {
            if (!player.isAlive() || player.isPassenger() || player.hasDisconnected()) {
                return;
            }
            StarshipEntity s = findShip(player.server, slot);
            if (s != null) {
                enter(player, s);
            }
        });
    }

    public static boolean hasCrewInside(StarshipEntity ship) {
        if (ship.getServer() == null || ship.interiorSlot() <= 0) {
            return false;
        }
        for (ServerPlayer p : ship.getServer().getPlayerList().getPlayers()) {
            if (inInterior(p) && slotAt(p.getX()) == ship.interiorSlot()) {
                return true;
            }
        }
        return false;
    }

    private static List<ServerPlayer> crewInside(ServerLevel level, int slot) {
        if (slot <= 0) {
            return List.of();
        }
        return level.getPlayers(p -> inInterior(p) && slotAt(p.getX()) == slot);
    }

    // --- battle feedback -----------------------------------------------------

    /** Something has been hitting the ship: shake the interior crew. */
    public static void onShipHurt(StarshipEntity ship, float amount) {
        if (ship.getServer() == null) {
            return;
        }
        for (ServerPlayer p : crewInside((ServerLevel) ship.level(), ship.interiorSlot())) {
            ServerLevel l = p.serverLevel();
            l.playSound(null, p.blockPosition(), amount > 8 ? SoundEvents.GENERIC_EXPLODE.value() : SoundEvents.ANVIL_LAND,
                    SoundSource.BLOCKS, 0.5F, 0.6F);
            l.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.getX(), p.getY() + 2.2, p.getZ(),
                    12, 1.5, 0.2, 1.5, 0.2);
            p.hurtMarked = true;
            p.push((l.random.nextDouble() - 0.5) * 0.3, 0.05, (l.random.nextDouble() - 0.5) * 0.3);
            p.displayClientMessage(Component.literal("§c⚠ Hull hit! §7(" + Math.round(ship.getHealth() / ship.getMaxHealth() * 100) + "% hull)"), true);
        }
    }

    public static void notifyCrew(StarshipEntity ship, String message) {
        if (ship.getServer() == null) {
            return;
        }
        for (ServerPlayer p : crewInside((ServerLevel) ship.level(), ship.interiorSlot())) {
            p.displayClientMessage(Component.literal(message), true);
        }
    }

    public static void onShipDestroyed(StarshipEntity ship) {
        if (ship.getServer() == null || ship.interiorSlot() <= 0) {
            return;
        }
        Entry e = get(ship.getServer()).entries.get(ship.interiorSlot());
        if (e != null) {
            // The entry is kept but marked destroyed, so findShip and keepLoaded ignore it and the
            // slot number is not handed out again.
            e.destroyed = true; // the slot is retired
            get(ship.getServer()).setDirty();
        }
        // Eject the survivors next to the wreck, wherever it is.
        ServerLevel level = (ServerLevel) ship.level();
        for (ServerPlayer p : crewInside(level, ship.interiorSlot())) {
            BlockPos spot = level.dimension().equals(ModDimensions.SPACE) ? ship.blockPosition()
                    : PlanetTeleporter.safeSpot(level, ship.blockPosition());
            p.teleportTo(level, spot.getX() + .5, spot.getY(), spot.getZ() + .5, java.util.Set.of(), p.getYRot(), 0);
            p.sendSystemMessage(Component.literal("§c§lThe ship is breaking apart! §7You scramble out of the wreck."));
        }
    }

    // --- helpers -------------------------------------------------------------

    private static final List<Runnable> PENDING = new ArrayList<>();

    /** Keep the chunks around a ship's last known position loaded. */
    private static void keepLoaded(MinecraftServer server, int slot) {
        Entry e = get(server).entries.get(slot);
        if (e == null || e.destroyed) {
            return;
        }
        ServerLevel level = server.getLevel(e.dim);
        if (level == null) {
            return;
        }
        BlockPos pos = BlockPos.containing(e.pos);
        level.getChunkSource().addRegionTicket(TicketType.PORTAL, new ChunkPos(pos), 3, pos);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!PENDING.isEmpty()) {
            // Jobs are copied and the list cleared before running, so a job that queues another
            // one runs on a later tick instead of during this iteration.
            List<Runnable> jobs = new ArrayList<>(PENDING);
            PENDING.clear();
            jobs.forEach(Runnable::run);
        }
        MinecraftServer server = event.getServer();
        // Ticket refresh runs every 40 ticks, about every two seconds at the normal tick rate.
        if (server.getTickCount() % 40 != 0) {
            return;
        }
        // Keep the ships of occupied interiors loaded.
        Set<Integer> occupied = new HashSet<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (inInterior(p)) {
                occupied.add(slotAt(p.getX()));
            }
        }
        for (int slot : occupied) {
            keepLoaded(server, slot);
        }
    }
}

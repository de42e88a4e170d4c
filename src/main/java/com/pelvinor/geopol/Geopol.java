package com.pelvinor.geopol;

import com.mojang.authlib.GameProfile;
import com.pelvinor.PelviNorConfig;
import com.pelvinor.api.Galaxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SolidBucketItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Faction territory: land protection, governance, payday, scoreboard teams and fast travel. */
@EventBusSubscriber(modid = "pelvinor")
public final class Geopol {

    private Geopol() {}

    /** Scoreboard team name prefix for a faction. */
    static final String TEAM = "swf_";

    /** Players whose building is never blocked by claims. */
    public static final Set<UUID> BYPASS = new HashSet<>();
    /** Last place announced for each player, for the actionbar territory readout. */
    private static final Map<UUID, String> WHERE = new HashMap<>();
    /** When we last told a player "this is not your land", so the warning repeats at most every 30 ticks. */
    private static final Map<UUID, Long> NAGGED = new HashMap<>();
    /** A player channelled home: start position, ticks left. Moving, getting hurt or dying spoils it. */
    private static final Map<UUID, double[]> HOME = new HashMap<>();
    /** Game time of each player's last trip home, for the cooldown. */
    private static final Map<UUID, Long> HOME_USED = new HashMap<>();

    // ======================================================================
    // Shared lookups
    // ======================================================================

    public static boolean enabled() {
        return PelviNorConfig.flag(() -> PelviNorConfig.INSTANCE.geopol);
    }

    /** Whether pos lies in land held by a system faction. */
    public static boolean safeZone(Level l, BlockPos pos) {
        if (enabled() && l.getServer() != null) {
            GeopolData d = GeopolData.get(l.getServer());
            return d.isSystem(d.ownerAt(l, pos));
        }
        return false;
    }

    /** Overworld game time: the clock all faction timers read. */
    public static long now(MinecraftServer s) {
        return s.overworld().getGameTime();
    }

    public static String minutes(long ticks) {
        // Ticks become whole seconds, floored at 0. From 120 s up they show as minutes rounded up:
        // 7300 ticks is 365 s, shown as "7 min". Below that they stay seconds, e.g. 1190 ticks
        // shows "59 s".
        long sec = Math.max(0, ticks / 20);
        return sec >= 120 ? (sec + 59) / 60 + " min" : sec + " s";
    }

    /** Display name for a dimension id. */
    public static String worldName(String dim) {
        return dim.endsWith(":overworld") ? "the Homeworld" : Galaxy.worldName(dim);
    }

    public static ServerLevel level(MinecraftServer s, String dim) {
        ResourceLocation id = ResourceLocation.tryParse(dim);
        // An id that doesn't parse gives null, and so does a dimension the server has not loaded.
        return id == null ? null : s.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }

    /** Every world a faction may govern: the overworld first, then the galaxy's worlds. */
    public static List<String> governable(MinecraftServer s) {
        List<String> out = new ArrayList<>();
        out.add(Level.OVERWORLD.location().toString());
        // Galaxy world names get the "pelvinor:" namespace so they match dimension ids as
        // strings.
        for (String p : Galaxy.worlds(s)) out.add("pelvinor:" + p);
        return out;
    }

    public static List<ServerPlayer> online(MinecraftServer s, Faction f) {
        List<ServerPlayer> out = new ArrayList<>();
        for (UUID u : f.members.keySet()) {
            ServerPlayer p = s.getPlayerList().getPlayer(u);
            if (p != null) out.add(p);
        }
        return out;
    }

    public static void broadcast(MinecraftServer s, String msg) {
        s.getPlayerList().broadcastSystemMessage(Component.literal(msg), false);
    }

    public static void tell(MinecraftServer s, Faction f, String msg) {
        for (ServerPlayer p : online(s, f)) p.sendSystemMessage(Component.literal(msg));
    }

    public static String name(MinecraftServer s, UUID u) {
        ServerPlayer p = s.getPlayerList().getPlayer(u);
        if (p != null) return p.getGameProfile().getName();
        GameProfileCache cache = s.getProfileCache();
        // Falls back to a short UUID prefix when there is no cache or no cached name, so this
        // never returns null.
        return cache == null ? u.toString().substring(0, 8)
                : cache.get(u).map(GameProfile::getName).orElse(u.toString().substring(0, 8));
    }

    public static UUID uuidOf(MinecraftServer s, String name) {
        ServerPlayer p = s.getPlayerList().getPlayerByName(name);
        if (p != null) return p.getUUID();
        GameProfileCache cache = s.getProfileCache();
        // Returns null when the player is offline and not in the profile cache, so callers must
        // handle null.
        return cache == null ? null : cache.get(name).map(GameProfile::getId).orElse(null);
    }

    // ======================================================================
    // Teams — colours, prefixes and members on the scoreboard
    // ======================================================================

    /** Make the vanilla team match the faction exactly: displayName, colour, prefix, members.
     *  The Safe Zone gets no team. */
    public static void syncTeam(MinecraftServer s, Faction f) {
        // The faction with id "safezone" never gets a scoreboard team, and this returns before any
        // team is created.
        if (GeopolData.SAFEZONE.equals(f.id)) return;
        ServerScoreboard sb = s.getScoreboard();
        PlayerTeam t = sb.getPlayerTeam(TEAM + f.id);
        if (t == null) t = sb.addPlayerTeam(TEAM + f.id);

        t.setDisplayName(Component.literal(f.name));
        t.setColor(f.color);
        t.setPlayerPrefix(Component.literal("[" + f.tag + "] ").withStyle(f.color));
        t.setAllowFriendlyFire(PelviNorConfig.flag(() -> PelviNorConfig.INSTANCE.factionFriendlyFire));
        t.setSeeFriendlyInvisibles(true);

        // Members are matched by name. Names come from the player list or the profile cache, with
        // the first 8 UUID characters used when neither has one.
        Set<String> names = new HashSet<>();
        for (UUID u : f.members.keySet()) names.add(name(s, u));
        // Drop players no longer in the faction, then add missing members.
        for (String n : new ArrayList<>(t.getPlayers())) {
            if (!names.contains(n)) sb.removePlayerFromTeam(n, t);
        }
        for (String n : names) {
            if (!t.getPlayers().contains(n)) sb.addPlayerToTeam(n, t);
        }
    }

    public static void removeTeam(MinecraftServer s, String id) {
        PlayerTeam t = s.getScoreboard().getPlayerTeam(TEAM + id);
        if (t != null) s.getScoreboard().removePlayerTeam(t);
    }

    /** Remove a player from whatever faction team they are on. */
    public static void leaveTeam(MinecraftServer s, String playerName) {
        PlayerTeam t = s.getScoreboard().getPlayersTeam(playerName);
        // Only teams with the faction prefix are left, so teams made by other code are kept.
        if (t != null && t.getName().startsWith(TEAM)) {
            s.getScoreboard().removePlayerFromTeam(playerName, t);
        }
    }

    // ======================================================================
    // Governance
    // ======================================================================

    /** Recompute one world's governor, and announce a hand-over. */
    public static void refreshGovernor(MinecraftServer s, String dim) {
        if (!governable(s).contains(dim)) return; // only known worlds can be governed
        GeopolData d = GeopolData.get(s);
        String governor = d.computeGovernor(dim);
        String previous = d.governors.get(dim);
        // Nothing is saved or announced when the governor is unchanged, so calling this every
        // payday only broadcasts real hand-overs.
        if (Objects.equals(governor, previous)) return;

        // A null result removes the world's entry rather than storing null, so governors holds
        // only governed worlds.
        if (governor == null) d.governors.remove(dim); else d.governors.put(dim, governor);
        d.setDirty();

        Faction f = d.get(governor), old = d.get(previous);
        if (f != null) {
            broadcast(s, "\u00a76\u2726 " + worldName(dim) + " is now governed by "
                    + f.badge() + " \u00a76" + f.name + (old != null ? ", taking it from " + old.name : "") + ".");
        } else if (old != null) {
            broadcast(s, "\u00a77\u2726 " + old.name + " no longer governs " + worldName(dim) + ".");
        }
    }

    // ======================================================================
    // Payday
    // ======================================================================

    static void payday(MinecraftServer s) {
        GeopolData d = GeopolData.get(s);
        d.lastPayday = now(s);
        d.setDirty();

        // Governors first, then each faction's payday.
        for (String dim : governable(s)) refreshGovernor(s, dim);

        // Then the purses, and any land that didn't survive them.
        Set<String> shrunk = new HashSet<>();
        // Iterates over a copy, because d.payday may change factions. Claim counts are recorded
        // before payday so that worlds that lost land can be found afterwards.
        for (Faction f : new ArrayList<>(d.factions.values())) {
            if (d.isSystem(f)) continue;
            Map<String, Integer> before = new HashMap<>();
            f.claims.forEach((dim, set) -> before.put(dim, set.size()));

            long[] r = d.payday(f);

            before.forEach((dim, n) -> {
                if (f.claimCount(dim) < n) shrunk.add(dim);
            });

            tell(s, f, "\u00a76\u2726 Payday for " + f.name + ": \u00a7a+" + r[0] + " \u00a2 \u00a77from "
                    + d.governed(f).size() + " governed world(s), \u00a7c-" + r[1]
                    + " \u00a2 \u00a77upkeep. Treasury: \u00a76" + f.treasury + " \u00a2");
            if (r[2] > 0) {
                tell(s, f, "\u00a7c\u26a0 The treasury couldn't cover upkeep: " + r[2]
                        + " chunk(s) of your newest land were abandoned. /f deposit");
            }
        }
        // Governors are worked out again only for worlds where some faction lost claims to unpaid
        // upkeep, since that can change who governs them.
        shrunk.forEach(dim -> refreshGovernor(s, dim));
    }

    // ======================================================================
    // Making money
    // ======================================================================

    /** Takes the player's faction tax out of an income into the treasury; a cartel banks
     *  a quarter more than it takes. Returns what's left for the player. */
    public static int taxed(ServerPlayer p, int amount) {
        if (!enabled() || amount <= 0) return amount;
        GeopolData d = GeopolData.get(p.server);
        Faction f = d.of(p.getUUID());
        if (f == null || f.tax <= 0) return amount;

        // The faction tax is capped by the configured maximum, and integer division floors the
        // cut. A 10% tax on 9 gives a cut of 0, and the player keeps all of it.
        int cut = amount * Math.min(f.tax, PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.maxTax)) / 100;
        if (cut <= 0) return amount;

        // A cartel gets cut*5/4 in long math: a cut of 10 credits 12. The extra money is created,
        // not taken from the player.
        f.treasury += f.gov == Faction.Gov.CARTEL ? cut * 5L / 4L : cut;
        d.setDirty();
        return amount - cut;
    }

    // ======================================================================
    // Enforcement
    // ======================================================================

    /** The faction denying this player building at pos, or null. A claim that can be
     *  breached in a siege is open. */
    public static Faction blocksBuilding(ServerPlayer p, Level level, BlockPos pos) {
        if (!enabled() || BYPASS.contains(p.getUUID())) return null;
        GeopolData d = GeopolData.get(p.server);
        Faction owner = d.ownerAt(level, pos);
        if (owner == null || owner.has(p.getUUID())) return null;
        // System land is never opened by a siege. Other land is open to a player who may breach
        // this chunk.
        if (!d.isSystem(owner) && Sieges.canBreach(d, p, GeopolData.dim(level), new ChunkPos(pos))) {
            return null;
        }
        return owner;
    }

    /** The faction denying this player use of a block, or null. System land is public, and
     *  friendly factions may use each other's blocks when ally access is on. */
    public static Faction blocksUse(ServerPlayer p, Level level, BlockPos pos) {
        Faction owner = blocksBuilding(p, level, pos);
        if (owner == null) return null;
        GeopolData d = GeopolData.get(p.server);
        if (d.isSystem(owner)) return null; // the Safe Zone is public
        if (PelviNorConfig.flag(() -> PelviNorConfig.INSTANCE.allyAccess)
                && GeopolData.friendly(d.of(p.getUUID()), owner)) return null;
        return owner;
    }

    private static void deny(ServerPlayer p, Faction owner) {
        long t = p.level().getGameTime();
        // With no entry, the default -100 makes the first warning pass. The clock is this level's
        // game time, so a gap of under 30 ticks counts only within one world's clock.
        if (t - NAGGED.getOrDefault(p.getUUID(), -100L) < 30) return;
        NAGGED.put(p.getUUID(), t);
        p.displayClientMessage(Component.literal("\u00a7c\u270b This land belongs to "
                + owner.badge() + " \u00a7c" + owner.name + "."), true);
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent e) {
        if (!(e.getPlayer() instanceof ServerPlayer p) || !(e.getLevel() instanceof Level level)) return;
        Faction owner = blocksBuilding(p, level, e.getPos());
        if (owner != null) {
            e.setCanceled(true);
            deny(p, owner);
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !(e.getLevel() instanceof Level level)) return;
        Faction owner = blocksBuilding(p, level, e.getPos());
        if (owner != null) {
            e.setCanceled(true);
            deny(p, owner);
        }
    }

    /** On land the player can't build on, the held item is never used; the block itself
     *  only when blocksUse allows it. */
    @SubscribeEvent
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        Level level = e.getLevel();
        // Only land where the player can't build is affected here. The held item is always blocked
        // there, even when the block itself may be used.
        if (blocksBuilding(p, level, e.getPos()) == null) return;
        e.setUseItem(TriState.FALSE);
        Faction owner = blocksUse(p, level, e.getPos());
        if (owner != null) {
            e.setUseBlock(TriState.FALSE);
            deny(p, owner);
        }
    }

    /** Buckets: check the block looked at and the one on the clicked face. */
    @SubscribeEvent
    public static void onUseItem(PlayerInteractEvent.RightClickItem e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        ItemStack st = e.getItemStack();
        if (!(st.getItem() instanceof BucketItem) && !(st.getItem() instanceof SolidBucketItem)) return;
        HitResult hit = p.pick(p.blockInteractionRange(), 0, true);
        // Only a hit on a block matters. A miss or an entity hit lets the bucket act as normal.
        if (!(hit instanceof BlockHitResult bh) || hit.getType() != HitResult.Type.BLOCK) return;
        Faction owner = blocksBuilding(p, e.getLevel(), bh.getBlockPos());
        // The clicked block is checked first. If it is free, the neighbouring block on the clicked
        // face is checked, because that is where a bucket pours or picks up.
        if (owner == null) owner = blocksBuilding(p, e.getLevel(), bh.getBlockPos().relative(bh.getDirection()));
        if (owner != null) {
            e.setCanceled(true);
            deny(p, owner);
        }
    }

    // Armor stands, hangings and carts are entities, so the block events never see them.

    private static boolean decoration(Entity t) {
        return t instanceof ArmorStand || t instanceof HangingEntity || t instanceof AbstractMinecart;
    }

    @SubscribeEvent
    public static void onEntityUse(PlayerInteractEvent.EntityInteract e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (!decoration(e.getTarget())) return;
        Faction owner = blocksUse(p, e.getLevel(), e.getTarget().blockPosition());
        if (owner != null) {
            e.setCanceled(true);
            deny(p, owner);
        }
    }

    @SubscribeEvent
    public static void onEntityUseAt(PlayerInteractEvent.EntityInteractSpecific e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (!decoration(e.getTarget())) return;
        Faction owner = blocksUse(p, e.getLevel(), e.getTarget().blockPosition());
        if (owner != null) {
            e.setCanceled(true);
            deny(p, owner);
        }
    }

    /** Punching a hanging entity pops it off. */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (!decoration(e.getTarget())) return;
        // Attacking a decoration uses the building rule, not the use rule, so Safe Zone and ally
        // access don't let a player knock it down.
        Faction owner = blocksBuilding(p, p.level(), e.getTarget().blockPosition());
        if (owner != null) {
            e.setCanceled(true);
            deny(p, owner);
        }
    }

    /** Claimed land is blast-proof, except in a chunk under siege. */
    @SubscribeEvent
    public static void onExplode(ExplosionEvent.Detonate e) {
        if (!enabled() || e.getLevel().isClientSide
                || !PelviNorConfig.flag(() -> PelviNorConfig.INSTANCE.explosionProtection)) return;
        GeopolData d = GeopolData.get(e.getLevel().getServer());
        String dim = GeopolData.dim(e.getLevel());
        // Blocks in claimed chunks are removed from the blast list unless that chunk is under
        // siege. Unclaimed blocks still break.
        e.getAffectedBlocks().removeIf(pos -> {
            ChunkPos c = new ChunkPos(pos);
            // Ownership is checked per chunk, so one explosion can break blocks on one side of a
            // claim border and spare the other.
            return d.ownerAt(dim, c.toLong()) != null && Sieges.at(dim, c) == null;
        });
    }

    // ======================================================================
    // Hostility
    // ======================================================================

    /** No player-on-player damage in the Safe Zone; between friendly factions only when
     *  faction friendly fire is on. */
    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent e) {
        if (!enabled() || !(e.getEntity() instanceof ServerPlayer victim)
                || !(e.getSource().getEntity() instanceof ServerPlayer attacker)
                || victim == attacker) return;
        GeopolData d = GeopolData.get(victim.server);
        // No fighting in the Safe Zone, whichever side of the border each player stands on.
        if (d.isSystem(d.ownerAt(victim.level(), victim.blockPosition()))
                || d.isSystem(d.ownerAt(attacker.level(), attacker.blockPosition()))) {
            e.setCanceled(true);
            attacker.displayClientMessage(Component.literal("\u00a76No fighting in the Safe Zone."), true);
            return;
        }
        if (!PelviNorConfig.flag(() -> PelviNorConfig.INSTANCE.factionFriendlyFire)
                && GeopolData.friendly(d.of(attacker.getUUID()), d.of(victim.getUUID()))) {
            e.setCanceled(true);
        }
    }

    /** Kill tally for factions at war. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        if (!enabled() || !(e.getEntity() instanceof ServerPlayer victim)
                || !(e.getSource().getEntity() instanceof ServerPlayer killer)) return;
        GeopolData d = GeopolData.get(victim.server);
        Faction k = d.of(killer.getUUID()), v = d.of(victim.getUUID());
        // Only wartime kills count.
        if (!GeopolData.atWar(k, v, now(victim.server))) return;
        k.kills++;
        v.deaths++;
        d.setDirty();
    }

    // ======================================================================
    // Mob targeting
    // ======================================================================

    /** Should a mob owned by {@code owner} attack {@code target}? Only if their factions are
     *  at war; never creative or spectator players. */
    public static boolean hostile(MinecraftServer s, UUID owner, Player target) {
        if (!enabled() || owner == null || target.isCreative() || target.isSpectator()) return false;
        GeopolData d = GeopolData.get(s);
        return GeopolData.atWar(d.of(owner), d.of(target.getUUID()), now(s));
    }

    // ======================================================================
    // Fast travel
    // ======================================================================

    /** Channel a trip home. Null on success, else why it was refused. */
    public static String home(ServerPlayer p) {
        GeopolData d = GeopolData.get(p.server);
        Faction f = d.of(p.getUUID());
        if (f == null) return "You aren't in a faction.";
        if (f.home == null) return "Your faction has no home yet. An officer can set one with /f sethome.";

        long cd = PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.homeCooldown) * 20L;
        // A player who never went home defaults to -cd, so "since" is at least cd and the first
        // trip is never held back. With a 300 s cooldown, cd is 6000 ticks.
        long since = now(p.server) - HOME_USED.getOrDefault(p.getUUID(), -cd);
        if (since < cd) return "You can use /f home again in " + minutes(cd - since) + ".";

        int warm = PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.homeWarmup);
        if (warm <= 0) return goHome(p, f);
        // Holds start x, y, z and the ticks left (warmup seconds times 20). onPlayerTick counts
        // the fourth slot down, so the array is changed in place.
        HOME.put(p.getUUID(), new double[]{p.getX(), p.getY(), p.getZ(), warm * 20});
        p.displayClientMessage(Component.literal("\u00a7bHeading home in " + warm + " s. Don't move."), true);
        return null;
    }

    private static String goHome(ServerPlayer p, Faction f) {
        ServerLevel l = level(p.server, f.homeDim);
        if (l == null) return "Your home world isn't loaded on this server.";
        p.teleportTo(l, f.home.getX() + 0.5, f.home.getY(), f.home.getZ() + 0.5, p.getYRot(), p.getXRot());
        HOME_USED.put(p.getUUID(), now(p.server));
        l.playSound(null, f.home, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.6f, 1.2f);
        return null;
    }

    // ======================================================================
    // Ticks
    // ======================================================================

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post e) {
        MinecraftServer s = e.getServer();
        // Everything below runs once every 20 server ticks, so siege and payday checks are about
        // one second apart.
        if (!enabled() || s.getTickCount() % 20 != 0) return;
        Sieges.tick(s);

        GeopolData d = GeopolData.get(s);
        long now = now(s);
        // A lastPayday of zero or in the future only resets the payday clock. Nobody is paid on
        // that pass, which keeps the interval measured from a known point.
        if (d.lastPayday == 0 || d.lastPayday > now) {          // fresh world, or a restored backup
            d.lastPayday = now;
            d.setDirty();
            return;
        }
        if (now - d.lastPayday >= GeopolData.ticks(PelviNorConfig.num(() -> PelviNorConfig.INSTANCE.paydayMinutes))) payday(s);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !enabled()) return;

        double[] h = HOME.get(p.getUUID());
        if (h != null) {
            // A squared distance above 1.0 means the player moved more than one block from the
            // start. hurtTime is above 0 in the ticks after damage, so any hit cancels the trip.
            if (p.distanceToSqr(h[0], h[1], h[2]) > 1.0 || p.hurtTime > 0 || !p.isAlive()) {
                HOME.remove(p.getUUID());
                p.displayClientMessage(Component.literal("\u00a7cTrip home cancelled."), true);
            } else if ((h[3] -= 1) <= 0) {
                HOME.remove(p.getUUID());
                Faction f = GeopolData.get(p.server).of(p.getUUID());
                String err = f == null || f.home == null ? "Your faction no longer has a home." : goHome(p, f);
                if (err != null) p.sendSystemMessage(Component.literal("\u00a7c" + err));
            }
        }

        // Territory is checked every 10 ticks of each player's own tick count, not every tick.
        if (p.tickCount % 10 == 0) territory(p);
    }

    /** The actionbar territory readout: who owns where you stand, shown when it changes. */
    private static void territory(ServerPlayer p) {
        GeopolData d = GeopolData.get(p.server);
        String dim = GeopolData.dim(p.level());
        Faction owner = d.ownerAt(dim, p.chunkPosition().toLong());

        String key = dim + "|" + (owner == null ? "-" : owner.id);
        // WHERE.put returns the previous key, so the readout is sent only when the world or the
        // owner changes. Moving between chunks of the same owner shows nothing new.
        if (key.equals(WHERE.put(p.getUUID(), key))) return;

        Faction mine = d.of(p.getUUID());
        String msg;
        if (owner == null) {
            Faction gov = d.get(d.governors.get(dim));
            msg = "\u00a72~ Wilderness ~" + (gov != null
                    ? " \u00a77\u00b7 " + worldName(dim) + ", governed by " + gov.badge() + " \u00a77" + gov.name : "");
        } else {
            // The marker is picked in order: own land, system land, friendly faction, enemy, then
            // neutral. So own or system land never shows as friendly or enemy.
            String rel = owner == mine ? "\u00a7a\u2302 " : d.isSystem(owner) ? "\u00a76\u26e8 "
                    : GeopolData.friendly(mine, owner) ? "\u00a7b\u2726 "
                    : mine != null && mine.relation(owner.id) == Faction.Relation.ENEMY ? "\u00a7c\u2694 " : "\u00a77\u25c7 ";
            msg = rel + owner.badge() + " " + owner.color + owner.name
                    + (owner.motto.isEmpty() ? "" : " \u00a77\u2014 " + owner.motto);
        }
        p.displayClientMessage(Component.literal(msg), true);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (!enabled()) return;

        GeopolData d = GeopolData.get(p.server);
        Faction f = d.of(p.getUUID());
        if (f != null) {
            syncTeam(p.server, f); // the roster may have changed while the player was offline
            for (Faction en : d.enemies(f)) {
                p.sendSystemMessage(Component.literal("\u00a7c\u2694 " + f.name + " is at war with "
                        + en.badge() + " \u00a7c" + en.name + "."));
            }
            Sieges.Siege s = Sieges.against(f.id);
            if (s != null) p.sendSystemMessage(Component.literal("\u00a7c\u26a0 Your land at "
                    + s.point.getX() + ", " + s.point.getZ() + " on " + worldName(s.dim) + " is under siege!"));
        } else {
            // A player in no faction is removed from any leftover faction team, because removal
            // while they were offline may not have reached their scoreboard entry.
            leaveTeam(p.server, p.getGameProfile().getName()); // stale team from a faction left while offline
            for (Faction x : d.factions.values()) {
                if (x.invites.contains(p.getUUID())) {
                    p.sendSystemMessage(Component.literal("\u00a7b\u2709 " + x.badge() + " \u00a7b" + x.name
                            + " has invited you to join. \u00a77/f join " + x.tag));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        UUID u = e.getEntity().getUUID();
        WHERE.remove(u);
        NAGGED.remove(u);
        // HOME_USED is kept at logout, so the cooldown still applies after the player logs back
        // in. All of it is cleared when the server stops.
        HOME.remove(u);
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent e) {
        Sieges.clear();
        WHERE.clear();
        NAGGED.clear();
        HOME.clear();
        HOME_USED.clear();
        // These maps are static and outlive one server, so they are emptied here to stop state
        // carrying over to the next world opened in the same game.
        BYPASS.clear();
    }

    /** Whether the player stands on their own faction's land. */
    static boolean inOwnLand(GeopolData d, ServerPlayer p, Faction f) {
        // Compares by reference, so the faction passed in must be the same object that GeopolData
        // holds.
        return d.ownerAt(p.level(), p.blockPosition()) == f;
    }
}

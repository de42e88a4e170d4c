/*
 * Applies one server-wide era to gameplay: each constant carries a faction, an optional soldier
 * name and replacement mob, and price multipliers per cargo category. The chosen era lives in the
 * static field current. It is restored from the overworld's saved State when the server starts and
 * changed through set, which also persists it and pushes it to every player through sync. On each
 * fresh mob spawn, join uses current() to rename and repaint fighters, rename turrets, and rename
 * or replace stormtroopers, tagging each handled mob so it is never reprocessed.
 */
package com.pelvinor.world;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.api.Galaxy;
import com.pelvinor.economy.Market;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.registry.ModDimensions;

import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Era mode: the chosen era renames or replaces stormtroopers, renames and
 * repaints fighters, renames turrets as they join the world, and adjusts
 * which items the shops sell and at what price.
 */
@EventBusSubscriber(modid = "pelvinor")
public enum Era {

    /**
     * No replacement mob, so stormtroopers keep their type and are only renamed; kyber and sabers
     * cost 0.8x, ships 1.3x, and unlisted categories stay at 1x.
     */
    OLD_REPUBLIC("old_republic", "The Old Republic",
            "Millennia before the films: Jedi and Sith at open war. The Sith Empire's troopers hold the worlds.",
            "Sith Empire", "Sith Trooper", null,
            Map.of(Market.Cat.KYBER, 0.8f, Market.Cat.SABER, 0.8f, Market.Cat.LEGEND, 0.85f,
                   Market.Cat.SHIP, 1.3f, Market.Cat.DROID, 1.2f)),
    /**
     * The supplier is a method reference, so the Mandalorian type is looked up only when join
     * calls soldier.get(), not when the enum is initialised.
     */
    HIGH_REPUBLIC("high_republic", "The High Republic",
            "A golden age of Jedi and pathfinders. Nihil raiders strike from the frontier.",
            "Nihil", "Nihil Raider", ModEntities.MANDALORIAN::get,
            Map.of(Market.Cat.KYBER, 0.7f, Market.Cat.SABER, 0.85f, Market.Cat.MEDICAL, 0.8f, Market.Cat.BLASTER, 1.2f)),
    /**
     * soldierName is null, so replacement battle droids keep their own name, and Death Star
     * stormtroopers keep theirs too.
     */
    CLONE_WARS("clone_wars", "The Clone Wars",
            "The Republic's clones against the Separatist droid armies, world by world.",
            "Separatists", null, ModEntities.BATTLE_DROID::get,
            Map.of(Market.Cat.DROID, 0.7f, Market.Cat.METAL, 0.85f, Market.Cat.ARMOR, 0.9f, Market.Cat.LUXURY, 1.2f)),
    /**
     * The default: join returns at once for this era, every price multiplier is 1 and the music
     * track is plain "space".
     */
    IMPERIAL("imperial", "The Galactic Empire",
            "The age of the films: the Empire rules, and a Rebellion is rising. (The default.)",
            "Empire", null, null, Map.of()),
    NEW_REPUBLIC("new_republic", "The New Republic",
            "After Endor: a fragile peace, warlords and Imperial remnants in the outer rim.",
            "Imperial Remnant", "Remnant Trooper", null,
            Map.of(Market.Cat.SHIP, 0.8f, Market.Cat.FUEL, 0.85f, Market.Cat.ARMOR, 1.1f, Market.Cat.LUXURY, 0.9f)),
    FIRST_ORDER("first_order", "The First Order",
            "Thirty years on: the First Order's legions and the Resistance.",
            "First Order", "First Order Stormtrooper", null,
            Map.of(Market.Cat.TECH, 0.85f, Market.Cat.BLASTER, 0.9f, Market.Cat.FOOD, 1.15f, Market.Cat.WATER, 1.1f));

    /**
     * id is the key saved in State, sent to clients and matched by of(); title appears only in the
     * story message from set.
     */
    public final String id, title, description, faction, soldierName;
    /**
     * Null means stormtroopers are kept and at most renamed rather than swapped for another mob.
     */
    private final Supplier<? extends EntityType<? extends Mob>> soldier;
    private final Map<Market.Cat, Float> prices;

    Era(String id, String title, String description, String faction, String soldierName,
        Supplier<? extends EntityType<? extends Mob>> soldier,
        Map<Market.Cat, Float> prices) {
        this.id = id; this.title = title; this.description = description; this.faction = faction;
        this.soldierName = soldierName; this.soldier = soldier; this.prices = prices;
    }

    /**
     * Any id with no match, including null, falls back to IMPERIAL; for example of("clone_wars")
     * gives CLONE_WARS and of("unknown") gives IMPERIAL.
     */
    public static Era of(String id) {
        for (Era e : values()) if (e.id.equals(id)) return e;
        return IMPERIAL;
    }
    /** Multiplier for a cargo category under this era (1 = unchanged). */
    public float price(Market.Cat cat) { return prices.getOrDefault(cat, 1f); }

    // -- server truth + persistence ------------------------------------------
    private static Era current = IMPERIAL;
    /** Client-side copy of the server's chosen era id. */
    public static volatile String clientEra = "imperial";

    /* -- what each era's worlds sell ------------------------------------- */

    private static final Set<String> LATER_SHIPS = Set.of(
            "xwing_spawn_egg", "a_wing_spawn_egg", "tie_fighter_spawn_egg",
            "tie_interceptor_spawn_egg", "snowspeeder_spawn_egg");

    /**
     * Holds the same five ships as LATER_SHIPS plus three more, so the two oldest eras ban
     * everything the Clone Wars era bans.
     */
    private static final Set<String> ANCIENT_BANS = Set.of(
            "xwing_spawn_egg", "a_wing_spawn_egg", "tie_fighter_spawn_egg",
            "tie_interceptor_spawn_egg", "snowspeeder_spawn_egg",
            "y_wing_spawn_egg", "slave_one_spawn_egg", "falcon_spawn_egg");

    /** True if this era's shops may sell the item at all. */
    public boolean sells(String itemPath) {
        // For example "falcon_spawn_egg" is refused under HIGH_REPUBLIC but allowed under
        // CLONE_WARS, and every item is allowed in the last three eras.
        return switch (this) {
            case OLD_REPUBLIC, HIGH_REPUBLIC -> !ANCIENT_BANS.contains(itemPath);
            case CLONE_WARS -> !LATER_SHIPS.contains(itemPath);
            default -> true;
        };
    }

    /** The space music track for this era. */
    public String spaceTrack() {
        // For example CLONE_WARS gives "space_clone_wars".
        return this == IMPERIAL ? "space" : "space_" + id;
    }

    /** The active era, or IMPERIAL when era effects are switched off in the config. */
    public static Era current() { return PelviNorConfig.eraEffects() ? current : IMPERIAL; }

    /**
     * Stored in the overworld's data storage under "pelvinor_era", so the era survives restarts of
     * a world.
     */
    public static final class State extends SavedData {
        String era = IMPERIAL.id;
        /**
         * Stays false until the first successful set; after that, set refuses changes unless force
         * is true.
         */
        boolean chosen;

        /**
         * Returns null when the server has no overworld, which set treats as failure and started
         * treats as IMPERIAL.
         */
        static State get(MinecraftServer server) {
            ServerLevel overworld = server.overworld();
            if (overworld == null) return null;
            // Loads the stored data through load when present, otherwise creates a fresh State
            // holding the imperial id and chosen false.
            return overworld.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(State::new, State::load, null), "pelvinor_era");
        }
        static State load(CompoundTag tag, HolderLookup.Provider provider) {
            State s = new State();
            s.era = tag.getString("Era");
            s.chosen = tag.getBoolean("Chosen");
            // A missing Era key reads as an empty string, so it is replaced with the imperial id.
            if (s.era.isEmpty()) s.era = IMPERIAL.id;
            return s;
        }
        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            tag.putString("Era", this.era);
            tag.putBoolean("Chosen", this.chosen);
            return tag;
        }
    }

    /**
     * Choose the era (server-side). First pick is free; changing afterwards
     * needs {@code force}. Returns whether it took effect.
     */
    public static boolean set(MinecraftServer server, Era era, boolean force) {
        State s = State.get(server);
        // Fails without changing anything when there is no saved state, or when an era was already
        // chosen and force is false.
        if (s == null || (s.chosen && !force)) return false;
        s.era = era.id;
        s.chosen = true;
        // Marks the data dirty so the new era is written out with the world.
        s.setDirty();
        current = era;
        // Runs after current is updated because sync sends current.id.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) sync(p);
        // The story text has the form "era|clone_wars|The Clone Wars".
        Galaxy.story(null, "era|" + era.id + "|" + era.title);
        return true;
    }

    public static void sync(ServerPlayer player) {
        // Players whose connection has no channel for the era payload receive nothing.
        if (!player.connection.hasChannel(StarWarsNetwork.EraPayload.TYPE)) return;
        // Sends current.id rather than current(), so clients learn the chosen era even when era
        // effects are disabled in the config.
        PacketDistributor.sendToPlayer(player, new StarWarsNetwork.EraPayload(current.id), new CustomPacketPayload[0]);
    }

    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) sync(sp);
    }
    /**
     * Until this runs, current keeps its previous value, IMPERIAL at first load.
     */
    @SubscribeEvent public static void started(ServerStartedEvent event) {
        State s = State.get(event.getServer());
        current = s == null ? IMPERIAL : of(s.era);
    }

    // -- world replacement --------------------------------------------------
    private String fighterName() {
        // The null for IMPERIAL never reaches setCustomName, because join returns early for that
        // era.
        return switch (this) {
            case OLD_REPUBLIC -> "Sith Interceptor";
            case HIGH_REPUBLIC -> "Nihil Stormship";
            case CLONE_WARS -> "Droid Starfighter";
            case NEW_REPUBLIC -> "Remnant TIE";
            case FIRST_ORDER -> "First Order TIE/fo";
            default -> null;
        };
    }
    private int fighterPaint() {
        return switch (this) {
            case OLD_REPUBLIC -> 0x6A1A1A;   // dark red
            case HIGH_REPUBLIC -> 0x5A3A6A;  // dusky purple
            case CLONE_WARS -> 0x8A6A3A;     // droid tan
            case NEW_REPUBLIC -> 0x5A5A50;   // grey
            case FIRST_ORDER -> 0x1A1A1E;    // black
            // Never passed to setPaint, since join skips IMPERIAL.
            default -> -1;
        };
    }
    private String turretName() {
        return switch (this) {
            case OLD_REPUBLIC -> "Sith Turret";
            case HIGH_REPUBLIC -> "Nihil Gun";
            case CLONE_WARS -> "Separatist Turret";
            case NEW_REPUBLIC -> "Remnant Turret";
            case FIRST_ORDER -> "First Order Turret";
            default -> null;
        };
    }

    @SubscribeEvent public static void join(EntityJoinLevelEvent event) {
        Era era = current();
        // Mobs reloaded from chunks are skipped, so only fresh spawns are changed, and nothing is
        // changed while the era is Imperial.
        if (era == IMPERIAL || event.loadedFromDisk()) return;
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof Mob mob)) return;
        // The swm_era check also stops replacements, which are tagged before being added, from
        // being handled again when their own join event fires.
        if (mob.getTags().contains("swm_campaign") || mob.getTags().contains("swm_era")) return;
        // Named entities are left alone so scripted characters keep their identity.
        if (mob.hasCustomName()) return;
        // Both fighter types get the same name and paint; the paint is applied only if the mob is
        // a StarshipEntity.
        if (mob.getType() == ModEntities.TIE_FIGHTER.get() || mob.getType() == ModEntities.TIE_INTERCEPTOR.get()) {
            mob.addTag("swm_era");
            mob.setCustomName(Component.literal(era.fighterName()));
            if (mob instanceof StarshipEntity ship) ship.setPaint(era.fighterPaint());
            return;
        }
        if (mob.getType() == ModEntities.DEFENSE_TURRET.get()) {
            mob.addTag("swm_era");
            mob.setCustomName(Component.literal(era.turretName()));
            return;
        }
        // Every mob type other than fighters, turrets and stormtroopers is left untouched.
        if (mob.getType() != ModEntities.STORMTROOPER.get()) return;
        // Death Star stormtroopers are never replaced; only their name follows the era.
        if (level.dimension().equals(ModDimensions.DEATH_STAR)) {
            mob.addTag("swm_era");
            if (era.soldierName != null) mob.setCustomName(Component.literal(era.soldierName));
            return;
        }
        mob.addTag("swm_era"); // tagged so the mob is never processed twice
        // With no replacement type the stormtrooper stays, renamed only when the era defines a
        // soldier name.
        if (era.soldier == null) {
            if (era.soldierName != null) mob.setCustomName(Component.literal(era.soldierName));
            return;
        }
        Mob replacement = era.soldier.get().create(level);
        // If the mob cannot be created, the stormtrooper stays in place, tagged but unrenamed.
        if (replacement == null) return;
        // Copies the position and yaw; pitch is reset to 0.
        replacement.moveTo(mob.getX(), mob.getY(), mob.getZ(), mob.getYRot(), 0);
        // Runs the replacement's spawn setup as an EVENT spawn, scaled by the local difficulty at
        // its position.
        replacement.finalizeSpawn(level, level.getCurrentDifficultyAt(replacement.blockPosition()),
                MobSpawnType.EVENT, null);
        replacement.addTag("swm_era");
        if (era.soldierName != null) replacement.setCustomName(Component.literal(era.soldierName));
        // Carries persistence over so a stormtrooper that would not despawn is not swapped for one
        // that can.
        if (mob.isPersistenceRequired()) replacement.setPersistenceRequired();
        if (mob.getTarget() != null) replacement.setTarget(mob.getTarget());
        // Cancelling keeps the stormtrooper out of the world; the replacement is then added in its
        // place.
        event.setCanceled(true);
        level.addFreshEntity(replacement);
    }
}

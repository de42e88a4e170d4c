package com.pelvinor.world;

import com.pelvinor.economy.Market;
import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.ProtectedNpcs;
import com.pelvinor.world.structure.Settlements;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Townsfolk remember. Every civilian citizen death opens a vacant post in world data;
 * once the post is due, its chunk is ticking and no player is nearby, a fresh citizen
 * of the same profession is spawned at that spot. Witnesses of a killing scatter.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class Townsfolk {
    /** A post can be refilled this long after its occupant died. */
    public static final int VACANT_TICKS = 24000;
    /** How often, in ticks, the open posts are checked. */
    private static final int CHECK_EVERY = 200;
    /** Upper bound so seasons of riot cannot bloat the save (oldest post dropped first). */
    private static final int MAX_POSTS = 256;
    /** Witnesses to the murder: citizens within this much of the body scatter. */
    private static final double WITNESS_RANGE = 12.0;
    /** A post counts as staffed while a citizen of its trade is alive within this of the post. */
    private static final double SAME_TRADE_RANGE = 16.0;
    /** A post is only refilled while no player is within this distance. */
    private static final double OUT_OF_SIGHT = 12.0;

    private Townsfolk() {}

    /** One vacated station: where the body fell, what it was, when it lets go. */
    private record Post(BlockPos pos, int trade, long due) {}

    /** World ledger of empty posts. Persists across reloads. */
    public static final class Posts extends SavedData {
        private final List<Post> open = new ArrayList<>();

        public static Posts load(CompoundTag tag, HolderLookup.Provider provider) {
            Posts posts = new Posts();
            for (Tag element : tag.getList("Posts", Tag.TAG_COMPOUND)) {
                CompoundTag row = (CompoundTag) element;
                // Posts load in saved order, so the oldest-first eviction survives reloads.
                posts.open.add(new Post(BlockPos.of(row.getLong("Pos")), row.getInt("Trade"), row.getLong("Due")));
            }
            return posts;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            ListTag rows = new ListTag();
            for (Post post : open) {
                CompoundTag row = new CompoundTag();
                row.putLong("Pos", post.pos.asLong());
                row.putInt("Trade", post.trade);
                row.putLong("Due", post.due);
                rows.add(row);
            }
            tag.put("Posts", rows);
            return tag;
        }
    }

    public static Posts posts(ServerLevel level) {
        // The save factory has no data fixer type, so changes to this layout must stay readable by
        // load().
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Posts::new, Posts::load, null), "pelvinor_vacant_posts");
    }

    /** Citizens near a killing are spooked by the killer. */
    public static void scatter(LivingEntity at, Player from) {
        for (CitizenEntity nearby : at.level().getEntitiesOfClass(CitizenEntity.class,
                at.getBoundingBox().inflate(WITNESS_RANGE))) {
            nearby.spook(from);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof CitizenEntity citizen)
                || !(citizen.level() instanceof ServerLevel level)
                || !ProtectedNpcs.civilian(citizen)) {
            return;
        }
        // Mission citizens leave no post behind
        if (citizen.getPersistentData().hasUUID("sw_mission")) {
            return;
        }

        // Witnesses scatter only when a player killed the citizen; other deaths still open a post.
        if (event.getSource().getEntity() instanceof Player killer) {
            scatter(citizen, killer);
        }

        Posts posts = posts(level);
        // Bounded at MAX_POSTS by evicting the oldest entry, since posts are appended in death
        // order.
        if (posts.open.size() >= MAX_POSTS) {
            posts.open.remove(0);
        }
        // A citizen tied to a home area is remembered at its restriction center rather than where
        // it fell, so the replacement returns to that station.
        BlockPos post = citizen.hasRestriction() ? citizen.getRestrictCenter() : citizen.blockPosition();
        // The profession is stored as its ordinal, so reordering the Profession enum changes which
        // trade existing saved posts refill with.
        posts.open.add(new Post(post, citizen.profession().ordinal(), level.getGameTime() + VACANT_TICKS));
        posts.setDirty();
    }

    @SubscribeEvent
    public static void onTick(LevelTickEvent.Post event) {
        // With CHECK_EVERY 200, posts are checked every ten seconds, so a due post can wait up to
        // 199 extra ticks.
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % CHECK_EVERY != 0) return;
        fillPosts(level, level.getGameTime());
    }

    /**
     * Refills posts that are due, lie in an entity-ticking position and have no player
     * within OUT_OF_SIGHT.
     */
    public static void fillPosts(ServerLevel level, long now) {
        Posts posts = posts(level);
        if (posts.open.isEmpty()) return;
        // A post is dropped only once it is handled; posts that are not due, not loaded or in
        // sight stay for a later check, keeping their original order.
        boolean changed = posts.open.removeIf(post -> {
            if (post.due > now || !level.isPositionEntityTicking(post.pos)
                    || level.getNearestPlayer(post.pos.getX() + 0.5, post.pos.getY(), post.pos.getZ() + 0.5,
                    OUT_OF_SIGHT, false) != null) {
                return false; // not due yet, not loaded, or a player is nearby
            }
            // The post counts as filled even when staff() declines to spawn because the trade is
            // already present.
            staff(level, post);
            return true;
        });
        if (changed) posts.setDirty();
    }

    /** 'Hire' a stranger for the empty post - unless one of its trade is already around. */
    private static void staff(ServerLevel level, Post post) {
        // Trades are saved as enum ordinals, so floorMod wraps any stored value into range; a
        // negative or out-of-range ordinal picks some trade rather than throwing.
        Market.Profession trade = Market.Profession.values()
                [Math.floorMod(post.trade, Market.Profession.values().length)];
        if (!level.getEntitiesOfClass(CitizenEntity.class,
                new AABB(post.pos).inflate(SAME_TRADE_RANGE),
                citizen -> citizen.isAlive() && citizen.profession() == trade).isEmpty()) {
            return; // a citizen of this trade is already nearby
        }
        Settlements.citizen(level, post.pos, level.dimension().location().getPath(), trade, level.random);
    }
}

/*
 * Runs three scripted boss fights from entity tick and death events, keeping each boss's state in
 * its persistent NBT (arena centre, current phase, last tick a player was near) plus a weak map
 * from boss to boss bar. On every fifth tick of a recognised live boss, onTick raises the glass
 * ring on first engagement, creates and refreshes the bar, lowers the ring after 1200 ticks with
 * no player within 40 blocks, moves the phase up from health fractions and runs that phase's
 * repeating tricks. enter reads the bar from BARS, so it is reached only after the bar exists.
 * onDeath and release take down the ring and the bar.
 */
package com.pelvinor.combat;

import com.pelvinor.entity.DuelistBossEntity;
import com.pelvinor.entity.GrievousEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.RancorEntity;
import com.pelvinor.force.ForceFx;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.registry.ModItems;
import com.pelvinor.registry.ModSounds;
import com.pelvinor.world.structure.Build;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Boss arena fights for Grievous, Maul and the rancor. On engaging a nearby player the boss
 * raises a ring of shield glass around itself (unless it is a campaign or duel boss), shows a
 * boss bar and runs phased scripted encounters as its HP drops. The ring is lowered when the
 * boss dies or after no player has been near it for a while.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class BossArenas {
    private BossArenas() {}

    /**
     * The three bosses with arena scripts; anything else makes boss() return null and is ignored
     * here.
     */
    enum Boss { GRIEVOUS, MAUL, RANCOR }

    /**
     * Horizontal ring radius in blocks; raise and lower both use it, so they must agree for lower
     * to find the glass raise placed.
     */
    private static final int RADIUS = 13;
    /**
     * The ring spans from one block below the centre to WALL - 1 above, so five layers at WALL =
     * 4.
     */
    private static final int WALL = 4;

    /** Live boss bars, weakly keyed so unloaded bosses don't keep their bars alive. */
    private static final Map<Mob, ServerBossEvent> BARS = new WeakHashMap<>();

    /**
     * Only DuelistBossEntity of kind MAUL counts, so other duelist kinds get no arena, bar or
     * phases.
     */
    static Boss boss(LivingEntity e) {
        if (e instanceof GrievousEntity) return Boss.GRIEVOUS;
        if (e instanceof DuelistBossEntity d && d.kind() == DuelistBossEntity.Kind.MAUL) return Boss.MAUL;
        if (e instanceof RancorEntity) return Boss.RANCOR;
        return null;
    }

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post e) {
        if (!(e.getEntity() instanceof Mob m) || !(m.level() instanceof ServerLevel level)) return;
        if (!m.isAlive()) return;
        Boss b = boss(m);
        // Gated on the mob's own tickCount, so the tickPhase intervals (120, 160, 240) are
        // multiples of 5 and can still land on a pass.
        if (b == null || m.tickCount % 5 != 0) return;

        CompoundTag t = m.getPersistentData();
        // Engagement means the target is a player within 24 blocks; a mob target or a distant
        // player neither raises the arena nor creates the bar.
        boolean fighting = m.getTarget() instanceof Player p && p.distanceTo(m) < 24;
        ServerBossEvent bar = BARS.get(m);

        // raise the arena on first engagement (not for campaign or duel bosses)
        if (fighting && !t.contains("sw_arena") && !m.getTags().contains("swm_campaign")
                && !t.getBoolean("sw_duel")) raise(level, m, t);

        // ---- boss bar ----
        if (fighting && bar == null) {
            // NOTCHED_6 splits the bar into six segments.
            bar = new ServerBossEvent(m.getDisplayName(),
                    b == Boss.RANCOR ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.RED,
                    BossEvent.BossBarOverlay.NOTCHED_6);
            BARS.put(m, bar);
            // Maul is armed with the single red saber only when the bar is first made while still
            // in phase 0.
            if (b == Boss.MAUL && t.getInt("sw_phase") == 0) {
                m.setItemSlot(EquipmentSlot.MAINHAND,
                        LightsaberItem.lit(new ItemStack(ModItems.RED_LIGHTSABER.get())));
            }
        }
        // A boss that has never been engaged stops here, so no arena lowering or phase logic runs
        // for it.
        if (bar == null) return;
        bar.setProgress(m.getHealth() / m.getMaxHealth());
        // 1600 is 40 squared, so players within 40 blocks see the bar.
        Set<ServerPlayer> near = new HashSet<>(level.getPlayers(p -> p.distanceToSqr(m) < 1600));
        // Iterates a copy because removePlayer changes the bar's own player collection.
        for (ServerPlayer p : new ArrayList<>(bar.getPlayers()))
            if (!near.contains(p)) bar.removePlayer(p);
        for (ServerPlayer p : near) bar.addPlayer(p);

        // lower the arena once nobody's been near for a while
        if (near.isEmpty() && t.contains("sw_arena")
                && m.tickCount - t.getInt("sw_alone") > 1200) lower(level, m, t);
        // sw_alone holds the last tick anyone was near; the bar is only made while a player is
        // within 24 blocks, so it is set on that same pass.
        if (!near.isEmpty()) t.putInt("sw_alone", m.tickCount);

        // ---- phases ----
        int phase = m.getHealth() < m.getMaxHealth() * 0.33f ? 2
                : m.getHealth() < m.getMaxHealth() * 0.66f ? 1 : 0;
        // The stored phase only rises; dropping from phase 0 straight under 33% calls enter once,
        // for phase 2 only, so phase 1's events are skipped.
        if (phase > t.getInt("sw_phase")) {
            t.putInt("sw_phase", phase);
            enter(level, m, b, phase, near);
        }
        tickPhase(level, m, b, t.getInt("sw_phase"));
    }

    /**
     * Sends each line as a plain system chat message.
     */
    private static void say(Collection<ServerPlayer> ps, String s) {
        for (ServerPlayer p : ps) p.sendSystemMessage(Component.literal(s));
    }

    /**
     * phase is always 1 or 2 here, so every else branch is phase 2; the bar title becomes for
     * example "Maul — Phase 2" for phase 1.
     */
    private static void enter(ServerLevel level, Mob m, Boss b, int phase, Collection<ServerPlayer> near) {
        level.playSound(null, m.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE,
                1f, b == Boss.RANCOR ? 0.6f : 1.4f);
        level.sendParticles(ParticleTypes.EXPLOSION, m.getX(), m.getY() + 1, m.getZ(), 3, 0.6, 0.6, 0.6, 0);
        BARS.get(m).setName(Component.literal(m.getDisplayName().getString() + " — Phase " + (phase + 1)));
        switch (b) {
            case GRIEVOUS -> {
                if (phase == 1) {
                    say(near, "§c[General Grievous] §f\"Your lightsabers will make a fine addition to my collection!\"");
                    ((GrievousEntity) m).spinRate = 1.8f;
                    // Two summoned droids, placed by summon on random points four blocks from the
                    // boss.
                    for (int k = 0; k < 2; k++) summon(level, m, ModEntities.SUPER_BATTLE_DROID.get(), "§7MagnaGuard");
                } else {
                    say(near, "§c[General Grievous] §f*hacking cough* \"Kill them! KILL THEM!\"");
                    ((GrievousEntity) m).spinRate = 3.0f;
                    // Effects last 12000 ticks; amplifier 1 is level II.
                    m.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 12000, 1));
                    m.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 12000, 0));
                }
            }
            case MAUL -> {
                if (phase == 1) {
                    say(near, "§4[Darth Maul] §f*the second blade snaps alight*");
                    m.setItemSlot(EquipmentSlot.MAINHAND,
                            LightsaberItem.lit(new ItemStack(ModItems.MAUL_SABERSTAFF.get())));
                    level.playSound(null, m.blockPosition(), ModSounds.LIGHTSABER_OPEN.get(), SoundSource.HOSTILE, 1.5f, 0.8f);
                    // Strength 1.6 is the horizontal push per unit direction, stronger than the
                    // recurring 1.2 shove.
                    shove(level, m, 1.6);
                } else {
                    say(near, "§4[Darth Maul] §f\"At last we will have revenge.\"");
                    m.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 12000, 1));
                    m.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 12000, 1));
                }
            }
            case RANCOR -> {
                if (phase == 1) {
                    say(near, "§6The rancor bellows and tears at the pit walls!");
                    m.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 12000, 1));
                    m.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 12000, 0));
                } else say(near, "§6The rancor rears up - the ground shakes with every stomp!");
            }
        }
    }

    /** Recurring signature trick for the current phase. */
    private static void tickPhase(ServerLevel level, Mob m, Boss b, int phase) {
        // Without a target no recurring trick fires.
        LivingEntity target = m.getTarget();
        if (target == null) return;
        // From phase 2, every 160 ticks Maul leaps at a target more than 4 blocks away.
        if (b == Boss.MAUL && phase >= 2 && m.tickCount % 160 == 0 && m.distanceTo(target) > 4) {
            Combat.leap(m, target, 10f); // desperate charge
        }
        if (b == Boss.MAUL && phase >= 1 && m.tickCount % 240 == 0 && m.distanceTo(target) < 5) {
            shove(level, m, 1.2); // force push
        }
        // Stomp every 120 ticks in phase 2 or later, hitting grounded living entities within 6
        // blocks horizontally and 2 vertically.
        if (b == Boss.RANCOR && phase >= 2 && m.tickCount % 120 == 0) {
            // stomp shockwave
            for (LivingEntity le : level.getEntitiesOfClass(LivingEntity.class,
                    m.getBoundingBox().inflate(6, 2, 6), le -> le != m && le.onGround())) {
                le.hurt(m.damageSources().mobAttack(m), 6f);
                le.setDeltaMovement(le.getDeltaMovement().add(0, 0.9, 0));
                // Marks the entity so the changed velocity is sent to clients.
                le.hurtMarked = true;
            }
            // 32 puffs spaced PI/16 apart on a 4-block circle; with count 0 the offset arguments
            // act as an outward velocity.
            for (int i = 0; i < 32; i++) {
                double ang = i * Math.PI / 16;
                level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, m.getX() + Math.cos(ang) * 4, m.getY() + 0.2,
                        m.getZ() + Math.sin(ang) * 4, 0, Math.cos(ang) * 0.2, 0.05, Math.sin(ang) * 0.2, 1);
            }
            level.playSound(null, m.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1f, 0.5f);
        }
    }

    /** Force-push nearby entities away from the boss, sparing mobs of its own kind on the same target. */
    private static void shove(ServerLevel level, Mob m, double strength) {
        // Spares mobs of exactly the boss's class that share its target; all other living entities
        // within 6 blocks are pushed.
        for (LivingEntity le : level.getEntitiesOfClass(LivingEntity.class, m.getBoundingBox().inflate(6),
                le -> le != m && !(le instanceof Mob mm && mm.getTarget() == m.getTarget() && le.getClass() == m.getClass()))) {
            var d = le.position().subtract(m.position()).normalize();
            // Horizontal push scales with strength; the 0.4 lift is fixed.
            le.push(d.x * strength, 0.4, d.z * strength);
            le.hurtMarked = true;
        }
        ForceFx.push(level, m.getEyePosition(), m.getLookAngle());
    }

    private static void summon(ServerLevel level, Mob boss, EntityType<? extends Mob> type, String name) {
        Mob sub = type.create(level);
        if (sub == null) return;
        var ang = level.random.nextDouble() * Math.PI * 2;
        // Build.surface picks the spawn column four blocks out at a random angle.
        BlockPos at = Build.surface(level,
                (int) (boss.getX() + Math.cos(ang) * 4), (int) (boss.getZ() + Math.sin(ang) * 4));
        if (Math.abs(at.getY() - boss.getY()) > 4) at = boss.blockPosition(); // surface too far above/below: spawn at the boss
        sub.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        sub.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.MOB_SUMMONED, null);
        sub.setCustomName(Component.literal(name));
        // Summons take the boss's current target, which may be null.
        sub.setTarget(boss.getTarget());
        level.addFreshEntity(sub);
    }

    // =======================================================================
    // Arena shield ring
    // =======================================================================

    private static void raise(ServerLevel level, Mob m, CompoundTag t) {
        // Stores the centre so lower rebuilds the same ring even after the boss has moved.
        BlockPos c = m.blockPosition();
        t.putLong("sw_arena", c.asLong());
        int placed = 0;
        // a ring of shield glass from one block below the boss up to WALL - 1 above, filling only air
        for (int i = 0; i < 96; i++) {
            double ang = i * Math.PI * 2 / 96;
            int x = c.getX() + (int) Math.round(Math.cos(ang) * RADIUS);
            int z = c.getZ() + (int) Math.round(Math.sin(ang) * RADIUS);
            for (int y = -1; y < WALL; y++) {
                BlockPos q = new BlockPos(x, c.getY() + y, z);
                // Only air is filled, so terrain is never overwritten and placed counts new blocks
                // only.
                if (level.getBlockState(q).isAir()) {
                    level.setBlock(q, Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState(), Block.UPDATE_ALL);
                    placed++;
                }
            }
        }
        if (placed > 0) {
            level.playSound(null, c, SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 1.5f, 0.6f);
            // The notice goes to the action bar of players within 40 blocks.
            for (ServerPlayer p : level.getPlayers(p -> p.distanceToSqr(m) < 1600))
                p.displayClientMessage(Component.literal("§b⛨ Ray shields seal the arena!"), true);
        }
    }

    private static void lower(ServerLevel level, Mob m, CompoundTag t) {
        // Removing the key first makes repeated calls (death, then release) do nothing after the
        // first.
        if (!t.contains("sw_arena")) return;
        BlockPos c = BlockPos.of(t.getLong("sw_arena"));
        t.remove("sw_arena");
        for (int i = 0; i < 96; i++) {
            double ang = i * Math.PI * 2 / 96;
            int x = c.getX() + (int) Math.round(Math.cos(ang) * RADIUS);
            int z = c.getZ() + (int) Math.round(Math.sin(ang) * RADIUS);
            for (int y = -1; y < WALL; y++) {
                BlockPos q = new BlockPos(x, c.getY() + y, z);
                // Any light blue stained glass at ring positions is cleared, whether or not raise
                // placed it.
                if (level.getBlockState(q).is(Blocks.LIGHT_BLUE_STAINED_GLASS))
                    level.setBlock(q, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // The sound plays even if no glass was found.
        level.playSound(null, c, SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 1.5f, 0.6f);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        if (!(e.getEntity() instanceof Mob m) || !(m.level() instanceof ServerLevel level)) return;
        if (boss(m) == null) return;
        // Works from NBT alone, so the ring is lowered even if the bar was never made.
        lower(level, m, m.getPersistentData());
        ServerBossEvent bar = BARS.remove(m);
        if (bar != null) {
            // victory sting for everyone still on the boss bar
            for (ServerPlayer p : bar.getPlayers())
                StarWarsNetwork.MusicStingPayload.send(p, true);
            bar.removeAllPlayers();
        }
    }

    /** Drops the arena ring and the boss bar right away. */
    public static void release(Mob m) {
        // The ring is only touched server-side; the bar is dropped regardless, with no victory
        // sting.
        if (m.level() instanceof ServerLevel level) {
            lower(level, m, m.getPersistentData());
        }
        ServerBossEvent bar = BARS.remove(m);
        if (bar != null) bar.removeAllPlayers();
    }
}

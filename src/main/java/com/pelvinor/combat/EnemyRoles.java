/*
 * Gives stormtrooper-class mobs a squad role and runs that role's behaviour, all keyed off the
 * mob's persistent data. The join handler stores the role once and strips the ranged-attack goal
 * for snipers and flametroopers. The incoming-damage handler lets shield-role mobs block or reduce
 * frontal hits. The post-tick handler drives the sniper, flame and officer behaviours, but only
 * after a role key exists. Per-mob state stays in that same persistent tag: a sniper aim counter,
 * an officer's seen-ticks counter and a backup-called flag.
 */
package com.pelvinor.combat;

import com.pelvinor.entity.BlasterBolt;
import com.pelvinor.entity.ImperialCrewEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StormtrooperEntity;
import com.pelvinor.registry.ModSounds;
import com.pelvinor.world.structure.Build;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.joml.Vector3f;

/**
 * Squad roles for stormtrooper-class enemies. Role is assigned once on spawn
 * (persistent data "sw_role") and drives a small behaviour each. Only plain
 * stormtroopers are rolled a random role; imperial officers always get OFFICER.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class EnemyRoles {
    private EnemyRoles() {
    }

    /**
     * Persistent-data key whose value is a Role enum name; onJoin writes it once and of reads it.
     */
    public static final String ROLE = "sw_role";

    public enum Role {NONE, SHIELD, SNIPER, FLAME, OFFICER}

    /**
     * A missing or empty value yields NONE, and a name that is not in the enum is caught and also
     * yields NONE rather than throwing.
     */
    public static Role of(LivingEntity e) {
        String r = e.getPersistentData().getString(ROLE);
        if (r.isEmpty()) {
            return Role.NONE;
        }
        try {
            return Role.valueOf(r);
        } catch (IllegalArgumentException ignored) {
            return Role.NONE;
        }
    }

    /* ---- assignment ---- */

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Roles are only assigned on the server and only to Mob instances.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob m)) {
            return;
        }
        CompoundTag tag = m.getPersistentData();
        // Persistent data is saved with the entity, so a mob that rejoins, for example after a
        // chunk reload, keeps its first role and is never re-rolled.
        if (!tag.contains(ROLE)) {
            Role role = Role.NONE;
            if (m instanceof ImperialCrewEntity ic && ic.getType() == ModEntities.IMPERIAL_OFFICER.get()) {
                role = Role.OFFICER;
            } else if (m.getClass() == StormtrooperEntity.class && !m.getTags().contains("swm_campaign")) {
                // The roll r is 0..99. Values 0–11 give SHIELD (12%), 12–23 SNIPER (12%), 24–31
                // FLAME (8%) and 32–37 OFFICER (6%); the remaining 62% stay NONE. For example,
                // r=30 gives FLAME.
                int r = m.getRandom().nextInt(100);
                if (r < 12) {
                    role = Role.SHIELD;
                } else if (r < 24) {
                    role = Role.SNIPER;
                } else if (r < 32) {
                    role = Role.FLAME;
                } else if (r < 38) {
                    role = Role.OFFICER;
                }
            }
            // NONE is stored as well, so the roll is not repeated on a later join and onTick's key
            // check passes.
            tag.putString(ROLE, role.name());
            if (role == Role.SHIELD) {
                m.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
                m.setDropChance(EquipmentSlot.OFFHAND, 0.05f);
            }
            if (role != Role.NONE && m instanceof StormtrooperEntity) {
                String title = switch (role) {
                    case SHIELD -> "Shieldtrooper";
                    case SNIPER -> "Scout Sniper";
                    case FLAME -> "Flametrooper";
                    case OFFICER -> "Squad Officer";
                    default -> null;
                };
                if (title != null && !m.hasCustomName()) {
                    m.setCustomName(Component.literal(title));
                }
            }
        }
        // Sniper/Flametrooper drop the default ranged-attack goal; their role tick does the attacking.
        Role role = of(m);
        if (role == Role.SNIPER || role == Role.FLAME) {
            m.goalSelector.removeAllGoals(g -> g instanceof RangedAttackGoal);
            AttributeInstance follow = m.getAttribute(Attributes.FOLLOW_RANGE);
            // A follow range of 48 lets a sniper acquire targets just beyond its 46-block firing
            // limit in sniper().
            if (follow != null && role == Role.SNIPER) {
                follow.setBaseValue(48);
            }
        }
    }

    /* ---- shield trooper: frontal deflection / halving ---- */

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Runs at HIGH priority so the cancel or reduced amount is in place before normal-priority
        // listeners see the event.
        if (!(victim.level() instanceof ServerLevel level)) {
            return;
        }
        // Once the shield is gone from the offhand, every hit lands in full, including after the
        // tear-away below.
        if (of(victim) != Role.SHIELD || !victim.getOffhandItem().is(Items.SHIELD)) {
            return;
        }
        DamageSource src = event.getSource();
        // Indirect magic damage from a player breaks the shield outright.
        if (src.is(DamageTypes.INDIRECT_MAGIC) && src.getEntity() instanceof Player) {
            victim.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
            level.playSound(null, victim.blockPosition(), SoundEvents.SHIELD_BREAK, SoundSource.HOSTILE, 1f, 0.9f);
            if (src.getEntity() instanceof Player p) {
                p.displayClientMessage(Component.literal("§b⚡ Shield torn away!"), true);
            }
            return;
        }
        // Damage without a source position is not blocked. Neither is damage to a staggered
        // shieldtrooper or damage that Combat.facing rejects.
        Vec3 sourcePos = src.getSourcePosition();
        if (sourcePos == null || Combat.isStaggered(victim) || !Combat.facing(victim, sourcePos)) {
            return;
        }
        // A blaster bolt is fully stopped: the event is cancelled and the bolt is discarded on the
        // spot.
        if (src.getDirectEntity() instanceof BlasterBolt b) {
            event.setCanceled(true);
            b.discard();
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, b.getX(), b.getY(), b.getZ(), 8, 0.1, 0.1, 0.1, 0.2);
            level.playSound(null, victim.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 0.8f, 1.2f);
        } else if (src.getDirectEntity() == src.getEntity() && src.getEntity() != null) {
            // Only a living attacker can carry a lit saber.
            float resist = src.getEntity() instanceof LivingEntity le && Combat.hasLitSaber(le) ? 0.5f : 0.25f;
            // For example, an 8-damage hit becomes 2, or 4 if the attacker holds a lit saber.
            event.setAmount(event.getAmount() * resist);
            level.playSound(null, victim.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.HOSTILE, 0.8f, 1f);
        }
    }

    /* ---- behaviour tick ---- */

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob m) || !(m.level() instanceof ServerLevel level) || !m.isAlive()) {
            return;
        }
        CompoundTag tag = m.getPersistentData();
        if (!tag.contains(ROLE)) {
            return; // assignment hasn't run yet
        }
        Role role = of(m);
        // NONE and SHIELD have no tick behaviour; shield blocking is handled in onHurt.
        if (role == Role.NONE || role == Role.SHIELD) {
            return;
        }
        LivingEntity t = m.getTarget();
        if (t == null || !t.isAlive()) {
            // Clearing sw_aim whenever the target is lost resets both a sniper's wind-up and its
            // post-shot cooldown.
            tag.remove("sw_aim");
            return;
        }
        switch (role) {
            case SNIPER -> sniper(m, t, level, tag);
            case FLAME -> flame(m, t, level);
            case OFFICER -> officer(m, t, level, tag);
            default -> {
            }
        }
    }

    /**
     * Distance bands: under 8 the sniper retreats, over 46 or without line of sight it approaches,
     * and otherwise it stands still and aims.
     */
    private static void sniper(Mob m, LivingEntity t, ServerLevel level, CompoundTag tag) {
        double dist = m.distanceTo(t);
        if (dist < 8) { // too close: back away
            if (m.tickCount % 20 == 0) {
                // The goal mirrors the target through the mob, so a mob at x=10 with its target at
                // x=5 heads for x=15. The path is reissued every 20 ticks.
                m.getNavigation().moveTo(m.getX() + (m.getX() - t.getX()), m.getY(),
                        m.getZ() + (m.getZ() - t.getZ()), 1.2);
            }
            return;
        }
        m.getLookControl().setLookAt(t, 30f, 30f);
        if (dist > 46 || !m.hasLineOfSight(t)) {
            tag.remove("sw_aim");
            if (m.tickCount % 20 == 0) {
                m.getNavigation().moveTo(t, 1.0);
            }
            return;
        }
        m.getNavigation().stop();
        // The counter rises by one each tick in range. From a reset it fires on reaching 40, about
        // 2 s at 20 ticks per second. After a shot it restarts at -40, so shots come 80 ticks
        // apart, and the laser also draws during that cooldown because negative even values pass
        // aim % 2 == 0.
        int aim = tag.getInt("sw_aim") + 1;
        tag.putInt("sw_aim", aim);
        if (aim < 40) { // ~2s laser wind-up
            if (aim % 2 == 0) { // red laser line
                Vec3 from = m.getEyePosition();
                Vec3 to = t.getEyePosition().add(0, -0.3, 0);
                var dust = new DustParticleOptions(new Vector3f(1.0f, 0.1f, 0.05f), 0.6f);
                // Seventeen evenly spaced dust points (k = 0..16) run from the sniper's eye to the
                // aim point.
                for (int k = 0; k <= 16; k++) {
                    Vec3 p = from.lerp(to, k / 16.0);
                    level.sendParticles(dust, p.x, p.y, p.z, 1, 0, 0, 0, 0);
                }
            }
            // The cue plays at aim 1, which is the first tick after a reset or 41 ticks after a
            // shot.
            if (aim == 1) {
                level.playSound(null, m.blockPosition(), SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.HOSTILE, 1f, 2f);
            }
            return;
        }
        tag.putInt("sw_aim", -40); // cooldown before next shot
        BlasterBolt b = new BlasterBolt(level, m, 16f);
        b.setPos(m.getX(), m.getEyeY() - 0.1, m.getZ());
        // Aims 0.3 below the target's eye, the same point the laser line marks.
        Vec3 dir = t.getEyePosition().add(0, -0.3, 0).subtract(b.position());
        b.shoot(dir.x, dir.y, dir.z, 5f, 0.2f);
        level.addFreshEntity(b);
        level.playSound(null, m.blockPosition(), ModSounds.BLASTER_SHOOT.get(), SoundSource.HOSTILE, 1.4f, 0.55f);
    }

    private static void flame(Mob m, LivingEntity t, ServerLevel level) {
        double dist = m.distanceTo(t);
        if (m.tickCount % 10 == 0) {
            // Every 10 ticks it re-paths toward the target, at 1.15 speed beyond 6 blocks and at
            // 0.6 when closer.
            m.getNavigation().moveTo(t, dist > 6 ? 1.15 : 0.6);
        }
        // Fires at most once per 8 ticks, and only within 7 blocks with line of sight.
        if (dist > 7 || m.tickCount % 8 != 0 || !m.hasLineOfSight(t)) {
            return;
        }
        m.getLookControl().setLookAt(t, 30f, 30f);
        Vec3 dir = t.getEyePosition().subtract(m.getEyePosition()).normalize();
        for (int i = 0; i < 2; i++) {
            // Each of the two fireballs gets Gaussian jitter (sd 0.1) per axis added to the unit
            // aim direction. Each starts 0.6 blocks out along the aim's horizontal part, 0.3 below
            // eye height.
            SmallFireball f = new SmallFireball(level, m, dir.add(m.getRandom().nextGaussian() * 0.1,
                    m.getRandom().nextGaussian() * 0.1, m.getRandom().nextGaussian() * 0.1));
            f.setPos(m.getX() + dir.x * 0.6, m.getEyeY() - 0.3, m.getZ() + dir.z * 0.6);
            level.addFreshEntity(f);
        }
        level.sendParticles(ParticleTypes.FLAME, m.getX() + dir.x, m.getEyeY() - 0.3, m.getZ() + dir.z,
                10, 0.2, 0.2, 0.2, 0.06);
        level.playSound(null, m.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 0.8f, 0.6f);
    }

    private static void officer(Mob m, LivingEntity t, ServerLevel level, CompoundTag tag) {
        // The sw_called flag limits each officer to one call for backup.
        if (tag.getBoolean("sw_called")) {
            return;
        }
        boolean sees = m.hasLineOfSight(t);
        // Seen ticks build up without needing to be consecutive, and they are not cleared when the
        // target is lost.
        int see = tag.getInt("sw_seen") + (sees ? 1 : 0);
        tag.putInt("sw_seen", see);
        // The radio line is sent once, on the tick the count hits exactly 20, and only if that
        // tick has line of sight to a player.
        if (see == 20 && sees && t instanceof Player p) {
            p.displayClientMessage(Component.literal("§6[" + m.getName().getString() + "] §f\"This is squad leader, requesting backup!\""), false);
        }
        // Backup arrives at 80 seen ticks, about 4 s of total sight.
        if (see < 80) {
            return;
        }
        tag.putBoolean("sw_called", true);
        // Summons 2 or 3 reinforcements.
        int count = 2 + m.getRandom().nextInt(2);
        Vec3 away = m.position().subtract(t.position()).normalize();
        for (int i = 0; i < count; i++) {
            // The angle points away from the target through the officer, spread ±0.8 rad. The x,z
            // column 18 blocks out is passed to Build.surface for the spawn block.
            double ang = Math.atan2(away.z, away.x) + (m.getRandom().nextDouble() - 0.5) * 1.6;
            double d = 18;
            BlockPos spawnPos = Build.surface(level, (int) (m.getX() + Math.cos(ang) * d), (int) (m.getZ() + Math.sin(ang) * d));
            // The first reinforcement has a chance to be a death trooper.
            var type = (i == 0 && m.getRandom().nextInt(3) == 0)
                    ? ModEntities.DEATH_TROOPER.get()
                    : ModEntities.STORMTROOPER.get();
            Mob reinf = type.create(level);
            // create can return null; that slot is skipped, so fewer reinforcements may arrive.
            if (reinf == null) {
                continue;
            }
            reinf.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, 0, 0);
            reinf.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.REINFORCEMENT, null);
            // Pre-writing NONE makes onJoin skip the roll, so reinforcements never become officers
            // that could call further backup.
            reinf.getPersistentData().putString(ROLE, Role.NONE.name());
            // The officer's mission UUID and id are carried over so reinforcements share its
            // mission.
            if (m.getPersistentData().hasUUID("sw_mission")) {
                reinf.getPersistentData().putUUID("sw_mission", m.getPersistentData().getUUID("sw_mission"));
                reinf.getPersistentData().putInt("sw_mission_id", m.getPersistentData().getInt("sw_mission_id"));
            }
            // The target is set before the reinforcement is added, so it joins already hunting the
            // same entity.
            reinf.setTarget(t);
            level.addFreshEntity(reinf);
        }
        level.playSound(null, m.blockPosition(), SoundEvents.RAID_HORN.value(), SoundSource.HOSTILE, 0.6f, 1.6f);
        if (t instanceof Player p) {
            p.displayClientMessage(Component.literal("§c⚠ Imperial reinforcements inbound!"), true);
        }
    }
}

/*
 * Every 60 server ticks, walks all players, finds live bosses within 48 blocks of each and handles
 * each boss once per pass. Party size is the number of non-spectator, non-creative players within
 * 48 blocks of the boss, capped at 4. The largest size already applied is kept in the boss's
 * persistent "swm_coop", so a boss is rescaled only when its party grows. Rescaling replaces two
 * named modifiers and heals the boss by the max-health gain.
 */
package com.pelvinor.combat;

import com.pelvinor.entity.AtAtEntity;
import com.pelvinor.entity.BobaFettEntity;
import com.pelvinor.entity.DarthVaderBossEntity;
import com.pelvinor.entity.DuelistBossEntity;
import com.pelvinor.entity.GrievousEntity;
import com.pelvinor.entity.JangoFettEntity;
import com.pelvinor.entity.JediBossEntity;
import com.pelvinor.entity.PalpatineBossEntity;
import com.pelvinor.entity.RancorEntity;
import com.pelvinor.entity.SithBossEntity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Co-op boss scaling: every 60 ticks, each boss near a player gains max health and (less)
 * attack damage for every extra non-spectator, non-creative player within 48 blocks, counting
 * at most four. The scaling only ever goes up.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class CoopScaling {
    private CoopScaling() {}

    /**
     * The boss types that receive co-op scaling.
     */
    public static boolean isBoss(Mob m) {
        return m instanceof DuelistBossEntity
                || m instanceof GrievousEntity
                || m instanceof JangoFettEntity
                || m instanceof RancorEntity
                || m instanceof DarthVaderBossEntity
                || m instanceof PalpatineBossEntity
                || m instanceof SithBossEntity
                || m instanceof BobaFettEntity
                || m instanceof AtAtEntity
                || m instanceof JediBossEntity;
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        if (e.getServer().getTickCount() % 60 != 0) return;
        Set<Mob> seen = new HashSet<>();
        for (ServerPlayer p : e.getServer().getPlayerList().getPlayers()) {
            ServerLevel level = p.serverLevel();
            for (Mob boss : level.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(48),
                    m -> m.isAlive() && isBoss(m))) {
                // A boss near several players is processed only once per pass.
                if (!seen.add(boss)) continue;
                int party = Math.min(4, level.getPlayers(q -> !q.isSpectator() && !q.isCreative()
                        && q.distanceToSqr(boss) < 48 * 48).size());
                // An unset value reads as 0 and is treated as 1, so a lone player never triggers
                // scaling.
                int applied = Math.max(1, boss.getPersistentData().getInt("swm_coop"));
                if (party <= applied) continue;
                boss.getPersistentData().putInt("swm_coop", party);
                float before = boss.getMaxHealth();
                set(boss.getAttribute(Attributes.MAX_HEALTH), "coop_health", 0.6 * (party - 1));
                set(boss.getAttribute(Attributes.ATTACK_DAMAGE), "coop_damage", 0.15 * (party - 1));
                // Heals by the rise in max health; going from party 2 to 3 on a 200 base, max goes
                // 320 to 440 and the boss heals 120.
                boss.heal(boss.getMaxHealth() - before);
                // The message reaches every player within 48 blocks, spectators and creative
                // players included.
                for (ServerPlayer q : level.getPlayers(q -> q.distanceToSqr(boss) < 48 * 48))
                    q.displayClientMessage(Component.literal("§c⚠ " + boss.getName().getString()
                            + " grows stronger against a squad of " + party), true);
            }
        }
    }

    private static void set(AttributeInstance inst,
                            String path, double bonus) {
        // Mobs lacking the attribute are skipped.
        if (inst == null) return;
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("pelvinor", path);
        // Removing by id first lets the new bonus replace the old one instead of stacking or
        // clashing with it.
        inst.removeModifier(id);
        inst.addPermanentModifier(new AttributeModifier(id, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }
}

package com.pelvinor.entity;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.force.Alignment;
import com.pelvinor.force.ForceData;
import com.pelvinor.geopol.Geopol;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * Cancels player damage against protected beings: civilians in sheltered places,
 * questgivers, named friends and peaceful allies. Civilians outside shelter are also
 * spared stray damage that was not a deliberate strike.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class ProtectedNpcs {
    private ProtectedNpcs() {}

    /** Citizens, Ewoks and Wookiee allies that are not reserved. */
    public static boolean civilian(Entity entity) {
        // Wookiees count only when they are AllyNpcEntity of kind WOOKIEE; any reserved entity is
        // excluded even when its type matches.
        return (entity instanceof CitizenEntity
                    || entity instanceof EwokEntity
                    || (entity instanceof AllyNpcEntity a
                            && a.kind() == AllyNpcEntity.Kind.WOOKIEE))
                && !reserved(entity);
    }

    /** True for AI-less mobs, VIPs, companions and anything carrying a "swm_" tag. */
    public static boolean reserved(Entity entity) {
        // && binds tighter than ||, so the first term is "is a Mob with no AI"; any one of the
        // four terms reserves the entity.
        return entity instanceof Mob mob && mob.isNoAi()
                || entity.getPersistentData().hasUUID("sw_vip")
                || Companions.owner(entity) != null
                || entity.getTags().stream().anyMatch(tag -> tag.startsWith("swm_"));
    }

    /** True for citizens when shopkeeper protection is enabled, or for anything inside a safe zone. */
    public static boolean sheltered(Entity entity) {
        // Reads as (citizen and shopkeeper protection on) or safe zone; safe zones shelter every
        // entity type.
        return entity instanceof CitizenEntity
                && PelviNorConfig.protectShopkeepers()
                || Geopol.safeZone(entity.level(), entity.blockPosition());
    }

    /** True when this player's damage should pass the being by: explosions, and non-projectile
     *  harm not from a melee strike this tick. Mission targets and Jedi foes get no such pass. */
    public static boolean bystander(LivingEntity entity, DamageSource source, Player wielder) {
        // Either exemption returns false before the explosion check, so these players hurt
        // civilians even with blasts.
        if (entity.getPersistentData().hasUUID("sw_mission") || // hunt targets are fair game
                Alignment.jediFoe(ForceData.get(wielder)))
            return false;
        if (source.is(DamageTypeTags.IS_EXPLOSION)) return true;
        // A melee hit is deliberate only when its tick stamp equals the current game time; a stamp
        // from an earlier tick counts as stray.
        return !(source.getDirectEntity() instanceof Projectile)
                && entity.getPersistentData().getLong(STRUCK) != entity.level().getGameTime();
    }

    /** True when this exact strike must never land. */
    public static boolean isProtected(LivingEntity entity, Player player) {
        // A recipe duelist, or a campaign rival targeting this player, may be fought.
        if (entity.getTags().contains("swm_recipe_duel")
                || entity.getTags().contains("swm_campaign")
                        && entity instanceof Mob mob && mob.getTarget() == player)
            return false;
        // Mission targets are always fair game.
        if (entity.getPersistentData().hasUUID("sw_mission")) return false;
        // Civilians are protected only when sheltered; unsheltered ones fall to the bystander
        // check in onHurt instead.
        if (civilian(entity)) return sheltered(entity);
        return switch (entity) {
            // Reached only by reserved citizens, since non-reserved ones returned above; these are
            // always protected.
            case CitizenEntity ignored -> true;
            case JabbaEntity ignored -> true;
            case R2D2Entity ignored -> true;
            case YodaEntity ignored -> true;
            case AllyNpcEntity ally -> switch (ally.kind()) {
                case C3PO, BARTENDER, BOUNTY_BROKER, PADME, YOUNGLING -> true;
                default -> ally.getTarget() != player; // an ally fighting this player may be struck back
            };
            // Obi-Wan and Ahsoka can be hit back only by the player they are currently targeting.
            case ObiWanEntity ignored -> ((Mob) entity).getTarget() != player;
            case AhsokaEntity ignored -> ((Mob) entity).getTarget() != player;
            default -> false;
        };
    }

    /** Stamps the game time at which a civilian was struck in melee. */
    @SubscribeEvent
    public static void onStrike(AttackEntityEvent event) {
        // Runs on the melee swing before damage, so onHurt in the same tick sees a matching stamp.
        if (civilian(event.getTarget()))
            event.getTarget().getPersistentData().putLong(STRUCK, event.getTarget().level().getGameTime());
    }

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        var victim = event.getEntity();
        if (victim.level().isClientSide) return;
        // Only damage traced to a non-creative player is filtered; mob, environmental and creative
        // damage always goes through.
        if (!(event.getSource().getEntity() instanceof Player attacker) || attacker.isCreative()) return;
        if (isProtected(victim, attacker)) {
            event.setCanceled(true); // the blow is called off (AoE, flames, everything)
            // Sends the message only every 10 ticks, so fast or area hits do not flood the action
            // bar.
            if (attacker.tickCount % 10 == 0)
                attacker.displayClientMessage(Component
                        .literal("§7" + victim.getName().getString() + " is under the Republic's protection."), true);
        } else if (civilian(victim) && bystander(victim, event.getSource(), attacker)) {
            event.setCanceled(true); // stray damage passes over the civilian
        }
    }

    /**
     * Persistent-data key for the tick when a civilian was last struck in melee.
     */
    private static final String STRUCK = "sw_struck";
}

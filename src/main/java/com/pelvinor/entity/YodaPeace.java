/*
 * Cancels any target change where a Darth Vader or Palpatine boss would target a Yoda entity, or a
 * Yoda entity would target one of them.
 */
package com.pelvinor.entity;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/** Keeps Yoda and the Sith bosses from targeting each other. */
@EventBusSubscriber(modid = "pelvinor")
public final class YodaPeace {
    private YodaPeace() {}

    private static boolean sith(Object e) {
        return e instanceof DarthVaderBossEntity
                || e instanceof PalpatineBossEntity;
    }

    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent e) {
        // A null new target means the mob is dropping its target, which is always allowed.
        if (e.getNewAboutToBeSetTarget() == null) return;
        // && binds tighter than ||, so this tests two separate pairs: Sith attacker with Yoda
        // target, or Yoda attacker with Sith target.
        if (sith(e.getEntity())
                && e.getNewAboutToBeSetTarget() instanceof YodaEntity
                || e.getEntity() instanceof YodaEntity
                && sith(e.getNewAboutToBeSetTarget()))
            e.setCanceled(true);
    }
}

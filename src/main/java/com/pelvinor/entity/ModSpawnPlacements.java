/*
 * Registers one ground spawn rule for each listed mod creature type when
 * RegisterSpawnPlacementsEvent fires on the mod bus. Each type spawns on the ground at the
 * leaf-ignoring motion-blocking heightmap, must pass the standard mob spawn checks, and needs raw
 * brightness above 4. REPLACE overrides any placement already set for that type.
 */
package com.pelvinor.entity;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/** Ground spawn placements for the mod's mobs.  */
@net.neoforged.fml.common.EventBusSubscriber(modid = "pelvinor", bus = EventBusSubscriber.Bus.MOD)
public class ModSpawnPlacements {
    @SubscribeEvent
    public static void register(RegisterSpawnPlacementsEvent e) {
        ground(e, ModEntities.STORMTROOPER.get());
        ground(e, ModEntities.BATTLE_DROID.get());
        ground(e, ModEntities.MANDALORIAN.get());
        ground(e, ModEntities.BOBA_FETT.get());
        ground(e, ModEntities.AT_AT.get());
        ground(e, ModEntities.AT_ST.get());
        ground(e, ModEntities.SITH_BOSS.get());
        ground(e, ModEntities.WOOKIEE.get());
        // These three types are listed by their shared Monster type; the rule applied to them is
        // the same as for the rest.
        for (EntityType<? extends Monster> t : List.of(
                ModEntities.TUSKEN_RAIDER.get(), ModEntities.SUPER_BATTLE_DROID.get(), ModEntities.DROIDEKA.get()))
            ground(e, t);
        ground(e, ModEntities.EWOK.get());
        ground(e, ModEntities.CLONE_TROOPER.get());
        ground(e, ModEntities.TAUNTAUN.get());
        ground(e, ModEntities.BANTHA.get());
        ground(e, ModEntities.VARACTYL.get());
        ground(e, ModEntities.FATHIER.get());
    }

    /**
     * Generic over Mob so that every listed type fits. Raw brightness is read with no sky
     * darkening subtracted (0), so a brightness of 5 passes and 4 fails.
     */
    private static <T extends Mob> void ground(RegisterSpawnPlacementsEvent e, EntityType<T> type) {
        e.register(type, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (t, level, reason, pos, random) -> Mob.checkMobSpawnRules(t, level, reason, pos, random)
                        && level.getRawBrightness(pos, 0) > 4, // only where there is some light
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }
}

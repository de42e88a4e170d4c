/*
 * Spawns fixed characters, vehicles and settlement traders for the planet whose dimension name
 * matches a case, at horizontal offsets from base. add picks the set by that name and hands each
 * single entity to put, which drops it onto the surface column and spawns it so it does not
 * despawn. Traders are passed on to Settlements.populate at their own offset.
 */
package com.pelvinor.world.structure;

import com.pelvinor.economy.Market;
import com.pelvinor.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

/**
 * Named characters, settlers, ships and walkers placed around a planet's base
 * position. Everything is given as offsets from that position and dropped
 * onto the surface.
 */
final class MapResidents {
    private MapResidents() {}

    static void add(ServerLevel level, BlockPos base) {
        // Only the path part of the dimension id is used, so the namespace plays no part in
        // choosing a case.
        String planet = level.dimension().location().getPath();
        switch (planet) {
            case "tatooine" -> {
                put(level, base, ModEntities.BARTENDER.get(), 6, 4);
                put(level, base, ModEntities.BOUNTY_BROKER.get(), -6, 5);
                put(level, base, ModEntities.C3PO.get(), 3, -5);
                put(level, base, ModEntities.R2D2.get(), 4, -5);
                put(level, base, ModEntities.OBI_WAN.get(), -10, -8);
                // settlement traders
                Settlements.populate(level, base.offset(25, 0, 10), planet, 5, level.random,
                        Market.Profession.SCRAPPER, Market.Profession.GUNSMITH, Market.Profession.SABERSMITH);
                // A Republic starfighter and an AT-ST
                put(level, base, ModEntities.REPUBLIC_STARFIGHTER.get(), 14, -12);
                put(level, base, ModEntities.AT_ST.get(), -40, 30);
            }
            case "naboo" -> {
                put(level, base, ModEntities.PADME.get(), 5, 5);
                put(level, base, ModEntities.C3PO.get(), 6, 6);
                Settlements.populate(level, base.offset(-20, 0, 15), planet, 5, level.random,
                        Market.Profession.MERCHANT, Market.Profession.ARMORER);
                put(level, base, ModEntities.REPUBLIC_STARFIGHTER.get(), 14, -12);
                // a squad of battle droids...
                for (int i = 0; i < 4; i++) {
                    // The four droids stand in a row at x offsets 40, 42, 44 and 46, all at z
                    // offset 40.
                    put(level, base, ModEntities.BATTLE_DROID.get(), 40 + i * 2, 40);
                }
                // ...and an AT-AT further out.
                put(level, base, ModEntities.AT_AT.get(), 80, -60);
            }
            case "coruscant" -> {
                put(level, base, ModEntities.MACE_WINDU.get(), 6, 0);
                put(level, base, ModEntities.YODA.get(), 7, 2);
                for (int i = 0; i < 4; i++) {
                    // The younglings stand at x offsets -4, -2, 0 and 2 along z offset 6.
                    put(level, base, ModEntities.YOUNGLING.get(), -4 + i * 2, 6);
                }
                put(level, base, ModEntities.JEDI_BOSS.get(), -6, -6);
                put(level, base, ModEntities.REPUBLIC_STARFIGHTER.get(), 12, 12);
            }
            // Any other dimension gets no residents.
            default -> {}
        }
    }

    private static void put(ServerLevel level, BlockPos base, EntityType<? extends Mob> type, int dx, int dz) {
        // Only the x and z of base plus the offsets are used. The height comes from the surface at
        // that column, so base's y has no effect.
        BlockPos s = Build.surface(level, base.getX() + dx, base.getZ() + dz);
        Mob mob = type.create(level);
        // EntityType.create may return null; in that case this resident is skipped without error.
        if (mob == null) return;
        // The mob is centred on the block with a random yaw from 0 to 360 and a level pitch.
        mob.moveTo(s.getX() + 0.5, s.getY(), s.getZ() + 0.5, level.random.nextFloat() * 360f, 0f);
        // Runs the mob's own spawn setup with the STRUCTURE reason before it is added, passing no
        // extra spawn data.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(s), MobSpawnType.STRUCTURE, null);
        // Keeps the mob from despawning when no player is near.
        mob.setPersistenceRequired();
        level.addFreshEntity(mob);
    }
}

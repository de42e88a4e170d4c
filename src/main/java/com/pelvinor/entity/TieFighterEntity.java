package com.pelvinor.entity;

import com.pelvinor.registry.ModItems;
import com.pelvinor.ship.ShipLayouts;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Imperial TIE fighter; flies with the fighter AI by default. */
public class TieFighterEntity extends StarshipEntity {
    public TieFighterEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        // fighterAi is set in the constructor so every TIE, spawned or loaded, starts under the
        // fighter AI.
        this.fighterAi = true;     // flies with the fighter AI
    }

    /** TIEs belong to the Empire. */
    @Override
    public Faction faction() { return Faction.EMPIRE; }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 90).add(Attributes.ARMOR, 6)
                .add(Attributes.FOLLOW_RANGE, 96).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    @Override protected float maxSpeed() { return 1.8F; }
    @Override public float hullScale() { return 1.8F; }
    @Override public ShipLayouts layout() { return ShipLayouts.TIE; }
    // Twin cannons up front.
    @Override protected Vec3[] gunOffsets() {
        return new Vec3[]{new Vec3(-0.6, -0.4, 1.9), new Vec3(0.6, -0.4, 1.9)};
    }
    @Override protected float boltDamage() { return 5F; }

    /** Despawns beyond 160 blocks from the closest player unless player-owned or parked. */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // distanceToClosestPlayer is squared, hence 160 squared; player-owned or parked TIEs never
        // despawn by distance.
        return !playerOwned && !parked && distanceToClosestPlayer > 160 * 160;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Salvage: 2-4 durasteel ingots, and a 1-in-3 chance of plastoid sheets.
        spawnAtLocation(new ItemStack(ModItems.DURASTEEL_INGOT.get(), 2 + random.nextInt(3)));
        // Exactly 0 out of 0 to 2 means a one-in-three chance, always for a stack of 2 sheets.
        if (random.nextInt(3) == 0) spawnAtLocation(new ItemStack(ModItems.PLASTOID_SHEET.get(), 2));
    }
}

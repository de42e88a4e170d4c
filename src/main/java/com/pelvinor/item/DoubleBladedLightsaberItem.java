package com.pelvinor.item;

import com.pelvinor.registry.ModSounds;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * Double-bladed lightsaber. Every hit also sweeps the other blade through
 * nearby mobs. Red blades get a black hilt, the rest silver.
 */
public class DoubleBladedLightsaberItem extends LightsaberItem {

    public DoubleBladedLightsaberItem(Properties properties, Color color) {
        // High attack damage, slow swing.
        super(properties, color, Style.DOUBLE, Effect.NONE,
                color == Color.RED ? Hilt.BLACK : Hilt.SILVER, 14.0f, -1.2f);
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        boolean result = super.hurtEnemy(stack, target, attacker);
        // Sweeps only follow a hit the parent accepted, and only on the server.
        if (result && attacker.level() instanceof ServerLevel level) {
            // The other blade sweeps everything else within reach.
            AABB area = attacker.getBoundingBox().inflate(3.5);
            List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class, area,
                    e -> e != attacker && e != target);
            for (LivingEntity mob : nearby) {
                // Flat 7 damage per nearby mob, half the base damage.
                mob.hurt(attacker.damageSources().mobAttack(attacker), 7.0f);
                level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                        mob.getX(), mob.getY() + 0.8, mob.getZ(), 1, 0, 0, 0, 0);
            }
            level.playSound(null, attacker.getX(), attacker.getY(), attacker.getZ(),
                    ModSounds.LIGHTSABER_SWING.get(), SoundSource.PLAYERS, 1.2f, 1.3f);
        }
        return result;
    }
}

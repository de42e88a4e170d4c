package com.pelvinor.item;

import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.TurretEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

/**
 * A packed defense turret. Used on a block it sets up a turret of its kind there, owned by the
 * player; packing the turret up gives this item back.
 */
public class TurretItem extends Item {

    private final TurretEntity.Kind kind;

    public TurretItem(Item.Properties properties) {
        // Without a kind, the turret is the light one.
        this(properties, TurretEntity.Kind.LIGHT);
    }

    public TurretItem(Item.Properties properties, TurretEntity.Kind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // The client reports success without spawning anything; the server places the turret.
        if (!(ctx.getLevel() instanceof ServerLevel l)) return InteractionResult.SUCCESS;
        TurretEntity turret = ModEntities.DEFENSE_TURRET.get().create(l);
        // The item is kept when the entity cannot be created.
        if (turret == null) return InteractionResult.FAIL;
        // Set on the block next to the clicked face; on top of a turret mount it counts as mounted.
        BlockPos on = ctx.getClickedPos().relative(ctx.getClickedFace());
        Vec3 at = Vec3.atBottomCenterOf(on);
        Player p = ctx.getPlayer();
        // Faces where the player faces; with no player it faces yaw 0.
        turret.moveTo(at.x, at.y, at.z, p != null ? p.getYRot() : 0f, 0f);
        turret.setKind(kind);
        if (p != null) turret.setOwner(p.getUUID());
        l.addFreshEntity(turret);
        l.playSound(null, on, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 1f, 1.2f);
        // The item is used up for anyone but a creative player, including when there is no player.
        if (p == null || !p.getAbilities().instabuild) ctx.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}

package com.pelvinor.client;

import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.ship.ShipCollision;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Third-person chase camera for flight. The camera sits behind and above the
 * ship, further out for bigger ships. The line from the ship's centre to that
 * spot is traced through the blocks; the first solid, non-soft block pulls the
 * camera in to just in front of it.
 */
public final class ShipCamera {
    private ShipCamera() { }

    /**
     * Camera position behind the ship the viewer rides (interpolated with
     * {@code pt}), or {@code null} when the viewer isn't riding a ship.
     */
    public static Vec3 chase(BlockGetter level,
                             Entity viewer,
                             Vec3 forward,
                             float pt) {
        // Null here means the caller should keep its normal camera.
        if (!(viewer.getVehicle() instanceof StarshipEntity ship)) return null;
        double w = ship.getBbWidth(), h = ship.getBbHeight();
        Vec3 pivot = ship.getPosition(pt).add(0, h * 0.5, 0);
        // Worked values for a ship 4 wide and 2 high: distance 3 + 3.4 + 0.6 = 7.0 blocks, and
        // lift 0.8 + 1.0 = 1.8 blocks.
        double dist = 3.0 + w * 0.85 + h * 0.3;
        double lift = 0.8 + h * 0.5;
        Vec3 want = pivot.subtract(forward.scale(dist)).add(0, lift, 0);

        BlockHitResult hit = BlockGetter.traverseBlocks(
                pivot, want, level,
                (lv, pos) -> {
                    BlockState s = lv.getBlockState(pos);
                    // Air and blocks that ShipCollision.soft accepts never block the camera.
                    if (s.isAir() || ShipCollision.soft(s)) return null;
                    return s.getCollisionShape(lv, pos).clip(pivot, want, pos);
                },
                lv -> null);
        if (hit == null) return want;
        Vec3 back = pivot.subtract(hit.getLocation());
        // Steps back toward the pivot by 0.40 blocks, or less when the hit is closer than that, so
        // the camera never passes the pivot.
        return hit.getLocation().add(back.normalize().scale(Math.min(0.40, back.length())));
    }
}

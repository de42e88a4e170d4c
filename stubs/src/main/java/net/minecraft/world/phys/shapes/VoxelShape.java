// Stand-in for the Minecraft/NeoForge host: VoxelShape.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) { this.box = box; }

    public boolean isEmpty() { return box == null; }
    public AABB bounds() { return box == null ? new AABB(0, 0, 0, 0, 0, 0) : box; }
    /**
     * Samples 65 points and always reports UP; Minecraft computes the exact entry point and face.
     */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (box == null) return null;
        AABB b = box.move(pos.getX(), pos.getY(), pos.getZ());
        for (int i = 0; i <= 64; i++) {
            Vec3 at = from.lerp(to, i / 64.0);
            if (b.contains(at)) return new BlockHitResult(at, net.minecraft.core.Direction.UP, pos, false);
        }
        return null;
    }
}

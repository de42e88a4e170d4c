package com.pelvinor.ship;

import com.pelvinor.entity.StarshipEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Forgiving terrain collision for flying ships. Leaves never stop or trap a hull, and a block it
 * already overlaps stops it only from going deeper in; a blocked hull first tries to climb a low
 * step, then slides along the axes that are still clear.
 */
public final class ShipCollision {
    private ShipCollision() { }

    /** Highest step a hull of scale 1 climbs, and the rise tried per test. */
    private static final double CLIMB = 1.5, RISE = 0.5;

    /** The move that gets through, and whether the hull climbed to make it. */
    public record Result(Vec3 move, boolean climbing) { }

    /** Resolves a move against terrain; {@code climb} lets a blocked hull step up. */
    public static Result resolve(StarshipEntity ship, Vec3 move, float hullScale, boolean climb) {
        AABB box = ship.getBoundingBox();
        // The whole move is clear, so it is returned unchanged and unmarked as a climb.
        if (clear(ship, box.move(move.x, move.y, move.z))) return new Result(move, false);
        // Only a hull moving sideways climbs; the lowest rise that clears the step wins.
        if (climb && (move.x != 0 || move.z != 0)) {
            // Rises go up in 0.5 steps to 1.5 times the hull scale; at scale 2 that is 0.5, 1.0 …
            // 3.0. The 1.0e-6 keeps the top step when the product rounds just below it.
            for (double up = RISE; up <= CLIMB * hullScale + 1.0e-6; up += RISE) {
                // A downward y is dropped first, so a climbing hull never sinks as well; an upward
                // y keeps its own rise, with the step added on top.
                Vec3 m = new Vec3(move.x, Math.max(move.y, 0) + up, move.z);
                if (clear(ship, box.move(m.x, m.y, m.z))) return new Result(m, true);
            }
        }
        // Slide: keep each axis whose move stays clear.
        double y = clear(ship, box.move(0, move.y, 0)) ? move.y : 0;
        double x = clear(ship, box.move(move.x, y, 0)) ? move.x : 0;
        double z = clear(ship, box.move(x, y, move.z)) ? move.z : 0;
        return new Result(new Vec3(x, y, z), false);
    }

    /** Whether the box moves into no terrain that stops a hull: no block overlaps it more than the hull does now. */
    public static boolean clear(StarshipEntity ship, AABB box) {
        Level level = ship.level();
        AABB now = ship.getBoundingBox();
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            BlockState s = level.getBlockState(p);
            // Air and leaves never block, whatever their shape.
            if (s.isAir() || soft(s)) continue;
            VoxelShape shape = s.getCollisionShape(level, p);
            if (shape.isEmpty()) continue;
            AABB b = shape.bounds().move(p.getX(), p.getY(), p.getZ());
            // Measured against today's overlap, so a hull already inside a block may move out or
            // along it and is stopped only by going deeper. The 1.0e-6 absorbs rounding in the
            // volumes.
            if (overlap(b, box) > overlap(b, now) + 1.0e-6) return false;
        }
        return true;
    }

    /** The volume two boxes share. */
    private static double overlap(AABB a, AABB b) {
        // Each extent is clamped at 0, so boxes that only touch or lie apart share nothing. A unit
        // block and a unit box shifted 0.5 on x share 0.5 × 1 × 1 = 0.5.
        return Math.max(0, Math.min(a.maxX, b.maxX) - Math.max(a.minX, b.minX))
                * Math.max(0, Math.min(a.maxY, b.maxY) - Math.max(a.minY, b.minY))
                * Math.max(0, Math.min(a.maxZ, b.maxZ) - Math.max(a.minZ, b.minZ));
    }

    /** The block at a random point of the hull; {@code at} is set to its position. */
    public static BlockState sample(StarshipEntity ship, BlockPos.MutableBlockPos at) {
        AABB b = ship.getBoundingBox();
        RandomSource r = ship.getRandom();
        // Floor before the int cast, so negative coordinates round down: −0.3 gives −1, where the
        // cast alone gives 0.
        at.set((int) Math.floor(b.minX + r.nextDouble() * (b.maxX - b.minX)),
                (int) Math.floor(b.minY + r.nextDouble() * (b.maxY - b.minY)),
                (int) Math.floor(b.minZ + r.nextDouble() * (b.maxZ - b.minZ)));
        return ship.level().getBlockState(at);
    }

    /** Blocks a hull (and the chase camera) passes through. */
    public static boolean soft(BlockState s) {
        return s.is(BlockTags.LEAVES);
    }
}

/*
 * Draws a force-lightning arc as a jagged bolt from the entity's own position to its end offset,
 * using only coloured quads. render seeds a random source and calls bolt. bolt walks the line in
 * segments, jitters each joint, draws three layered strips per segment and may recurse for side
 * branches. strip turns each segment into two crossed quads. Because the seed mixes in the tick
 * count, the shape holds still within a tick and re-forms on the next one.
 */
package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pelvinor.entity.ForceLightningArc;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class ForceLightningRenderer extends EntityRenderer<ForceLightningArc> {

    public ForceLightningRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(ForceLightningArc entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        VertexConsumer buffer = buffers.getBuffer(RenderType.lightning());
        Matrix4f matrix = pose.last().pose();
        // The same seed and tick give the same run of random draws, so every frame inside one tick
        // redraws an identical bolt, while arcs with different seeds differ.
        RandomSource rng = RandomSource.create(entity.seed() + (long) entity.tickCount * 7919L);

        Vec3 end = entity.end();
        // The start is the origin because the pose already sits at the entity, so end acts as an
        // offset from it; the main bolt uses 10 segments at width 0.09, with branching on.
        bolt(buffer, matrix, rng, Vec3.ZERO, end, 10, 0.09f, true);
    }

    private static void bolt(VertexConsumer buffer, Matrix4f matrix, RandomSource rng,
                             Vec3 start, Vec3 end, int segments, float width, boolean branch) {
        Vec3 diff = end.subtract(start);
        double length = diff.length();

        Vec3 previous = start;
        for (int i = 1; i <= segments; i++) {
            double progress = (double) i / segments;
            // Jitter is zero at both ends and peaks mid-bolt: for a 10-block arc at i = 5 of 10,
            // sin(π/2) × 10 × 0.09 = 0.9, so each axis shifts by up to ±0.9. The final point gets
            // no jitter, so the bolt lands exactly on end.
            double jitter = i == segments ? 0.0 : Math.sin(progress * Math.PI) * length * 0.09;
            Vec3 next = start.add(diff.scale(progress))
                    .add((rng.nextDouble() - 0.5) * 2 * jitter,
                         (rng.nextDouble() - 0.5) * 2 * jitter,
                         (rng.nextDouble() - 0.5) * 2 * jitter);

            // layered translucent passes: wide faint halo, brighter core, near-white centre
            strip(buffer, matrix, previous, next, width * 2.6f, 0x305050FF);
            strip(buffer, matrix, previous, next, width * 1.4f, 0x607890FF);
            strip(buffer, matrix, previous, next, width * 0.5f, 0xE0E8F0FF);

            // Only the main bolt branches, never from its last two joints, with a one-in-four
            // chance per joint; branches pass false, so they never split again.
            if (branch && i < segments - 1 && rng.nextInt(4) == 0) {
                // A branch tip moves 12% of the main length onward along the bolt, plus 18% in a
                // random direction taken from a normalised Gaussian vector.
                Vec3 branchEnd = next.add(diff.normalize().scale(length * 0.12))
                        .add(new Vec3(rng.nextGaussian(), rng.nextGaussian(),
                        rng.nextGaussian()).normalize().scale(length * 0.18));
                // Branches are shorter and thinner: 4 segments at 60% of the parent width.
                bolt(buffer, matrix, rng, next, branchEnd, 4, width * 0.6f, false);
            }
            previous = next;
        }
    }

    private static void strip(VertexConsumer buffer, Matrix4f matrix, Vec3 from, Vec3 to, float size, int argb) {
        Vec3 axis = to.subtract(from).normalize();
        // The helper axis switches to X when the segment is nearly vertical, because crossing it
        // with an almost parallel Y would give a near-zero vector.
        Vec3 ortho = axis.cross(Math.abs(axis.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize().scale(size);
        // The second offset is perpendicular to both the segment and the first offset, so the two
        // quads cross at right angles and the bolt reads from any side.
        Vec3 other = axis.cross(ortho).normalize().scale(size);

        for (Vec3 side : new Vec3[]{ortho, other}) {
            // Vertices go from-minus, to-minus, to-plus, from-plus, so each group of four forms
            // one quad; only position and colour are written.
            buffer.addVertex(matrix, (float) (from.x - side.x), (float) (from.y - side.y), (float) (from.z - side.z)).setColor(argb);
            buffer.addVertex(matrix, (float) (to.x - side.x), (float) (to.y - side.y), (float) (to.z - side.z)).setColor(argb);
            buffer.addVertex(matrix, (float) (to.x + side.x), (float) (to.y + side.y), (float) (to.z + side.z)).setColor(argb);
            buffer.addVertex(matrix, (float) (from.x + side.x), (float) (from.y + side.y), (float) (from.z + side.z)).setColor(argb);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(ForceLightningArc entity) {
        // render never reads this; returning the block atlas only satisfies EntityRenderer.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}

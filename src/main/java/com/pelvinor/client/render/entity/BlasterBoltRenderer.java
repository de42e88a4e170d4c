package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pelvinor.entity.BlasterBolt;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws a blaster bolt as a glowing streak trailing back along its flight, coloured by its kind,
 * out of untextured translucent quads. Heavy bolts are thicker.
 */
public class BlasterBoltRenderer extends EntityRenderer<BlasterBolt> {
    /** Length of the streak in blocks. */
    private static final double LENGTH = 1.2;

    public BlasterBoltRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(BlasterBolt bolt, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        Vec3 motion = bolt.getDeltaMovement();
        // A bolt at rest has no direction to streak along.
        if (motion.lengthSqr() < 1.0e-6) return;
        // This type draws coloured vertices without texture or light, so none are supplied.
        VertexConsumer buffer = buffers.getBuffer(RenderType.lightning());
        Matrix4f matrix = pose.last().pose();
        // The tail points back along the motion, 1.2 blocks from the entity position.
        Vec3 tail = motion.normalize().scale(-LENGTH);
        // Glow half-widths come out at 0.198 (heavy) or 0.11, and core half-widths at 0.054 or
        // 0.03.
        float width = bolt.isHeavy() ? 0.09f : 0.05f;
        // coloured glow around a near-white core
        strip(buffer, matrix, tail, width * 2.2f, glow(bolt.kind()));
        // Drawn after the glow and more opaque (0xE0 against 0x80), so the core reads through it.
        strip(buffer, matrix, tail, width * 0.6f, 0xE0FFF4F0);
    }

    private static int glow(BlasterBolt.Kind kind) {
        return switch (kind) {
            case STANDARD -> 0x80FF2020;
            case REPUBLIC -> 0x802060FF;
            case ION -> 0x8080E0FF;
            case TIBANNA -> 0x80FF8020;
        };
    }

    /** Two crossed quads from the bolt's origin to the tail, so it has width from any angle. */
    private static void strip(VertexConsumer buffer, Matrix4f matrix, Vec3 to, float size, int argb) {
        Vec3 axis = to.normalize();
        // Crossing with X when the axis is near vertical (|y| > 0.9) avoids crossing near-parallel
        // vectors, which would give a near-zero side.
        Vec3 ortho = axis.cross(Math.abs(axis.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize().scale(size);
        // The second side is perpendicular to both the axis and the first side, so the two quads
        // cross at right angles.
        Vec3 other = axis.cross(ortho).normalize().scale(size);
        for (Vec3 side : new Vec3[]{ortho, other}) {
            // Each quad spans -side to +side, so its full width is twice size, and it runs from
            // the origin to the tail.
            buffer.addVertex(matrix, (float) -side.x, (float) -side.y, (float) -side.z).setColor(argb);
            buffer.addVertex(matrix, (float) (to.x - side.x), (float) (to.y - side.y), (float) (to.z - side.z)).setColor(argb);
            buffer.addVertex(matrix, (float) (to.x + side.x), (float) (to.y + side.y), (float) (to.z + side.z)).setColor(argb);
            buffer.addVertex(matrix, (float) side.x, (float) side.y, (float) side.z).setColor(argb);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(BlasterBolt bolt) {
        // The lightning render type uses no texture; the block atlas only satisfies the signature.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}

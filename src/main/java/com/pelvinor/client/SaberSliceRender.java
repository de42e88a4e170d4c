package com.pelvinor.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

/**
 * Two-halves death cut: when a lightsaber kills an entity, it renders as
 * two horizontal slabs pushed apart a widening gap for ~20 ticks — no
 * gore assets needed, just scissored half-model renders during the normal
 * death fade. A glowing seam in the saber's colour splits the halves.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class SaberSliceRender {

    /**
     * Game tick at which the cut began, and the seam colour as 0xRRGGBB; the top byte is replaced
     * with alpha when drawing.
     */
    private record Cut(long started, int color) { }

    /**
     * Keyed by entity id and read from the render thread while slice may be called elsewhere, so a
     * concurrent map is used. Entries are removed only when that entity renders again, after 20
     * ticks or alive.
     */
    private static final Map<Integer, Cut> CUTS = new ConcurrentHashMap<>();
    private SaberSliceRender() { }

    /**
     * Does nothing while no client level is loaded. A second call for the same id restarts the
     * effect with the new colour.
     */
    public static void slice(int entityId, int color) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) CUTS.put(entityId, new Cut(level.getGameTime(), color));
    }

    @SubscribeEvent
    public static void renderSplit(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        Cut cut = CUTS.get(entity.getId());
        if (cut == null) return;
        long age = entity.level().getGameTime() - cut.started();
        // The cut lasts 20 ticks from slice; a living entity with a stale entry (for example a
        // reused id) drops it and renders normally.
        if (age >= 20 || entity.isAlive()) { CUTS.remove(entity.getId()); return; }

        Minecraft mc = Minecraft.getInstance();
        // Window height in framebuffer pixels, the same space the scissor rectangles use.
        int height = mc.getWindow().getHeight();
        // Project a point at the body's vitals (chest) onto the screen to
        // find the cut line: the slice reads as through-the-body no matter
        // how small the mob is or how the camera is angled.
        int cutY = Mth.clamp(height - projectedCutY(entity, height, event.getPartialTick()), 1, height - 1);
        // Worked values: age 0 gives 0.10 blocks, age 10 and later gives 0.28 blocks.
        float spread = 0.10f + 0.018f * Math.min(age, 10); // blocks apart, widening for 10 ticks

        PoseStack pose = event.getPoseStack();
        LivingEntityRenderer renderer = event.getRenderer();
        EntityModel<?> model = renderer.getModel();
        var texture = renderer.getTextureLocation(entity);
        // Keeps the red hurt tint on both halves while hurtTime is still running.
        int overlay = OverlayTexture.pack(entity.hurtTime > 0 ? 1 : 0, 0);
        // The cancelled render would have posed the limbs and head; pose them the same way here.
        float pt = event.getPartialTick();
        float bodyYaw = Mth.rotLerp(pt, entity.yBodyRotO, entity.yBodyRot);
        renderer.getModel().setupAnim(entity, entity.walkAnimation.position(pt), entity.walkAnimation.speed(pt),
                entity.tickCount + pt, Mth.wrapDegrees(Mth.rotLerp(pt, entity.yHeadRotO, entity.yHeadRot) - bodyYaw),
                Mth.lerp(pt, entity.xRotO, entity.getXRot()));

        // Replace the vanilla render entirely
        event.setCanceled(true);

        // Scissor y counts up from the bottom of the window, so this box holds the screen area
        // below the cut line, and the next box holds the area above it.
        RenderSystem.enableScissor(0, 0, mc.getWindow().getWidth(), cutY);
        // Each half moves 'spread' along the pose's y axis and tilts 3 degrees, the two halves in
        // opposite directions.
        drawHalf(pose, event, model, texture, overlay, entity, bodyYaw, -spread, -3f);
        RenderSystem.enableScissor(0, cutY, mc.getWindow().getWidth(), height - cutY);
        drawHalf(pose, event, model, texture, overlay, entity, bodyYaw, spread, 3f);
        RenderSystem.disableScissor();

        // The glowing seam
        pose.pushPose();
        // The lightning render type gives the seam a translucent, untextured look.
        VertexConsumer lines = event.getMultiBufferSource().getBuffer(RenderType.lightning());
        Matrix4f mat = pose.last().pose();
        // Seam half-width: 58% of the hitbox width, never less than 0.16 blocks.
        float w = Math.max(0.16f, entity.getBbWidth() * 0.58f);
        float y = entity.getBbHeight() * 0.52f; // the cut runs through the vitals
        int rgb = cut.color();
        // Alpha 0xE0 over the saber colour for the lower edge; the upper edge is opaque white,
        // 0.025 blocks higher.
        int dark = 0xE0000000 | rgb;
        vertex(lines, mat, -w, y, 0f, dark);
        vertex(lines, mat, w, y, 0f, dark);
        vertex(lines, mat, w, y + 0.025f, 0f, 0xFFFFFFFF);
        vertex(lines, mat, -w, y + 0.025f, 0f, 0xFFFFFFFF);
        pose.popPose();
    }

    /**
     * Draws the whole model once; only the scissor box set by the caller decides which half is
     * seen.
     */
    private static void drawHalf(PoseStack pose, RenderLivingEvent.Pre<?, ?> event,
                                 EntityModel<?> model, ResourceLocation texture,
                                 int overlay, LivingEntity entity, float bodyYaw, float offset, float tilt) {
        pose.pushPose();
        // Pivot the topple about the cut line, so the halves buckle apart
        // around the point where the blade went through.
        float cutBlocks = entity.getBbHeight() * 0.52f;
        // Rotating about the cut height rather than the feet keeps both halves meeting near the
        // seam.
        pose.translate(0f, cutBlocks, 0f);
        pose.mulPose(Axis.ZP.rotationDegrees(tilt));
        // Undoes the pivot and adds the separation offset in a single step.
        pose.translate(0f, -cutBlocks + offset, 0f);
        // Into model space, as the cancelled render would: turned to the body's yaw, y pointing
        // down, and the model's origin 1.501 blocks above the feet.
        pose.mulPose(Axis.YP.rotationDegrees(180f - bodyYaw));
        pose.scale(-1f, -1f, 1f);
        pose.translate(0f, -1.501f, 0f);
        VertexConsumer buffer = event.getMultiBufferSource()
                .getBuffer(RenderType.entityCutoutNoCull(texture));
        model.renderToBuffer(pose, buffer, event.getPackedLight(), overlay, 0xFFFFFFFF);
        if (event.getMultiBufferSource() instanceof MultiBufferSource.BufferSource source) {
            source.endBatch(RenderType.entityCutoutNoCull(texture));
        }
        pose.popPose();
    }

    /**
     * Window-space y of the entity's vitals point, using the camera and the
     * full projection matrix.
     */
    private static int projectedCutY(LivingEntity entity, int windowHeight, float partialTick) {
        Camera camera =
                Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 rel = entity.position()
                .add(0, entity.getBbHeight() * 0.52, 0)
                .subtract(camera.getPosition());
        // The conjugate turns world-relative offsets into camera space.
        Quaternionf rot = camera.rotation().conjugate(new Quaternionf());
        Vector4f v = new Vector4f((float) rel.x, (float) rel.y, (float) rel.z, 1f);
        v.rotate(rot);
        Matrix4f proj = Minecraft.getInstance().gameRenderer.getProjectionMatrix(partialTick);
        v.mul(proj);
        // clip space y ∈ [-w, w]; screen y grows downward
        float ndcY = v.y / v.w;
        // NDC y of +1 maps to row 0 and -1 maps to windowHeight, so the result counts down from the
        // top.
        return Math.round((1f - ndcY) * 0.5f * windowHeight);
    }

    private static void vertex(VertexConsumer buffer, Matrix4f mat, float x, float y, float z, int color) {
        buffer.addVertex(mat, x, y, z).setColor(color);
    }
}

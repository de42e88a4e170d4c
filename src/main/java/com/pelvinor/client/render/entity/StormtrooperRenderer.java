/*
 * Draws stormtroopers with the player humanoid model, a fixed skin and an accessory layer of
 * armour boxes built by armour(). armour() is public and static and takes the layer, six colours
 * and a lens-glow switch, so other humanoid renderers can fit the same helmet, chest, belt and
 * pauldron layout in their own colours. It fills the given layer and hands it back, which lets the
 * constructor pass it straight into addLayer. On each frame, render sets the aiming arm pose
 * before the standard humanoid render.
 */
package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pelvinor.entity.StormtrooperEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

public class StormtrooperRenderer
        extends HumanoidMobRenderer<StormtrooperEntity, HumanoidModel<StormtrooperEntity>> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("pelvinor",
                    "textures/entity/stormtrooper.png");

    public StormtrooperRenderer(EntityRendererProvider.Context context) {
        super(context,
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5f);
        // The colours map in order to W, SHADE, LENS, GRILL, DARK and TUBE, and glowLens is false,
        // so this trooper gets no lens glow boxes.
        addLayer(armour(new AccessoryLayer<>(this),
                0xFFF2F2F4, 0xFFD4D6DA, 0xFF0E0F12, 0xFF55595F, 0xFF1C1D20, 0xFF8A8E96, false));
    }

    /**
     * Adds the trooper armour boxes to the given layer in the given colours;
     * the lenses glow only when {@code glowLens} is set.
     */
    public static <T extends Mob, M extends HumanoidModel<T>>
    AccessoryLayer<T, M> armour(AccessoryLayer<T, M> acc, int W, int SHADE, int LENS,
                                int GRILL, int DARK, int TUBE, boolean glowLens) {
        // Short alias for the head anchor, which most of the boxes below use.
        AccessoryLayer.Anchor H = AccessoryLayer.Anchor.HEAD;
        // Boxes are placed in the anchor part's space, where more negative y is higher and
        // negative z is the face side. Detail is layered by depth: the lower helmet's front sits
        // at z -4.30, the lenses and grilles at -4.60 to -4.40, and the respirator bars at -5.0 to
        // -4.9, each a little in front of the last. The pauldrons mirror each other, with the
        // right arm at x -3.40 to 1.40 and the left at -1.40 to 3.40.
        acc.box(H, -4.40f, -8.70f, -4.40f, 4.40f, -5.20f, 4.40f, W) // helmet dome
                .box(H, -3.60f, -9.20f, -3.60f, 3.60f, -8.70f, 3.60f, W) // crown
                .box(H, -4.50f, -5.20f, -4.30f, 4.50f, 0.20f, 4.50f, W) // lower helmet
                .box(H, -4.90f, -1.60f, -3.80f, 4.90f, 0.60f, 4.60f, SHADE) // helmet flare
                .box(H, -4.50f, -5.90f, -4.70f, 4.50f, -5.20f, -4.30f, W) // brow band
                .box(H, -3.60f, -5.20f, -4.60f, -0.70f, -3.90f, -4.40f, LENS) // lens L
                .box(H, 0.70f, -5.20f, -4.60f, 3.60f, -3.90f, -4.40f, LENS) // lens R
                .box(H, -3.80f, -3.90f, -4.60f, -2.40f, -3.30f, -4.40f, LENS)
                .box(H, 2.40f, -3.90f, -4.60f, 3.80f, -3.30f, -4.40f, LENS)
                .box(H, -0.50f, -4.60f, -4.90f, 0.50f, -2.40f, -4.40f, W) // nose plate
                .box(H, -1.30f, -2.40f, -4.90f, 1.30f, -0.90f, -4.40f, GRILL) // respirator
                // respirator bars proud of the grille
                .box(H, -1.0f, -2.2f, -5.0f, -0.7f, -1.1f, -4.9f, DARK)
                .box(H, -0.15f, -2.2f, -5.0f, 0.15f, -1.1f, -4.9f, DARK)
                .box(H, 0.7f, -2.2f, -5.0f, 1.0f, -1.1f, -4.9f, DARK)
                .box(H, -3.30f, -2.00f, -4.60f, -1.30f, -1.50f, -4.40f, GRILL) // cheek vents
                .box(H, 1.30f, -2.00f, -4.60f, 3.30f, -1.50f, -4.40f, GRILL)
                .box(H, -3.10f, -3.30f, -4.60f, -2.80f, -2.00f, -4.40f, GRILL)
                .box(H, 2.80f, -3.30f, -4.60f, 3.10f, -2.00f, -4.40f, GRILL)
                .box(H, -0.90f, -0.90f, -4.80f, 0.90f, 0.40f, -4.40f, W) // chin plate
                .box(H, -4.90f, -4.60f, -1.30f, -4.50f, -2.60f, 1.30f, SHADE) // ear pads
                .box(H, 4.50f, -4.60f, -1.30f, 4.90f, -2.60f, 1.30f, SHADE)
                .box(H, -5.00f, -4.00f, -0.40f, -4.90f, -3.20f, 0.40f, TUBE) // side tubes
                .box(H, 4.90f, -4.00f, -0.40f, 5.00f, -3.20f, 0.40f, TUBE)
                .box(AccessoryLayer.Anchor.BODY, -3.80f, 0.60f, -2.50f, 3.80f, 5.20f, -2.10f, W) // chest plate
                .box(AccessoryLayer.Anchor.BODY, -3.20f, 5.40f, -2.40f, 3.20f, 6.80f, -2.10f, DARK) // midsection band
                .box(AccessoryLayer.Anchor.BODY, -3.00f, 1.00f, 2.00f, 3.00f, 7.00f, 3.00f, SHADE) // back plate
                .box(AccessoryLayer.Anchor.BODY, -4.40f, 7.00f, -2.40f, 4.40f, 8.20f, 2.40f, W) // belt
                .box(AccessoryLayer.Anchor.BODY, -1.20f, 7.10f, -2.60f, 1.20f, 8.10f, -2.40f, TUBE) // belt buckle
                .box(AccessoryLayer.Anchor.RIGHT_ARM, -3.40f, -2.40f, -2.40f, 1.40f, 1.00f, 2.40f, W) // pauldron
                .box(AccessoryLayer.Anchor.LEFT_ARM, -1.40f, -2.40f, -2.40f, 3.40f, 1.00f, 2.40f, W);
        // The glow boxes sit inside the lens outlines, for example x -3.20 to -2.40 within lens
        // L's -3.60 to -0.70. They span z -4.70 to -4.62, just in front of the lens face at -4.60,
        // so they are not buried in it.
        if (glowLens)
            acc.glow(H, -3.20f, -4.90f, -4.70f, -2.40f, -4.30f, -4.62f, 0xFF50FF80)
                    .glow(H, 2.40f, -4.90f, -4.70f, 3.20f, -4.30f, -4.62f, 0xFF50FF80); // lens glow
        // Returns the same layer that was passed in, so the call can be nested inside addLayer.
        return acc;
    }

    @Override
    public void render(StormtrooperEntity e, float yaw, float pt,
                       PoseStack ps,
                       MultiBufferSource buf, int light) {
        // The constructor builds one model for this renderer and every trooper it draws uses it,
        // so the aim pose is set again on each call before drawing.
        AimPose.apply(getModel(), e); // aiming arm pose
        super.render(e, yaw, pt, ps, buf, light);
    }

    @Override
    public ResourceLocation getTextureLocation(StormtrooperEntity entity) {
        return TEXTURE;
    }
}

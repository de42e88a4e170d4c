/*
 * Draws citizen mobs with the player model and lets species change the look in three ways. First,
 * the constructor registers render layers of coloured boxes per species, and each layer draws only
 * for citizens of its own species. Second, scale() stretches the pose before drawing. Third,
 * getTextureLocation() picks a skin from the species and the entity's variant number. The VARIANTS
 * table is filled once at class load and only read afterwards.
 */
package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pelvinor.entity.CitizenEntity;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

/** Renders citizens with a player model plus species accessory pieces. */
public class CitizenRenderer extends HumanoidMobRenderer<CitizenEntity, PlayerModel<CitizenEntity>> {

    /**
     * Number of skin textures per species; getTextureLocation wraps the entity's variant number
     * into this range.
     */
    private static final Map<CitizenEntity.Species, Integer> VARIANTS = new EnumMap<>(CitizenEntity.Species.class);
    static {
        // Gives every species a count of 1 first, so the lookup in getTextureLocation always finds
        // an entry and unboxing never meets null.
        for (CitizenEntity.Species s : CitizenEntity.Species.values()) {
            VARIANTS.put(s, 1);
        }
        // These overrides must come after the loop, or the loop would reset them to 1.
        VARIANTS.put(CitizenEntity.Species.HUMAN, 4);
        VARIANTS.put(CitizenEntity.Species.TWILEK, 2);
        VARIANTS.put(CitizenEntity.Species.EWOK, 2);
    }

    /**
     * Adds one accessory layer for each species listed below; a species with no piece call here is
     * drawn with no extra boxes.
     */
    public CitizenRenderer(EntityRendererProvider.Context ctx) {
        // The false argument picks the wide-armed player model rather than the slim one; 0.5F is
        // the shadow radius.
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5F);

        // Twi'lek lekku hanging to shoulders.
        piece(CitizenEntity.Species.TWILEK, l -> l
                .box(AccessoryLayer.Anchor.HEAD, -3.0f,-4.0f,3.5f, -1.0f,9.0f,5.5f, 0xFF3A8AC8)
                .box(AccessoryLayer.Anchor.HEAD,  1.0f,-4.0f,3.5f,  3.0f,9.0f,5.5f, 0xFF3A8AC8));
        // Togruta montrals and head-tails.
        piece(CitizenEntity.Species.TOGRUTA, l -> l
                .box(AccessoryLayer.Anchor.HEAD, -4.0f,-12.0f,-1.0f, -2.0f,-7.5f,1.0f, 0xFFF2F2F2)
                .box(AccessoryLayer.Anchor.HEAD,  2.0f,-12.0f,-1.0f,  4.0f,-7.5f,1.0f, 0xFFF2F2F2)
                .box(AccessoryLayer.Anchor.HEAD, -3.5f, -3.0f, 4.0f, -1.0f, 5.0f,5.5f, 0xFFC85A2A)
                .box(AccessoryLayer.Anchor.HEAD,  1.0f, -3.0f, 4.0f,  3.5f, 5.0f,5.5f, 0xFFC85A2A));
        // Rodian snout and antennae.
        piece(CitizenEntity.Species.RODIAN, l -> l
                .box(AccessoryLayer.Anchor.HEAD, -1.2f,-4.0f,-6.0f, 1.2f,-2.0f,-4.0f, 0xFF3E7A38)
                .box(AccessoryLayer.Anchor.HEAD,  -3.2f,-11.0f,-0.5f, -2.4f,-8.0f,0.3f, 0xFF3E7A38)
                .box(AccessoryLayer.Anchor.HEAD,  2.4f,-11.0f,-0.5f,  3.2f,-8.0f,0.3f, 0xFF3E7A38));
        // Jawa hood, robe and glowing eyes.
        piece(CitizenEntity.Species.JAWA, l -> l
                .box(AccessoryLayer.Anchor.HEAD, -4.6f,-9.5f,-4.6f, 4.6f,0.5f,4.6f, 0xFF6A4A2E)
                .box(AccessoryLayer.Anchor.HEAD, -1.0f,-10.5f,-1.0f, 1.0f,-9.5f,1.0f, 0xFF5A3E26)
                .glow(AccessoryLayer.Anchor.HEAD, -3.0f,-5.0f,-4.75f, -1.2f,-4.0f,-4.65f, 0xFFFFD020)
                .glow(AccessoryLayer.Anchor.HEAD,  1.2f,-5.0f,-4.75f,  3.0f,-4.0f,-4.65f, 0xFFFFD020)
                .box(AccessoryLayer.Anchor.BODY, -4.6f,0.0f,-2.6f, 4.6f,22.0f,2.6f, 0xFF6A4A2E));
        // Gungan ear flaps and bill.
        piece(CitizenEntity.Species.GUNGAN, l -> l
                .box(AccessoryLayer.Anchor.HEAD, -5.5f,-6.0f,1.0f, -4.0f,8.0f,3.0f, 0xFFD89060)
                .box(AccessoryLayer.Anchor.HEAD,  4.0f,-6.0f,1.0f,  5.5f,8.0f,3.0f, 0xFFD89060)
                .box(AccessoryLayer.Anchor.HEAD, -2.0f,-4.0f,-7.5f,  2.0f,-1.0f,-4.0f, 0xFFE0A070));
        // Kaminoan head crest and long neck; height comes from scale.
        piece(CitizenEntity.Species.KAMINOAN, l -> l
                .box(AccessoryLayer.Anchor.HEAD, -3.0f,-9.0f,-2.0f, 3.0f,-8.0f,4.0f, 0xFFE8ECEE)
                .box(AccessoryLayer.Anchor.BODY, -1.5f,-4.0f,-1.5f, 1.5f,0.0f,1.5f, 0xFFE0E6E8));
        // Zabrak head horns.
        piece(CitizenEntity.Species.ZABRAK, l -> l
                .box(AccessoryLayer.Anchor.HEAD, -2.5f,-9.5f,-2.0f, -1.5f,-8.0f,-1.0f, 0xFFE8E0C8)
                .box(AccessoryLayer.Anchor.HEAD,  1.5f,-9.5f,-2.0f,  2.5f,-8.0f,-1.0f, 0xFFE8E0C8)
                .box(AccessoryLayer.Anchor.HEAD, -0.5f,-9.5f, 0.0f,  0.5f,-8.0f, 1.0f, 0xFFE8E0C8));
        // Mustafarian snout and back plate.
        piece(CitizenEntity.Species.MUSTAFARIAN, l -> l
                .box(AccessoryLayer.Anchor.HEAD, -1.0f,-3.5f,-6.5f, 1.0f,0.0f,-4.0f, 0xFF2A2226)
                .box(AccessoryLayer.Anchor.BODY, -3.5f,1.0f,2.0f,  3.5f,8.0f,4.0f, 0xFF5A5058));
    }

    /**
     * Every layer added here runs for every citizen, so the species check inside the wrapper keeps
     * one species' boxes off the others.
     */
    private void piece(CitizenEntity.Species species, Consumer<AccessoryLayer<CitizenEntity, PlayerModel<CitizenEntity>>> build) {
        AccessoryLayer<CitizenEntity, PlayerModel<CitizenEntity>> inner = new AccessoryLayer<>(this);
        // The boxes are configured once, at construction, before the wrapper is registered, not on
        // each frame.
        build.accept(inner);
        addLayer(new RenderLayer<>(this) {
            @Override
            public void render(PoseStack stack, MultiBufferSource buffers, int light, CitizenEntity entity,
                               float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                               float netHeadYaw, float headPitch) {
                // Species is an enum, so comparing with == is enough; the captured species fixes
                // which citizens this layer draws for.
                if (entity.species() == species) {
                    inner.render(stack, buffers, light, entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch);
                }
            }
        });
    }

    /**
     * Scales the whole model before it is drawn, so the accessory boxes shrink or grow with the
     * body. A Jawa, for example, renders at 0.60 of player size on every axis.
     */
    @Override
    protected void scale(CitizenEntity entity, PoseStack poseStack, float partialTickTime) {
        // Species height compression/expansion.
        switch (entity.species()) {
            case JAWA -> poseStack.scale(0.60f, 0.60f, 0.60f);   // short
            case EWOK -> poseStack.scale(0.55f, 0.55f, 0.55f);
            case WOOKIEE -> poseStack.scale(1.25f, 1.25f, 1.25f);
            // The Y axis is scaled apart from X and Z, which makes the body taller (1.25) and a
            // little narrower (0.95).
            case KAMINOAN -> poseStack.scale(0.95f, 1.25f, 0.95f); // thin and tallish
            case GUNGAN -> poseStack.scale(1.0f, 1.08f, 1.0f);
            // Any other species keeps the normal player size.
            default -> {}
        }
    }

    @Override
    public ResourceLocation getTextureLocation(CitizenEntity entity) {
        // Wookiees use one fixed skin outside the citizen folder, so their variant number is
        // ignored.
        CitizenEntity.Species s = entity.species();
        if (s == CitizenEntity.Species.WOOKIEE) {
            return ResourceLocation.fromNamespaceAndPath("pelvinor", "textures/entity/wookiee.png");
        }
        int variants = VARIANTS.get(s);
        // floorMod keeps the index in 0..variants-1 even for negative input. With 4 human skins,
        // variant -1 gives 3 and variant 9 gives 1; a Twi'lek with variant 5 and 2 skins gets 1.
        int v = Math.floorMod(entity.variant(), variants);
        // Locale.ROOT keeps the lowercase form the same in every locale. TWILEK with index 1
        // becomes textures/entity/citizen/twilek_1.png.
        return ResourceLocation.fromNamespaceAndPath("pelvinor", "textures/entity/citizen/"
                + s.name().toLowerCase(Locale.ROOT) + "_" + v + ".png");
    }
}

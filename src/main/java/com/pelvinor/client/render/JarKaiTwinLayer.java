/*
 * Draws a second copy of the player's main-hand item into the opposite hand, but only while
 * DualLightsaberItem.showsTwin reports true for that player. The nested Register subscriber
 * attaches one instance of this layer to each player renderer during renderer setup. It hands each
 * instance the shared in-hand item renderer that render later draws with.
 */
package com.pelvinor.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvinor.item.DualLightsaberItem;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Renders a copy of the main-hand item in the other hand while the twin blade is shown. */
public class JarKaiTwinLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private final ItemInHandRenderer items;

    public JarKaiTwinLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                           ItemInHandRenderer items) {
        super(parent);
        this.items = items;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buf, int light, AbstractClientPlayer p,
                       float limb, float limbAmt, float pt, float age, float yaw, float pitch) {
        // Checked before any pose is pushed, so players without the twin blade cost nothing and
        // leave the pose stack untouched.
        if (!DualLightsaberItem.showsTwin(p)) return;
        // The twin goes in the hand opposite the main arm: a right-handed player gets it in the
        // left hand, and the reverse.
        HumanoidArm arm = p.getMainArm().getOpposite();
        boolean left = arm == HumanoidArm.LEFT;
        pose.pushPose();
        getParentModel().translateToHand(arm, pose);
        pose.mulPose(Axis.XP.rotationDegrees(-90.0F));
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));
        // The sideways offset mirrors with the hand, -1/16 for the left and +1/16 for the right,
        // while the height and depth offsets are the same for both hands.
        pose.translate((left ? -1 : 1) / 16.0F, 0.125F, -0.625F);
        // The main-hand stack is drawn again in the opposite hand as the twin blade.
        items.renderItem(p, p.getMainHandItem(),
                left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                left, pose, buf, light);
        // Popping undoes the hand transforms above so they don't carry into layers drawn after
        // this one.
        pose.popPose();
    }

    /** Hook into every player renderer. */
    @EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Register {
        @SubscribeEvent
        public static void layers(EntityRenderersEvent.AddLayers e) {
            // Each skin model has its own renderer, and any renderer that isn't a PlayerRenderer
            // is skipped.
            for (PlayerSkin.Model model : e.getSkins()) {
                if (e.getSkin(model) instanceof PlayerRenderer r) {
                    r.addLayer(new JarKaiTwinLayer(r, e.getContext().getItemInHandRenderer()));
                }
            }
        }
    }
}

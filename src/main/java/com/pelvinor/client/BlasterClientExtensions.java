package com.pelvinor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvinor.client.render.BlasterRenderer;
import com.pelvinor.item.BlasterItem;
import com.pelvinor.registry.ModItems;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Shared client-side behaviour for every blaster: the item renderer, the held arm pose, the
 * first-person hand transform with recoil, and scope zoom while charging a charged shot.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "pelvinor")
public final class BlasterClientExtensions implements IClientItemExtensions {

    /**
     * Created on first request and then shared by every blaster item.
     */
    private static BlasterRenderer renderer;

    /** The registration fires on the mod bus, while the other handlers here use the game bus. */
    @EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Extensions {
        @SubscribeEvent
        public static void register(RegisterClientExtensionsEvent e) {
            BlasterClientExtensions.register(e);
        }
    }

    public static void register(RegisterClientExtensionsEvent e) {
        e.registerItem(new BlasterClientExtensions(),
            ModItems.BLASTER_PISTOL.get(), ModItems.BLASTER_RIFLE.get(), ModItems.HEAVY_BLASTER.get(),
            ModItems.DC17M_RIFLE.get(), ModItems.DLT20A_LONGBLASTER.get(), ModItems.Z6_ROTARY_BLASTER.get());
    }

    // Scope = an FOV pinch while a CHARGED shot charges, ramped over the first 8 ticks.
    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent e) {
        Player p = e.getPlayer();
        if (!p.isUsingItem() || !(p.getUseItem().getItem() instanceof BlasterItem b)
                || b.action() != BlasterItem.Action.CHARGED) return;
        // Zoom ramps linearly over the first 8 ticks of use, reaching full strength (FOV
        // multiplied by 0.35) at tick 8.
        float zoom = Math.min(1f, p.getTicksUsingItem() / 8f);
        e.setNewFovModifier(e.getNewFovModifier() * (1f - 0.65f * zoom));
    }

    @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        if (renderer == null) renderer = new BlasterRenderer();
        return renderer;
    }

    // Held like a bow (both arms raised) unless sprinting.
    @Override
    public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        return entity.isSprinting() ? HumanoidModel.ArmPose.ITEM : HumanoidModel.ArmPose.BOW_AND_ARROW;
    }

    @Override
    public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm,
                                           ItemStack stack, float partialTick, float equipProgress,
                                           float swingProgress) {
        // Mirrors the offset and roll for the left hand.
        int side = (arm == HumanoidArm.RIGHT) ? 1 : -1;
        pose.translate(0.56F * side, -0.52F + equipProgress * -0.6F, -0.72F);

        // Recoil: a short kick back and up after each shot (7 ticks), stronger for heavy blasters.
        float since = player.level().getGameTime() + partialTick - BlasterItem.lastShot;
        // Blasters with more than 12 damage count as heavy and kick 1.6 times harder.
        float heavy = stack.getItem() instanceof BlasterItem b && b.getDamage() > 12f ? 1.6f : 1f;
        // The kick ramps up over 1.2 ticks, then falls back to zero by tick 7; a negative elapsed
        // time, with the shot tick still ahead of the world clock, gives no kick.
        float kick = (since < 0f || since > 7f) ? 0f : (since < 1.2f ? since / 1.2f : 1f - (since - 1.2f) / 5.8f);
        kick *= heavy;
        pose.translate(0F, 0.03F * kick, 0.16F * kick);
        pose.mulPose(Axis.XP.rotationDegrees(14f * kick));
        pose.mulPose(Axis.ZP.rotationDegrees(side * 3f * kick));
        // Returning true tells the game this transform replaces the default hand placement.
        return true;
    }

}

package com.pelvinor.mixin;

import com.pelvinor.client.anim.ClientAnims;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lays the third-person combat poses of {@link ClientAnims} over the pose the model has just set
 *  up; the player model copies its sleeves from the arms afterwards. */
@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {

    /**
     * At TAIL, so this pose goes over the one setupAnim has just built instead of being
     * overwritten by it.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void pelvinor$combatPose(LivingEntity entity, float limbSwing, float limbSwingAmount,
                                     float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The cast through Object is how a mixin reaches its target: at run time this class is
        // part of HumanoidModel.
        ClientAnims.pose((HumanoidModel<?>) (Object) this, entity, ageInTicks);
    }
}

package com.pelvinor.client.render.entity;

import com.pelvinor.item.BlasterItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

/**
 * Sets a humanoid mob's arm poses from its held items: a blaster in the main
 * hand is raised to aim while the mob is aggressive.
 */
public final class AimPose {

   private AimPose() {
   }

   /**
    * Must run each frame before the model sets up its animation, since the arm pose fields are
    * read there.
    */
   public static <T extends Mob> void apply(HumanoidModel<T> model, T mob) {
      model.rightArmPose = pose(mob.getMainHandItem(), mob.isAggressive());
      // Any offhand item is held in a plain item pose.
      model.leftArmPose = mob.getOffhandItem().isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
   }

   private static HumanoidModel.ArmPose pose(ItemStack stack, boolean fighting) {
      if (stack.isEmpty()) {
         return HumanoidModel.ArmPose.EMPTY;
      }
      if (stack.getItem() instanceof BlasterItem) {
         // The bow pose raises the right arm level to aim; unarmed or idle holders keep a normal
         // item pose.
         return fighting ? HumanoidModel.ArmPose.BOW_AND_ARROW : HumanoidModel.ArmPose.ITEM;
      }
      return HumanoidModel.ArmPose.ITEM;
   }
}

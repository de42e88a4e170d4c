// Stand-in for the Minecraft/NeoForge host: HumanoidModel.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public enum ArmPose {
        BOW_AND_ARROW, EMPTY, ITEM;
    }
}

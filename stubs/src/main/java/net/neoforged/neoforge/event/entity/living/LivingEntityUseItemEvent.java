// Stand-in for the Minecraft/NeoForge host: LivingEntityUseItemEvent.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class LivingEntityUseItemEvent extends Event {
    private final LivingEntity entity;
    private final ItemStack item;
    private int duration;

    protected LivingEntityUseItemEvent(LivingEntity entity, ItemStack item, int duration) { this.entity = entity; this.item = item; this.duration = duration; }

    public LivingEntity getEntity() { return entity; }
    public ItemStack getItem() { return item; }
    public int getDuration() { return duration; }

    public static class Finish extends LivingEntityUseItemEvent {
        /**
         * Unlike NeoForge, there is no setResultStack, so listeners can't replace the result.
         */
        private ItemStack result;

        public Finish(LivingEntity entity, ItemStack item, int duration, ItemStack result) { super(entity, item, duration); this.result = result; }

        public ItemStack getResultStack() { return result; }
    }
}

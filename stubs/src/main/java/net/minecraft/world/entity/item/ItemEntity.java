// Stand-in for the Minecraft/NeoForge host: ItemEntity.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay, age;
    private boolean unlimited;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setNoPickUpDelay() { pickupDelay = 0; }
    public void setUnlimitedLifetime() { unlimited = true; }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        setDeltaMovement(getDeltaMovement().add(0, -getGravity(), 0));
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.9));
        if (level().isClientSide) return;
        if (!unlimited && ++age >= 6000) { discard(); return; }
        if (pickupDelay > 0 || item.isEmpty()) return;
        // The stub scans nearby players itself and posts only the Post event. Minecraft picks
        // items up on player contact and first fires a Pre event that can block the pickup.
        for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1, 0.5, 1), p -> p.isAlive() && !p.isSpectator())) {
            ItemStack copy = item.copy();
            int before = item.getCount();
            if (!p.getInventory().add(item) && item.getCount() == before) continue;
            copy.setCount(before - item.getCount());
            NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(p, this, copy));
            if (item.isEmpty()) { discard(); return; }
        }
    }

    @Override
    protected double getDefaultGravity() { return 0.04; }
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    /**
     * Saves only the delay and the item; Minecraft also saves age, health and owner data.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("PickupDelay", (short) pickupDelay);
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
    }
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        pickupDelay = tag.getShort("PickupDelay");
        if (tag.contains("Item")) item = ItemStack.parseOptional(registryAccess(), tag.getCompound("Item"));
    }
}

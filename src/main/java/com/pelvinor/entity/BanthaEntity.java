/*
 * Rideable pack animal that adds a 27-slot chest inventory to the shared mount behaviour.
 * Shift-right-click opens that inventory as a three-row chest menu on the server, while any other
 * interaction falls through to the mount's own handling. The inventory is copied into and out of
 * entity NBT on save and load, and its non-empty stacks drop where the animal dies.
 */
package com.pelvinor.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BanthaEntity extends MountEntity {
    /**
     * The 27 slots match ChestMenu.threeRows and the fixed 27-slot loops in save, load and death
     * loot, so changing one size means changing all of them.
     */
    private final net.minecraft.world.SimpleContainer pack = new net.minecraft.world.SimpleContainer(27);

    public BanthaEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.MOVEMENT_SPEED, 0.18)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    @Override
    public InteractionResult mobInteract(Player p, InteractionHand hand) {
        // Sneaking is checked first, so a sneaking player opens the pack and never reaches
        // super.mobInteract.
        if (p.isShiftKeyDown()) {
            if (!level().isClientSide) {
                p.openMenu(new net.minecraft.world.SimpleMenuProvider(
                        (id, inv, pl) -> net.minecraft.world.inventory.ChestMenu.threeRows(id, inv, pack),
                        net.minecraft.network.chat.Component.literal("Bantha Pack")));
            }
            // Returned on both sides so the client also treats the click as handled, while only
            // the server opens the menu.
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(p, hand);
    }

    @Override
    protected float riddenSpeedFactor() { return 1.4f; }

    @Override
    protected double jumpPower() { return 0.45; }

    @Override
    public void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Copies the pack into a list because ContainerHelper works on lists; saveAllItems stores
        // each non-empty stack together with its slot index.
        net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> items = net.minecraft.core.NonNullList.withSize(27, net.minecraft.world.item.ItemStack.EMPTY);
        for (int i = 0; i < 27; ++i) items.set(i, pack.getItem(i));
        net.minecraft.world.ContainerHelper.saveAllItems(tag, items, this.registryAccess());
    }

    @Override
    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        net.minecraft.core.NonNullList<net.minecraft.world.item.ItemStack> items = net.minecraft.core.NonNullList.withSize(27, net.minecraft.world.item.ItemStack.EMPTY);
        // Slots absent from the tag stay EMPTY, so loading overwrites every slot and clears
        // whatever the pack held before.
        net.minecraft.world.ContainerHelper.loadAllItems(tag, items, this.registryAccess());
        for (int i = 0; i < 27; ++i) pack.setItem(i, items.get(i));
    }

    @Override
    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource src, boolean hit) {
        super.dropCustomDeathLoot(level, src, hit);
        // removeItemNoUpdate empties each slot as its stack is dropped, so the items do not also
        // stay in the container.
        for (int i = 0; i < 27; ++i) {
            if (!pack.getItem(i).isEmpty()) {
                this.spawnAtLocation(pack.removeItemNoUpdate(i));
            }
        }
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.COW_AMBIENT; }

    @Override
    public float getVoicePitch() { return 0.4F; }
}

// Stand-in for the Minecraft/NeoForge host: AbstractMinecart.
package net.minecraft.world.entity.vehicle;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractMinecart extends Entity {
    protected AbstractMinecart(EntityType<? extends AbstractMinecart> type, Level level) { super(type, level); }

    /**
     * This is empty, whereas vanilla minecarts sync hurt and damage values.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }
}

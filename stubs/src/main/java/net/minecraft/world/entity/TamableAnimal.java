// Stand-in for the Minecraft/NeoForge host: TamableAnimal.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Treats an animal as tame exactly when an owner id is set, while the game keeps a separate tame
 * flag in synced data.
 */
public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private UUID owner;
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean isTame() { return owner != null; }
    public void tame(Player player) { owner = player.getUUID(); }
    @Override
    public UUID getOwnerUUID() { return owner; }
    public boolean isOwnedBy(LivingEntity e) { return owner != null && owner.equals(e.getUUID()); }
    public boolean isOrderedToSit() { return orderedToSit; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        orderedToSit = tag.getBoolean("Sitting");
    }
}

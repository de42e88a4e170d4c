// Stand-in for the Minecraft/NeoForge host: DamageSource.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity directEntity, causingEntity;
    private final Vec3 position;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.type = type; this.directEntity = directEntity; this.causingEntity = causingEntity; this.position = position;
    }
    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) { this(type, directEntity, causingEntity, null); }
    public DamageSource(ResourceKey<DamageType> type) { this(type, null, null, null); }

    public boolean is(ResourceKey<DamageType> key) { return type.equals(key); }
    /**
     * Tags resolve through the fixed table in DamageTypes, not through registry tag data.
     */
    public boolean is(TagKey<DamageType> tag) { return DamageTypes.inTag(type, tag); }
    /**
     * Gives the key's path; Minecraft gives the DamageType's msgId, which often differs.
     */
    public String getMsgId() { return type.location().getPath(); }
    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }
    public boolean isCreativePlayer() { return causingEntity instanceof Player p && p.getAbilities().instabuild; }
    public Vec3 getSourcePosition() {
        if (position != null) return position;
        return directEntity != null ? directEntity.position() : null;
    }
    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}

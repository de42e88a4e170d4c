// Stand-in for the Minecraft/NeoForge host: ArmorItem.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class ArmorItem extends Item {
    public enum Type {
        HELMET(11), CHESTPLATE(16), LEGGINGS(15), BOOTS(13), BODY(16);

        private final int durability;

        Type(int durability) { this.durability = durability; }

        public int getDurability(int multiplier) { return durability * multiplier; }
    }

    protected final Holder<ArmorMaterial> material;
    protected final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) { super(properties); this.material = material; this.type = type; }

    public Holder<ArmorMaterial> getMaterial() { return material; }
    public Type getType() { return type; }
}

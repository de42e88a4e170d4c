// Stand-in for the Minecraft/NeoForge host: ArmorItem.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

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

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        EquipmentSlot slot = switch (type) {
            // BODY falls to CHEST here, whereas vanilla's BODY type uses the BODY slot. Vanilla
            // also refuses to swap off armor whose enchantments forbid removal.
            case HELMET -> EquipmentSlot.HEAD; case LEGGINGS -> EquipmentSlot.LEGS; case BOOTS -> EquipmentSlot.FEET; default -> EquipmentSlot.CHEST;
        };
        ItemStack worn = player.getItemBySlot(slot);
        if (ItemStack.matches(held, worn)) return InteractionResultHolder.fail(held);
        player.setItemSlot(slot, held);
        player.setItemInHand(hand, worn);
        return InteractionResultHolder.sidedSuccess(worn, level.isClientSide);
    }

    public Holder<ArmorMaterial> getMaterial() { return material; }
    public Type getType() { return type; }
}

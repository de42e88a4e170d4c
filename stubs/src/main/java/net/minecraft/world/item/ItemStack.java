// Stand-in for the Minecraft/NeoForge host: ItemStack.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, null);

    private final Item item;
    /**
     * Damage is a plain field here rather than the game's DAMAGE component, so
     * get(DataComponents.DAMAGE) never sees it; copy, comparison and save handle it separately.
     */
    private int count, damage;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this(item == null ? null : item.asItem(), count, null); }
    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item; this.count = count;
        this.components = components != null ? components : item == null ? new IdentityHashMap<>() : new IdentityHashMap<>(item.components);
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int amount) { setCount(count + amount); }
    public void shrink(int amount) { grow(-amount); }
    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack out = copyWithCount(n);
        shrink(n);
        return out;
    }
    public ItemStack copy() { return isEmpty() ? EMPTY : copyWithCount(count); }
    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, count, new IdentityHashMap<>(components));
        s.damage = damage;
        return s;
    }
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public boolean isStackable() { return getMaxStackSize() > 1 && !isDamageableItem(); }

    public int getMaxDamage() { return getItem().getMaxDamage(); }
    public boolean isDamageableItem() { return getMaxDamage() > 0; }
    public boolean isDamaged() { return isDamageableItem() && damage > 0; }
    public int getDamageValue() { return damage; }
    public void setDamageValue(int damage) { this.damage = Math.max(0, Math.min(damage, getMaxDamage())); }
    /**
     * The slot argument is ignored and there is no Unbreaking reduction or break callback as in
     * the game; reaching max damage just shrinks the stack by one and resets damage to zero.
     */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || amount <= 0 || entity instanceof Player p && p.getAbilities().instabuild) return;
        int next = damage + amount;
        setDamageValue(next);
        if (next >= getMaxDamage()) { shrink(1); damage = 0; }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T v = get(type); return v != null ? v : fallback; }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) { return (T) (value == null ? components.remove(type) : components.put(type, value)); }
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public Rarity getRarity() { return getItem().getRarity(); }
    public String getDescriptionId() { return getItem().getDescriptionId(); }
    public Component getHoverName() { Component name = get(DataComponents.CUSTOM_NAME); return name != null ? name : getItem().getName(this); }
    /**
     * A plain bracketed literal, whereas the game's version is also coloured by rarity and carries
     * a hover event.
     */
    public Component getDisplayName() { return Component.literal("[" + getHoverName().getString() + "]"); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
    public InteractionResult useOn(UseOnContext ctx) { return getItem().useOn(ctx); }
    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }
    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }
    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) { getItem().releaseUsing(this, level, entity, timeLeft); }
    public void inventoryTick(Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) { if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.item == b.item && a.damage == b.damage && a.components.equals(b.components);
    }
    public static boolean matches(ItemStack a, ItemStack b) { return a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }

    public Tag save(HolderLookup.Provider registries) { return save(registries, new CompoundTag()); }
    /**
     * Only damage, custom data, entity data and the custom name (as plain text) are written. The
     * game encodes every component through its codec, so any other component is lost in this
     * stub's round trip.
     */
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        CompoundTag tag = (CompoundTag) prefix;
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())));
        tag.putInt("count", getCount());
        CompoundTag comps = new CompoundTag();
        if (damage > 0) comps.putInt("minecraft:damage", damage);
        if (get(DataComponents.CUSTOM_DATA) instanceof CustomData c) comps.put("minecraft:custom_data", c.copyTag());
        if (get(DataComponents.ENTITY_DATA) instanceof CustomData c) comps.put("minecraft:entity_data", c.copyTag());
        if (get(DataComponents.CUSTOM_NAME) instanceof Component c) comps.putString("minecraft:custom_name", c.getString());
        if (!comps.isEmpty()) tag.put("components", comps);
        return tag;
    }
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        if (item == null || item == Items.AIR) return EMPTY;
        ItemStack s = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag comps = tag.getCompound("components");
        s.damage = comps.getInt("minecraft:damage");
        if (comps.contains("minecraft:custom_data")) s.set(DataComponents.CUSTOM_DATA, CustomData.of(comps.getCompound("minecraft:custom_data")));
        if (comps.contains("minecraft:entity_data")) s.set(DataComponents.ENTITY_DATA, CustomData.of(comps.getCompound("minecraft:entity_data")));
        if (comps.contains("minecraft:custom_name")) s.set(DataComponents.CUSTOM_NAME, Component.literal(comps.getString("minecraft:custom_name")));
        return s;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}

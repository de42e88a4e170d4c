// Stand-in for the Minecraft/NeoForge host: Item.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");

    private final int maxStackSize, maxDamage;
    private final Rarity rarity;
    private final FoodProperties food;
    private final ResourceKey<JukeboxSong> jukeboxSong;
    final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        // Food, rarity and maximum damage are kept in plain fields here, not in the component map.
        // So ItemStack.get(DataComponents.FOOD) on a food item gives null in this stub, whereas
        // the game stores these values as item components.
        maxStackSize = properties.maxStackSize; maxDamage = properties.maxDamage; rarity = properties.rarity;
        food = properties.food; jukeboxSong = properties.jukeboxSong; components = properties.components;
    }

    public Item asItem() { return this; }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }
    public Rarity getRarity() { return rarity; }
    public FoodProperties getFoodProperties() { return food; }
    public ResourceKey<JukeboxSong> getJukeboxSong() { return jukeboxSong; }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Unlike the game, which fails when the player cannot eat and the food is not always
        // edible, this stub starts using any food item regardless of hunger.
        if (food == null) return InteractionResultHolder.pass(stack);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }
    public InteractionResult useOn(UseOnContext ctx) { return InteractionResult.PASS; }
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (food == null) return stack;
        if (entity instanceof Player p) {
            // Only hunger and saturation change here; the game's eating path also plays sounds and
            // applies the food's effects.
            p.getFoodData().eat(food);
            if (!p.getAbilities().instabuild) stack.shrink(1);
        } else stack.shrink(1);
        return stack;
    }
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return food == null ? 0 : food.eatDurationTicks(); }
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {}
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {}
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) { return false; }
    public float getDestroySpeed(ItemStack stack, BlockState state) { return 1.0f; }
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) { return false; }
    public int getEnchantmentValue() { return 0; }
    public boolean isEnchantable(ItemStack stack) { return stack.getMaxStackSize() == 1 && stack.isDamageableItem(); }
    public boolean hasCraftingRemainingItem(ItemStack stack) { return false; }
    public ItemStack getCraftingRemainingItem(ItemStack stack) { return ItemStack.EMPTY; }
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        int maxStackSize = 64, maxDamage;
        Rarity rarity = Rarity.COMMON;
        FoodProperties food;
        ResourceKey<JukeboxSong> jukeboxSong;
        final Map<DataComponentType<?>, Object> components = new IdentityHashMap<>();

        public Properties stacksTo(int maxStackSize) { this.maxStackSize = maxStackSize; return this; }
        public Properties durability(int maxDamage) { this.maxDamage = maxDamage; this.maxStackSize = 1; return this; }
        public Properties rarity(Rarity rarity) { this.rarity = rarity; return this; }
        public Properties food(FoodProperties food) { this.food = food; return this; }
        public Properties jukeboxPlayable(ResourceKey<JukeboxSong> song) { this.jukeboxSong = song; return this; }
        public Properties attributes(ItemAttributeModifiers attributes) { return component(DataComponents.ATTRIBUTE_MODIFIERS, attributes); }
        public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }
}

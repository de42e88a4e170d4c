// Stand-in for the Minecraft/NeoForge host: Player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    static { DefaultAttributes.put(EntityType.PLAYER, createAttributes().build()); }

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final GameProfile gameProfile;
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private int containerCounter;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
        setUUID(profile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.LUCK).add(Attributes.BLOCK_INTERACTION_RANGE).add(Attributes.ENTITY_INTERACTION_RANGE);
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        // The off-hand stack is not ticked here, while Minecraft ticks every compartment.
        for (int i = 0; i < inventory.items.size(); i++) inventory.items.get(i).inventoryTick(level(), this, i, i == inventory.selected);
        for (int i = 0; i < inventory.armor.size(); i++) inventory.armor.get(i).inventoryTick(level(), this, i, false);
    }

    @Override
    protected boolean isEffectiveAi() { return false; }

    @Override
    public void hostTick() {
        if (isShiftKeyDown() && isPassenger() && !level().isClientSide) { stopRiding(); setShiftKeyDown(false); }
        super.hostTick();
    }

    @Override
    public void aiStep() {
        setSpeed(isPassenger() ? 0f : (float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        if (jumping && onGround() && !isPassenger()) setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        super.aiStep();
    }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public GameProfile getGameProfile() { return gameProfile; }
    @Override
    public String getScoreboardName() { return gameProfile.getName(); }
    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }
    /**
     * Read from the instabuild ability here; Minecraft asks the player's game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }
    public void onUpdateAbilities() { }
    /**
     * Always false here; in Minecraft it compares the player's operator level.
     */
    public boolean hasPermissions(int level) { return false; }
    public double blockInteractionRange() { return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE); }
    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }
    public void causeFoodExhaustion(float f) { if (!abilities.invulnerable && !level().isClientSide) foodData.addExhaustion(f); }
    /**
     * Fixed at full strength here; Minecraft scales it by the time since the last swing.
     */
    public float getAttackStrengthScale(float partial) { return 1f; }
    public void displayClientMessage(Component message, boolean actionBar) { }
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public OptionalInt openMenu(MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        if (this == net.neoforged.neoforge.network.PacketDistributor.serverPlayer)
            net.minecraft.client.gui.screens.MenuScreens.hostOpen(menu.getType(), menu, inventory, provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) { return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD); }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(armorIndex(slot));
        };
    }
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(armorIndex(slot), stack);
        }
    }
    private static int armorIndex(EquipmentSlot slot) {
        return switch (slot) { case FEET -> 0; case LEGS -> 1; case CHEST -> 2; default -> 3; };
    }

    public boolean addItem(ItemStack stack) { return inventory.add(stack); }

    @Override
    protected void dropEquipment() {
        // Drops everything regardless of the keep-inventory game rule, which Minecraft checks.
        for (int i = 0; i < inventory.getContainerSize(); i++) { spawnAtLocation(inventory.getItem(i)); inventory.setItem(i, ItemStack.EMPTY); }
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        ItemEntity e = hostThrown(stack);
        if (e == null || NeoForge.EVENT_BUS.post(new ItemTossEvent(e, this)).isCanceled()) return null;
        level().addFreshEntity(e);
        return e;
    }
    /**
     * dropAround and includeThrowerName are ignored: the item always flies along the look
     * direction, and no toss event is posted.
     */
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        ItemEntity e = hostThrown(stack);
        if (e != null) level().addFreshEntity(e);
        return e;
    }
    private ItemEntity hostThrown(ItemStack stack) {
        if (stack.isEmpty()) return null;
        ItemEntity e = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        e.setPickUpDelay(40);
        e.setDeltaMovement(getLookAngle().scale(0.3));
        return e;
    }

    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract ev = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (ev.isCanceled()) return ev.getCancellationResult();
        return target.interact(this, hand);
    }

    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        ItemAttributeModifiers mods = getMainHandItem().get(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS);
        if (mods != null) for (ItemAttributeModifiers.Entry en : mods.modifiers())
            if (en.attribute().value() == Attributes.ATTACK_DAMAGE.value() && en.modifier().operation() == net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE)
                dmg += (float) en.modifier().amount();
        // Only flat added damage from the held item counts here; Minecraft also applies crits,
        // knockback, sweeps and the attack cooldown.
        if (target.hurt(damageSources().playerAttack(this), dmg)) {
            setLastHurtMob(target);
            ItemStack held = getMainHandItem();
            if (target instanceof LivingEntity le && !held.isEmpty()) held.getItem().hurtEnemy(held, le, this);
        }
        causeFoodExhaustion(0.1f);
    }
}

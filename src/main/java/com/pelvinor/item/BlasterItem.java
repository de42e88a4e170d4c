/*
 * Implements a configurable blaster whose ammunition lives in the stack's custom data, read and
 * written through tag and put under the keys "Cell" and "Shots". Behaviour flags set by the
 * chaining methods live on the Item instance and are shared by every stack of it. use either swaps
 * a cell or fits a mod on sneak, fires at once for SINGLE, or starts a hold. releaseUsing fires
 * CHARGED guns and inventoryTick fires ROTARY guns. Every path ends in fire, which spends a shot,
 * loading a new cell when dry, sets the cooldown, and on the server builds and launches the bolt.
 */
package com.pelvinor.item;

import com.pelvinor.combat.Combat;
import com.pelvinor.entity.BlasterBolt;
import com.pelvinor.registry.ModSounds;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A blaster. Each shot spends one shot of the loaded power cell (custom data "Cell" and
 * "Shots"); a dry gun loads the next cell from the inventory. Sneak + right-click with a cell or
 * an attachment in the off hand swaps the cell or fits the attachment.
 */
public class BlasterItem extends Item {

    /**
     * SINGLE fires on each click; CHARGED is held to charge and fires on release; ROTARY spins up
     * and fires while held.
     */
    public enum Action { SINGLE, CHARGED, ROTARY }

    /**
     * Base capacity of one cell, scaled by the cell's shots multiplier in perCell.
     */
    private static final int SHOTS_PER_CELL = 30;
    /**
     * Ticks of holding needed for a full-power charged shot.
     */
    private static final int FULL_CHARGE = 20;
    /**
     * Ticks a rotary gun spins before its first shot.
     */
    private static final int SPIN_UP = 10;

    /** Game time of the last shot fired here, read by the client for the recoil kick. */
    public static long lastShot = -100;

    private final float damage;
    private final int cooldownTicks;
    /**
     * These fields belong to the Item, not the stack, so every stack of this blaster shares them;
     * per-stack state lives only in custom data.
     */
    private Action action = Action.SINGLE;
    private int spinTicks;
    /**
     * Defaults to the mod limit; rails(n) overrides it, and the value is exposed through rails().
     */
    private int rails = BlasterModItem.MAX_MODS;
    private boolean burst, precise, republic;

    public BlasterItem(Item.Properties properties, float damage, int cooldownTicks) {
        super(properties);
        this.damage = damage;
        this.cooldownTicks = cooldownTicks;
    }

    /** Heavy bolts that burst on impact. */
    public BlasterItem burst() { burst = true; return this; }
    /** Tight grouping. */
    public BlasterItem precise() { precise = true; return this; }
    /** Standard cells fire blue Republic bolts. */
    public BlasterItem republic() { republic = true; return this; }
    /**
     * Each configurator mutates this item and returns it so calls can be chained.
     */
    public BlasterItem rails(int n) { rails = n; return this; }
    public BlasterItem charged() { action = Action.CHARGED; return this; }
    /** Spins for at most spinTicks per hold. */
    public BlasterItem rotary(int spinTicks) { action = Action.ROTARY; this.spinTicks = spinTicks; return this; }

    public int rails() { return rails; }
    public Action action() { return action; }
    public float getDamage() { return damage; }

    /**
     * copyTag hands back a copy, so any change must be written back with put to reach the stack.
     */
    private static CompoundTag tag(ItemStack s) {
        return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /** The cell in the gun; a new gun holds a standard cell. */
    public static PowerCellItem.Cell loadedCell(ItemStack s) {
        // An absent or unknown name matches no cell, so the gun falls back to STANDARD.
        String name = tag(s).getString("Cell");
        for (PowerCellItem.Cell c : PowerCellItem.Cell.values()) if (c.name().equals(name)) return c;
        return PowerCellItem.Cell.STANDARD;
    }

    public int shotsPerCell(ItemStack s) {
        return perCell(s, loadedCell(s));
    }

    private static int perCell(ItemStack s, PowerCellItem.Cell cell) {
        // The base of 30 is scaled and rounded; a cell with a shots multiplier of 0.5 gives 15. A
        // fitted CAPACITOR doubles the result, so 15 becomes 30.
        int n = Math.round(SHOTS_PER_CELL * cell.shots);
        return BlasterModItem.has(s, BlasterModItem.Mod.CAPACITOR) ? n * 2 : n;
    }

    /** Shots left; a new gun is full. */
    public int shots(ItemStack s) {
        CompoundTag t = tag(s);
        // Without a "Shots" key the gun counts as fully loaded with its current cell.
        return t.contains("Shots") ? t.getInt("Shots") : shotsPerCell(s);
    }

    private static void put(ItemStack s, String cell, int shots) {
        CompoundTag t = tag(s);
        // A null cell leaves "Cell" untouched, which lets fire decrement the count without
        // changing the cell type.
        if (cell != null) t.putString("Cell", cell);
        t.putInt("Shots", shots);
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
    }

    /** Loads the first cell in the inventory and uses it up; false when there is none. */
    private static boolean loadFromInventory(Player p, ItemStack gun) {
        // Checks slots in index order, so the lowest-numbered slot holding a cell is used.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            PowerCellItem.Cell c = PowerCellItem.Cell.of(s);
            if (c != null) {
                s.shrink(1);
                // Goes through perCell with the gun, so a fitted CAPACITOR also doubles cells
                // loaded this way.
                put(gun, c.name(), perCell(gun, c));
                return true;
            }
        }
        return false;
    }

    /**
     * Heat sink scales the base by 0.6 and overcharger by 1.2. For a base of 10 both together give
     * 10 × 0.72 = 7.2, which rounds to 7. The floor of 1 also keeps the modulo in inventoryTick
     * from dividing by zero.
     */
    private int cooldown(ItemStack gun) {
        List<BlasterModItem.Mod> mods = BlasterModItem.mods(gun);
        float f = (mods.contains(BlasterModItem.Mod.HEAT_SINK) ? 0.6f : 1f)
                * (mods.contains(BlasterModItem.Mod.OVERCHARGER) ? 1.2f : 1f);
        return Math.max(1, Math.round(cooldownTicks * f));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack gun = player.getItemInHand(hand);
        ItemStack off = player.getOffhandItem();
        // Swapping works only when sneaking with the gun in the main hand.
        if (player.isShiftKeyDown() && hand == InteractionHand.MAIN_HAND) {
            PowerCellItem.Cell cell = PowerCellItem.Cell.of(off);
            // With neither a cell nor a mod in the off hand, this falls through to the normal
            // firing path.
            if (cell != null || off.getItem() instanceof BlasterModItem) {
                // Stack changes happen only on the server; the client still returns success for
                // the hand swing.
                if (!level.isClientSide) {
                    if (cell != null) {
                        off.shrink(1);
                        // Overwrites "Shots" with a full count for the new cell, so any shots left
                        // in the old cell are lost.
                        put(gun, cell.name(), perCell(gun, cell));
                        level.playSound(null, player.blockPosition(), ModSounds.BLASTER_RELOAD.get(), SoundSource.PLAYERS, 1f, 1f);
                        player.displayClientMessage(Component.literal("\u00a7b" + cell.title + " loaded"), true);
                    } else {
                        BlasterModItem.Mod mod = ((BlasterModItem) off.getItem()).mod;
                        // install returns null on success and a reason otherwise; the mod item is
                        // spent only when it fitted.
                        String why = BlasterModItem.install(gun, mod);
                        if (why == null) off.shrink(1);
                        player.displayClientMessage(Component.literal(why == null ? "\u00a7b" + mod.title + " fitted" : "\u00a77" + why), true);
                    }
                }
                return InteractionResultHolder.sidedSuccess(gun, level.isClientSide);
            }
        }
        // CHARGED and ROTARY start a hold and do not fire here; the firing happens later in
        // releaseUsing or inventoryTick.
        if (action != Action.SINGLE) {
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(gun);
        }
        // Runs on both sides; fire itself stops before the bolt-spawning steps on the client.
        fire(level, player, gun, hand, 1f);
        return InteractionResultHolder.sidedSuccess(gun, level.isClientSide);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // CHARGED can be held practically without limit, ROTARY for at most spinTicks, and SINGLE
        // not at all.
        return action == Action.CHARGED ? 72000 : action == Action.ROTARY ? spinTicks : 0;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (action != Action.CHARGED || !(entity instanceof Player p)) return;
        // With a duration of 72000 and 71990 ticks left, the gun has been held 10 ticks, so 10 /
        // 20 gives a charge of 0.5. The value is capped at 1 from 20 ticks on, and 0.25 means 5
        // ticks.
        float charge = Math.min(1f, (getUseDuration(stack, entity) - timeLeft) / (float) FULL_CHARGE);
        // A tap does not fire.
        if (charge >= 0.25f) fire(level, p, stack, p.getUsedItemHand(), charge);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);
        // Acts only while this exact stack is the item being used; the check compares references.
        if (action != Action.ROTARY || !(entity instanceof Player p) || !p.isUsingItem() || p.getUseItem() != stack) return;
        // The barrels spin up first, then fire once per cooldown while the button is held.
        int t = p.getTicksUsingItem() - SPIN_UP;
        // Counting from the end of spin-up, a cooldown of 4 fires at ticks 10, 14, 18 and so on of
        // the hold.
        if (t >= 0 && t % cooldown(stack) == 0) fire(level, p, stack, p.getUsedItemHand(), 1f);
    }

    private void fire(Level level, Player p, ItemStack gun, InteractionHand hand, float power) {
        // An empty gun first tries to load a cell from the inventory; with none available it stops
        // and shows a message.
        if (shots(gun) <= 0 && !loadFromInventory(p, gun)) {
            if (!level.isClientSide) p.displayClientMessage(Component.literal("\u00a77Out of power: carry a power cell."), true);
            return;
        }
        // Passing null keeps the loaded cell, so only the shot count drops. Right after an
        // auto-load this takes one from the fresh full count.
        put(gun, null, shots(gun) - 1);
        lastShot = level.getGameTime();
        // Rotary guns skip the item cooldown because their modulo timing in inventoryTick paces
        // the shots.
        if (action != Action.ROTARY) p.getCooldowns().addCooldown(this, cooldown(gun));
        // The client stops here, after updating the shot count and lastShot.
        if (!(level instanceof ServerLevel sl)) return;

        PowerCellItem.Cell cell = loadedCell(gun);
        List<BlasterModItem.Mod> mods = BlasterModItem.mods(gun);
        // Base 8 at power 0.5 with a damage-1 cell, SCOPE and OVERCHARGER gives 8 × 0.5 × 1.1 ×
        // 1.3 = 5.72.
        float dmg = damage * power * cell.damage
                * (mods.contains(BlasterModItem.Mod.SCOPE) ? 1.1f : 1f)
                * (mods.contains(BlasterModItem.Mod.OVERCHARGER) ? 1.3f : 1f);
        // Quick Draw: the next shots are critical hits.
        Combat.State cs = Combat.of(p);
        // Each pending Quick Draw charge is used up by one shot and multiplies its damage by 1.5.
        if (cs.quickDraw > 0) {
            cs.quickDraw--;
            dmg *= 1.5f;
        }
        BlasterBolt bolt = new BlasterBolt(sl, p, dmg)
                .kind(republic && cell == PowerCellItem.Cell.STANDARD ? BlasterBolt.Kind.REPUBLIC : cell.bolt);
        if (burst) {
            bolt.setHeavy(true);
            bolt.setExplosive(1.2f, false);
        }
        // A SCOPE removes spread entirely; otherwise precise or charged guns get 0.2 and every
        // other gun gets 1.
        float spread = mods.contains(BlasterModItem.Mod.SCOPE) ? 0f : precise || action == Action.CHARGED ? 0.2f : 1f;
        Vec3 look = p.getLookAngle();
        // Charged shots travel at 4.5 instead of 3.0.
        bolt.shoot(look.x, look.y, look.z, action == Action.CHARGED ? 4.5f : 3.0f, spread);
        sl.addFreshEntity(bolt);
        sl.playSound(null, p.blockPosition(), ModSounds.BLASTER_SHOOT.get(), SoundSource.PLAYERS, 1.0f,
                damage > 12f ? 0.8f : 1.1f);
        // Each shot costs one durability from the slot of the hand holding the gun.
        gun.hurtAndBreak(1, p, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
}

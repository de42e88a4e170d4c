/*
 * Runs the anvil's forging screen. The player puts kyber crystals and hilt chassis into two input
 * slots. Pressing button 0 asks ForceAnvilBlock.forge for a saber, consumes the inputs and fills
 * the output slot. Shift-clicks send crystals and hilts to their own slots and send outputs back
 * to the inventory. The inputs live only in this menu's container and go back to the player on
 * close, so level-bound work runs only with a real ContainerLevelAccess.
 */
package com.pelvinor.menu;

import com.pelvinor.block.ForceAnvilBlock;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModItems;
import com.pelvinor.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Kyber crystal + lightsaber hilt chassis → a saber forged by the player via
 * {@link ForceAnvilBlock#forge}.
 */
public class ForceAnvilMenu extends AbstractContainerMenu {
    /**
     * These container indices equal menu slot indices because these slots are added first.
     * quickMoveStack uses the next index as an exclusive end, so CRYSTAL..HILT covers slot 0 only.
     */
    public static final int CRYSTAL = 0, HILT = 1, RESULT = 2;

    private final Container inv = new SimpleContainer(3);
    private final ContainerLevelAccess access;

    /**
     * Under ContainerLevelAccess.NULL, execute does nothing, so forge effects and item return
     * never run through this instance.
     */
    public ForceAnvilMenu(int id, Inventory player) {
        this(id, player, ContainerLevelAccess.NULL);
    }

    public ForceAnvilMenu(int id, Inventory player, ContainerLevelAccess access) {
        super(ModMenus.FORCE_ANVIL.get(), id);
        this.access = access;

        addSlot(new Slot(inv, CRYSTAL, 44, 35) {
            @Override public boolean mayPlace(ItemStack s) { return s.is(ModItems.KYBER_CRYSTAL.get()); }
            @Override public int getMaxStackSize() { return 2; }
        });
        addSlot(new Slot(inv, HILT, 80, 35) {
            @Override public boolean mayPlace(ItemStack s) { return s.is(ModItems.LIGHTSABER_HILT_CHASSIS.get()); }
            @Override public int getMaxStackSize() { return 2; }
        });
        addSlot(new Slot(inv, RESULT, 134, 35) {
            @Override public boolean mayPlace(ItemStack s) { return false; }
        });

        // Main inventory slots 9 to 35 become menu slots 3 to 29 on an 18-pixel grid; for example,
        // r=1, c=2 gives inventory slot 20 at (44, 102). The hotbar follows as menu slots 30 to
        // 38.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                addSlot(new Slot(player, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++)
            addSlot(new Slot(player, c, 8 + c * 18, 142));
    }

    @Override
    public boolean clickMenuButton(Player p, int button) {
        if (button != 0 || !inv.getItem(RESULT).isEmpty()) return false;
        ItemStack k = inv.getItem(CRYSTAL), h = inv.getItem(HILT);
        if (k.isEmpty() || h.isEmpty()) return false;
        // The caps keep the requested counts within the slots' limit of 2. The inputs are then
        // shrunk by ForceAnvilBlock's static lastCrystals and lastHilts, read straight after forge
        // returns, not by these requested counts.
        ItemStack saber = ForceAnvilBlock.forge(p, Math.min(2, k.getCount()), Math.min(2, h.getCount()));
        if (saber == null) return false;
        k.shrink(ForceAnvilBlock.lastCrystals);
        h.shrink(ForceAnvilBlock.lastHilts);
        inv.setItem(RESULT, saber);
        access.execute((level, pos) -> ForceAnvilBlock.effects(level, pos, p));
        broadcastChanges();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack s = slot.getItem();
        ItemStack copy = s.copy();
        if (index < 3) {
            if (!moveItemStackTo(s, 3, 39, true)) return ItemStack.EMPTY;
        } else if (s.is(ModItems.KYBER_CRYSTAL.get())) {
            if (!moveItemStackTo(s, CRYSTAL, HILT, false)) return ItemStack.EMPTY;
        } else if (s.is(ModItems.LIGHTSABER_HILT_CHASSIS.get())) {
            if (!moveItemStackTo(s, HILT, RESULT, false)) return ItemStack.EMPTY;
        } else return ItemStack.EMPTY;
        if (s.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player p) {
        return stillValid(access, p, ModBlocks.FORCE_ANVIL.get());
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        access.execute((l, pos) -> clearContainer(p, inv));
    }
}

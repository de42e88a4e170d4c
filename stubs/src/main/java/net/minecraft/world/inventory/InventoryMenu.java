// Stand-in for the Minecraft/NeoForge host: InventoryMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);

    public InventoryMenu(Inventory playerInventory, boolean active, Player owner) {
        super(null, 0);
        // This is a plain slot here; vanilla uses a result slot that crafts from the 2 by 2 grid.
        addSlot(new Slot(new SimpleContainer(1), 0, 154, 28));
        for (int i = 0; i < 4; i++) addSlot(new Slot(craftSlots, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 0; i < 4; i++) addSlot(new Slot(playerInventory, 39 - i, 8, 8 + i * 18));
        for (int i = 0; i < 27; i++) addSlot(new Slot(playerInventory, i + 9, 8 + i % 9 * 18, 84 + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(playerInventory, i, 8 + i * 18, 142));
        addSlot(new Slot(playerInventory, 40, 77, 62));
    }

    public CraftingContainer getCraftSlots() { return craftSlots; }

    /**
     * Shift-click moves nothing here, unlike vanilla.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player player) { return true; }

    @Override
    public void removed(Player player) { clearContainer(player, craftSlots); }
}

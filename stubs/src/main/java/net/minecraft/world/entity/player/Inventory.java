// Stand-in for the Minecraft/NeoForge host: Inventory.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    public int selected;

    public Inventory(Player player) { this.player = player; }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    @Override
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }
    @Override
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> c : compartments) { if (slot < c.size()) return c.get(slot); slot -= c.size(); }
        return ItemStack.EMPTY;
    }
    @Override
    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> c : compartments) { if (slot < c.size()) { c.set(slot, stack); return; } slot -= c.size(); }
    }

    public boolean add(ItemStack stack) { return add(-1, stack); }
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot >= 0 && items.get(slot).isEmpty()) { items.set(slot, take(stack)); return true; }
        // Only main slots are filled. Minecraft also tops up a matching off-hand stack before
        // trying the main slots.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = -1; i < items.size() && !stack.isEmpty(); i++) {
                int s = i < 0 ? selected : i;
                ItemStack have = items.get(s);
                if (pass == 0 && !have.isEmpty() && ItemStack.isSameItemSameComponents(have, stack) && have.getCount() < have.getMaxStackSize()) {
                    int n = Math.min(stack.getCount(), have.getMaxStackSize() - have.getCount());
                    have.grow(n);
                    stack.shrink(n);
                } else if (pass == 1 && have.isEmpty()) {
                    items.set(s, take(stack));
                }
            }
        }
        return stack.isEmpty();
    }

    private static ItemStack take(ItemStack stack) { ItemStack c = stack.copy(); stack.setCount(0); return c; }

    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> c : compartments)
            for (int i = 0; i < c.size(); i++) if (c.get(i) == stack) { c.set(i, ItemStack.EMPTY); return; }
    }

    public int countItem(Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i).is(item)) n += getItem(i).getCount();
        return n;
    }

    public boolean hasAnyMatching(Predicate<ItemStack> test) {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty() && test.test(getItem(i))) return true;
        return false;
    }

    /**
     * Clears the inventory and crafting grid but not the stack held on the cursor, which Minecraft
     * also includes.
     */
    public int clearOrCountMatchingItems(Predicate<ItemStack> test, int max, Container crafting) {
        int n = 0;
        for (int i = 0; i < getContainerSize() + crafting.getContainerSize(); i++) {
            boolean inv = i < getContainerSize();
            ItemStack s = inv ? getItem(i) : crafting.getItem(i - getContainerSize());
            if (s.isEmpty() || !test.test(s)) continue;
            int take = max < 0 ? s.getCount() : Math.min(max - n, s.getCount());
            n += take;
            if (max != 0) {
                s.shrink(take);
                if (s.isEmpty()) { if (inv) setItem(i, ItemStack.EMPTY); else crafting.setItem(i - getContainerSize(), ItemStack.EMPTY); }
            }
            if (max > 0 && n >= max) break;
        }
        return n;
    }
}

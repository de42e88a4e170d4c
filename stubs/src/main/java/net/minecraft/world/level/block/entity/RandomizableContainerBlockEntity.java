// Stand-in for the Minecraft/NeoForge host: RandomizableContainerBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class RandomizableContainerBlockEntity extends BlockEntity implements Container {
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;
    private final NonNullList<ItemStack> items;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public void setLootTable(ResourceKey<LootTable> lootTable, long seed) { this.lootTable = lootTable; this.lootTableSeed = seed; }
    public ResourceKey<LootTable> getLootTable() { return lootTable; }
    @Override public int getContainerSize() { return items.size(); }
    /**
     * Does not fill slots from the loot table first, as Minecraft does on access.
     */
    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); setChanged(); }
}

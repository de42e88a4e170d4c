package com.pelvinor.item;

import com.pelvinor.registry.ModItems;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Random blueprint loot. */
public final class Blueprints {
    private Blueprints() {}

    private static final List<Supplier<Item>> COMMON = List.of(
            ModItems.BLUEPRINT_DC17M, ModItems.BLUEPRINT_DLT20A, ModItems.BLUEPRINT_Z6,
            ModItems.BLUEPRINT_ION_CELL, ModItems.BLUEPRINT_REPEATER_TURRET, ModItems.BLUEPRINT_ION_TURRET);

    /** A random blueprint; one in 13 is the rarer cloning vat. */
    public static ItemStack random(RandomSource r) {
        // 1 in 13 gives the vat. The other 12 in 13 pick evenly among the six common plans, each
        // about 15%.
        if (r.nextInt(13) == 0) return new ItemStack(ModItems.BLUEPRINT_CLONING_VAT.get());
        return new ItemStack(COMMON.get(r.nextInt(COMMON.size())).get());
    }

    /** A chest roll: usually nothing, sometimes some plans. */
    public static ItemStack maybe(RandomSource r, int oneIn) {
        // oneIn must be positive, since nextInt rejects zero or less. A value of 1 always gives
        // plans.
        return r.nextInt(oneIn) == 0 ? random(r) : ItemStack.EMPTY;
    }
}

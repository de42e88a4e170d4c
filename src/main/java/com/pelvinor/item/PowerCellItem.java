/*
 * Defines the blaster cell variants and one item class that shows a variant's tooltip. Each Cell
 * holds a title, a damage factor, a shots factor, the bolt kind it fires and an effect text, and
 * it can find its registered item and map a stack back to its variant. A PowerCellItem is built
 * for one Cell and shows that Cell's effect text along with a fixed usage hint.
 */
package com.pelvinor.item;

import com.pelvinor.entity.BlasterBolt;
import com.pelvinor.registry.ModItems;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** A blaster magazine. Put one in the off hand and swap it in (sneak-right-click) — or forget about it and blasters will load it themselves when their cell runs dry. */
public class PowerCellItem extends Item {
    /**
     * damage and shots are factors where the standard cell is 1; TIBANNA's 1.35 and 0.5 match its
     * text of +35% damage and half the shots.
     */
    public enum Cell {
        STANDARD("Power cell", 1f, 1f, BlasterBolt.Kind.STANDARD, ""),
        ION("Ion cell", 1f, 1f, BlasterBolt.Kind.ION, "x2.5 damage to droids, walkers, turrets and ships and slows them; half damage to the living"),
        TIBANNA("Tibanna cell", 1.35f, 0.5f, BlasterBolt.Kind.TIBANNA, "+35% damage and sets targets on fire; half the shots per cell");

        public final String title, effect;
        public final float damage, shots;
        public final BlasterBolt.Kind bolt;

        Cell(String title, float damage, float shots, BlasterBolt.Kind bolt, String effect) {
            this.title = title;
            this.damage = damage;
            this.shots = shots;
            this.bolt = bolt;
            this.effect = effect;
        }

        /**
         * Looks up the registry holder on each call, so this only works after the items have been
         * registered.
         */
        public Item item() {
            return switch (this) {
                case STANDARD -> ModItems.POWER_CELL.get();
                case ION -> ModItems.ION_POWER_CELL.get();
                case TIBANNA -> ModItems.TIBANNA_POWER_CELL.get();
            };
        }

        /**
         * Scans the variants in order and returns null for any stack that is none of the cell
         * items, an empty stack included.
         */
        public static Cell of(ItemStack s) {
            for (Cell c : values()) if (s.is(c.item())) return c;
            return null;
        }
    }

    public final Cell cell;

    public PowerCellItem(Cell cell) {
        super(new Properties());
        this.cell = cell;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        // The first line is the variant's effect text and the second is a fixed hint that is the
        // same for all cells.
        tip.add(Component.literal("§b" + cell.effect));
        tip.add(Component.literal("§8Blasters load it when their cell runs dry. Swap now: blaster in main hand, this in off hand, sneak + right-click"));
    }
}

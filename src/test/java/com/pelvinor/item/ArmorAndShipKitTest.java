/*
 * Drives the game through Play console lines as the player Kit.me resets, then reads effects, the
 * ship's state and the held stack. wear equips a set piece by piece and waits, so a test sees only
 * the bonus the current outfit grants. The ship tests hatch an X-wing three blocks ahead from an
 * egg and right-click it with a kit in hand, checking the printed line as well as the ship and the
 * stack left. Each test starts from Kit.me, which empties the inventory and discards nearby
 * entities.
 */
package com.pelvinor.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.registry.ModItems;
import com.pelvinor.ship.ShipCustomization;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 22: full armour sets give their bonus; ship kits repaint and upgrade a ship. */
class ArmorAndShipKitTest {
    /**
     * The four armour slots, emptied at the end of the set test so the last set worn is not left
     * on the player.
     */
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /**
     * Each piece is given to the main hand and right-clicked, which puts it into its slot in place
     * of what was worn there, so a later call changes only the slots its pieces fill.
     */
    private static void wear(ServerPlayer p, Item... pieces) {
        for (Item piece : pieces) Play.run("give " + BuiltInRegistries.ITEM.getKey(piece), "use"); // right-click puts it on
        // Effects are cleared after dressing and 40 ticks pass, so an effect seen afterwards was
        // granted by the outfit now worn, not left from the one before.
        p.removeAllEffects();
        Play.run("tick 40");
    }

    @Test
    void aFullSetGivesItsBonus() {
        ServerPlayer p = Kit.me();
        wear(p, ArmorSets.piece("sith", 0), ArmorSets.piece("sith", 1), ArmorSets.piece("sith", 2), ArmorSets.piece("sith", 3));
        assertTrue(p.hasEffect(MobEffects.DAMAGE_BOOST), "the Sith set gives Strength");
        // Only the helmet changes, so three Sith pieces stay on: a set needs all four pieces of
        // one kind.
        wear(p, ArmorSets.piece("jedi", 0), ArmorSets.piece("sith", 1), ArmorSets.piece("sith", 2), ArmorSets.piece("sith", 3));
        assertFalse(p.hasEffect(MobEffects.DAMAGE_BOOST), "a mixed outfit gives nothing");
        wear(p, ModItems.CLONE_TROOPER_HELMET.get(), ModItems.CLONE_TROOPER_CHESTPLATE.get(),
                ModItems.CLONE_TROOPER_LEGGINGS.get(), ModItems.CLONE_TROOPER_BOOTS.get());
        assertTrue(p.hasEffect(MobEffects.DAMAGE_RESISTANCE), "the clone trooper armour counts as the clone set");
        for (EquipmentSlot s : SLOTS) p.setItemSlot(s, ItemStack.EMPTY);
    }

    @Test
    void kitsUpgradeAShipUpToThree() {
        ServerPlayer p = Kit.me();
        // The egg is used on the block at 0 63 3, three blocks south of the player, who faces
        // south, so later interactions reach the ship; sixteen laser kits then fill the hand.
        Play.run("give pelvinor:xwing_spawn_egg", "useon 0 63 3", "give pelvinor:ship_laser_upgrade 16");
        StarshipEntity ship = Kit.near(StarshipEntity.class).get(0);
        assertEquals(16, p.getMainHandItem().getMaxStackSize(), "kits stack to 16");
        String out = Play.run("interact");
        // One kit is fitted per interaction: cannons go to 1 of 3 and the stack drops from 16 to
        // 15.
        assertTrue(out.contains("Installed. §7Cannons 1/3"), out);
        assertEquals(15, p.getMainHandItem().getCount());
        // Of three more interactions, two raise cannons to 3 and the third is refused, so 15 - 2 =
        // 13 kits remain.
        out = Play.run("interact", "interact", "interact");
        assertEquals(3, ship.weaponLevel());
        assertTrue(out.contains("That system is already fully upgraded."), out);
        assertEquals(13, p.getMainHandItem().getCount(), "a refused kit is kept");
    }

    @Test
    void paintCyclesAndSneakRestores() {
        ServerPlayer p = Kit.me();
        Play.run("give pelvinor:xwing_spawn_egg", "useon 0 63 3", "give pelvinor:ship_paint_kit");
        StarshipEntity ship = Kit.near(StarshipEntity.class).get(0);
        // The first spray picks PAINTS[0] and the second PAINTS[1], so each spray steps to the
        // next paint.
        assertTrue(Play.run("interact").contains("Paint job: §fRebel red"));
        assertEquals(ShipCustomization.PAINTS[0], ship.paint());
        Play.run("interact");
        assertEquals(ShipCustomization.PAINTS[1], ship.paint());
        assertEquals(2, p.getMainHandItem().getDamageValue(), "each spray wears the can");
        // A sneaking interaction sets the paint to -1, read here as factory colours; the key is
        // released so it is not left held.
        String out = Play.run("hold key.sneak", "interact", "release key.sneak");
        assertTrue(out.contains("Factory colours restored."), out);
        assertEquals(-1, ship.paint());
    }
}

/*
 * Checks blaster items by giving them to the reset player and driving use, sneak-use and charged
 * use through Play console lines, then counting bolts near the player with Kit.near and reading
 * the gun's shots through BlasterItem. sneakUse places any given items in the off hand, then holds
 * sneak around one use, which is how cells and mods reach the gun. A second Kit.me within a test
 * clears the first gun's bolts and the hand before another gun is tried.
 */
package com.pelvinor.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.BlasterBolt;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 16: blasters fire bolts of their cell's kind, take cells and mods from the off hand, and run dry.
 *  (Loading a cell from the inventory is GearGameTests.blasterLoadsIonCell.) */
class BlasterTest {
    /**
     * Casts the held item to BlasterItem, so it may only be called while a blaster is in the main
     * hand.
     */
    private static int shots(ServerPlayer p) {
        ItemStack gun = p.getMainHandItem();
        return ((BlasterItem) gun.getItem()).shots(gun);
    }

    /** Sneak + right-click with this (item id and count) put in the off hand, or with what is there; returns what it printed. */
    private static String sneakUse(String... off) {
        // Each argument is an item id, optionally with a count, given straight into the off hand;
        // with none, only the sneak-use runs, offering again whatever the off hand still holds.
        return Play.run(Stream.concat(Stream.of(off).map(o -> "give " + o + " offhand"),
                Stream.of("hold key.sneak", "use", "release key.sneak")).toArray(String[]::new));
    }

    @Test
    void firesABolt() {
        ServerPlayer p = Kit.me();
        Play.run("give pelvinor:blaster_pistol", "use");
        List<BlasterBolt> bolts = Kit.near(BlasterBolt.class);
        assertEquals(1, bolts.size());
        assertEquals(BlasterBolt.Kind.STANDARD, bolts.get(0).kind());
        // A fresh pistol holds 30, so one shot leaves 29.
        assertEquals(29, shots(p), "a new pistol holds 30 shots and spent one");
    }

    @Test
    void cellsSwapInAndSetTheBolt() {
        ServerPlayer p = Kit.me();
        Play.run("give pelvinor:blaster_pistol");
        String out = sneakUse("pelvinor:tibanna_power_cell");
        assertTrue(out.contains("Tibanna cell loaded"), out);
        assertTrue(p.getOffhandItem().isEmpty(), "the cell went into the gun");
        // The swap is a sneak-use, so no bolt may appear until the plain use that follows.
        assertTrue(Kit.near(BlasterBolt.class).isEmpty(), "swapping fires nothing");
        Play.run("use");
        // After the swap and one shot 14 remain: the tibanna cell holds 15, half the pistol's 30.
        assertEquals(14, shots(p), "a tibanna cell holds half the shots");
        assertEquals(BlasterBolt.Kind.TIBANNA, Kit.near(BlasterBolt.class).get(0).kind());
        // A Republic gun fires blue bolts from a standard cell.
        Kit.me();
        // Kit.me just before this discarded the tibanna bolt, so get(0) is the rifle's bolt.
        Play.run("give pelvinor:dc17m_rifle", "use");
        assertEquals(BlasterBolt.Kind.REPUBLIC, Kit.near(BlasterBolt.class).get(0).kind());
    }

    @Test
    void modsFitOnceEachUntilTheRailsAreFull() {
        ServerPlayer p = Kit.me();
        Play.run("give pelvinor:blaster_pistol");
        // Two capacitors are given so one stays in the off hand for the refused second fitting;
        // the fitted one doubles shots per cell from 30 to 60.
        assertTrue(sneakUse("pelvinor:blaster_capacitor 2").contains("Extended Power Cell fitted"));
        assertEquals(60, ((BlasterItem) p.getMainHandItem().getItem()).shotsPerCell(p.getMainHandItem()));
        assertTrue(sneakUse().contains("already has a Extended Power Cell"));
        assertEquals(1, p.getOffhandItem().getCount(), "a refused mod stays in the hand");
        // Capacitor, scope and heat sink fill the three rails, so the overcharger is a fourth and
        // finds none free.
        sneakUse("pelvinor:blaster_scope");
        sneakUse("pelvinor:blaster_heat_sink");
        String out = sneakUse("pelvinor:blaster_overcharger");
        assertTrue(out.contains("No free rail: this blaster takes 3 attachments."), out);
    }

    @Test
    void aChargedLongblasterFiresOnRelease() {
        Kit.me();
        // Hold and release run with no tick between, a tap too short to charge.
        Play.run("give pelvinor:dlt20a_longblaster", "hold key.use", "release key.use");
        assertTrue(Kit.near(BlasterBolt.class).isEmpty(), "a tap does not fire");
        // Holding through 20 ticks charges the shot, and the release fires it.
        Play.run("hold key.use", "tick 20", "release key.use");
        assertEquals(1, Kit.near(BlasterBolt.class).size());
    }

    @Test
    void aDryGunWithNoCellSaysSo() {
        ServerPlayer p = Kit.me();
        List<String> lines = new ArrayList<>(List.of("give pelvinor:blaster_pistol"));
        // Thirty uses, 7 ticks apart, spend all 30 shots of the new pistol, leaving 0.
        for (int i = 0; i < 30; i++) lines.addAll(List.of("use", "tick 7"));
        Play.run(lines.toArray(String[]::new));
        assertEquals(0, shots(p));
        // The spent bolts are discarded so the final check sees only what the dry use fires, which
        // must be nothing.
        Kit.near(BlasterBolt.class).forEach(b -> b.discard());
        String out = Play.run("use");
        assertTrue(out.contains("Out of power: carry a power cell."), out);
        assertTrue(Kit.near(BlasterBolt.class).isEmpty());
    }
}

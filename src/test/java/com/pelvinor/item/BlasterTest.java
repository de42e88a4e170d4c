package com.pelvinor.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.entity.BlasterBolt;
import com.pelvinor.registry.ModItems;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 16: blasters fire bolts of their cell's kind, take cells and mods from the off hand, and run dry.
 *  (Loading a cell from the inventory is GearGameTests.blasterLoadsIonCell.) */
class BlasterTest {
    private static int shots(ServerPlayer p) {
        ItemStack gun = p.getMainHandItem();
        return ((BlasterItem) gun.getItem()).shots(gun);
    }

    /** Sneak + right-click with this in the off hand; returns what it printed. */
    private static String sneakUse(ServerPlayer p, ItemStack off) {
        p.setItemInHand(InteractionHand.OFF_HAND, off);
        p.setShiftKeyDown(true);
        try { return Play.run("use"); } finally { p.setShiftKeyDown(false); }
    }

    @Test
    void firesABolt() {
        ServerPlayer p = Kit.me();
        Play.run("give pelvinor:blaster_pistol", "use");
        List<BlasterBolt> bolts = Kit.near(BlasterBolt.class);
        assertEquals(1, bolts.size());
        assertEquals(BlasterBolt.Kind.STANDARD, bolts.get(0).kind());
        assertEquals(29, shots(p), "a new pistol holds 30 shots and spent one");
    }

    @Test
    void cellsSwapInAndSetTheBolt() {
        ServerPlayer p = Kit.me();
        Play.run("give pelvinor:blaster_pistol");
        String out = sneakUse(p, new ItemStack(ModItems.TIBANNA_POWER_CELL.get()));
        assertTrue(out.contains("Tibanna cell loaded"), out);
        assertTrue(p.getOffhandItem().isEmpty(), "the cell went into the gun");
        assertTrue(Kit.near(BlasterBolt.class).isEmpty(), "swapping fires nothing");
        Play.run("use");
        assertEquals(14, shots(p), "a tibanna cell holds half the shots");
        assertEquals(BlasterBolt.Kind.TIBANNA, Kit.near(BlasterBolt.class).get(0).kind());
        // A Republic gun fires blue bolts from a standard cell.
        Kit.me();
        Play.run("give pelvinor:dc17m_rifle", "use");
        assertEquals(BlasterBolt.Kind.REPUBLIC, Kit.near(BlasterBolt.class).get(0).kind());
    }

    @Test
    void modsFitOnceEachUntilTheRailsAreFull() {
        ServerPlayer p = Kit.me();
        Play.run("give pelvinor:blaster_pistol");
        assertTrue(sneakUse(p, new ItemStack(ModItems.BLASTER_CAPACITOR.get(), 2)).contains("Extended Power Cell fitted"));
        assertEquals(60, ((BlasterItem) p.getMainHandItem().getItem()).shotsPerCell(p.getMainHandItem()));
        assertTrue(sneakUse(p, p.getOffhandItem()).contains("already has a Extended Power Cell"));
        assertEquals(1, p.getOffhandItem().getCount(), "a refused mod stays in the hand");
        sneakUse(p, new ItemStack(ModItems.BLASTER_SCOPE.get()));
        sneakUse(p, new ItemStack(ModItems.BLASTER_HEAT_SINK.get()));
        String out = sneakUse(p, new ItemStack(ModItems.BLASTER_OVERCHARGER.get()));
        assertTrue(out.contains("No free rail: this blaster takes 3 attachments."), out);
    }

    @Test
    void aDryGunWithNoCellSaysSo() {
        ServerPlayer p = Kit.me();
        List<String> lines = new ArrayList<>(List.of("give pelvinor:blaster_pistol"));
        for (int i = 0; i < 30; i++) lines.addAll(List.of("use", "tick 7"));
        Play.run(lines.toArray(String[]::new));
        assertEquals(0, shots(p));
        Kit.near(BlasterBolt.class).forEach(b -> b.discard());
        String out = Play.run("use");
        assertTrue(out.contains("Out of power: carry a power cell."), out);
        assertTrue(Kit.near(BlasterBolt.class).isEmpty());
    }
}

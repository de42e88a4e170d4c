/*
 * Builds sabers on the Force anvil and the saber workbench through console commands run by
 * Play.run. Each test places a block and uses it to open its screen. It then moves held stacks
 * into menu slots with "slot N", presses buttons with "click N" and takes the result with another
 * slot command. It checks the open screen's class, the text the run returns, the main-hand item
 * and the slot contents read back through menu(). Force level and alignment are set by chat
 * commands first, because the tests show that these decide what gets built.
 */
package com.pelvinor.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.client.gui.ForceAnvilScreen;
import com.pelvinor.client.gui.SaberWorkbenchScreen;
import com.pelvinor.registry.ModItems;
import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 23: the Force anvil and the saber workbench build sabers through their menus and screens. */
class SaberForgeTest {
    /** The menu of the screen the player has open. */
    private static AbstractContainerMenu menu() {
        // Casts whatever screen is open to a container screen. A null screen gives a
        // NullPointerException and any other screen type a ClassCastException, so each test first
        // asserts that the right screen is open.
        return ((AbstractContainerScreen<?>) Minecraft.getInstance().screen).getMenu();
    }

    @Test
    void anvilForgesADoubleRedBladeForADarkKnight() {
        // Force level 5 and alignment -50 are set before the anvil is touched; the test name ties
        // this pair to a double red blade. The two useon commands place the anvil and then use it
        // one block higher, which opens its screen.
        Play.run("play", "/starwars forcelevel 5", "/starwars alignment -50",
                "give pelvinor:force_anvil", "useon 2 63 2", "useon 2 64 2");
        assertInstanceOf(ForceAnvilScreen.class, Minecraft.getInstance().screen);
        // each slot takes only its own part, two at most
        assertTrue(Play.run("give pelvinor:lightsaber_hilt_chassis 3", "slot 0").contains("slot 0 does not take"));
        Play.run("slot 1");
        // Three chassis were given and one is still in the hand, so slot 1 accepted two: the cap
        // of two per slot.
        assertEquals(1, Launcher.player.getMainHandItem().getCount());
        // Two crystals go into slot 0, "click 1" forges, and "slot 2" lifts the result out of the
        // output slot into the hand.
        String out = Play.run("give pelvinor:kyber_crystal 2", "slot 0", "click 1", "slot 2");
        assertTrue(out.contains("The crystal sings, and the blade answers."), out);
        assertTrue(Launcher.player.getMainHandItem().is(ModItems.DOUBLE_RED_LIGHTSABER.get()), "taken into the hand");
        // All three slots are empty, so the double blade used up both pairs of parts.
        assertTrue(menu().getSlot(0).getItem().isEmpty() && menu().getSlot(1).getItem().isEmpty() && menu().getSlot(2).getItem().isEmpty());
    }

    @Test
    void workbenchAssemblesTheSlottedParts() {
        Play.run("play", "/starwars forcelevel 3", "give pelvinor:saber_workbench", "useon 4 63 2", "useon 4 64 2");
        assertInstanceOf(SaberWorkbenchScreen.class, Minecraft.getInstance().screen);
        Play.run("give pelvinor:saber_hilt_warrior", "slot 0", "give pelvinor:kyber_crystal_red", "slot 1",
                "give pelvinor:saber_emitter_focused", "slot 2");
        assertTrue(Play.run("screen").contains("Dmg §e15.5"));
        String out = Play.run("click 1", "slot 3");
        assertTrue(out.contains("You built: §fRed Warrior Lightsaber"), out);
        ItemStack saber = Launcher.player.getMainHandItem();
        assertTrue(saber.is(ModItems.CUSTOM_LIGHTSABER.get()));
        assertEquals(15.5f, com.pelvinor.item.SaberParts.tag(saber).getFloat("Damage"));
        assertTrue(menu().getSlot(0).getItem().isEmpty() && menu().getSlot(3).getItem().isEmpty());
    }

    @Test
    void forceLevelGatesWhatCanBeBuilt() {
        // Below level 3 the anvil stays silent and keeps what was loaded.
        Play.run("play", "/starwars forcelevel 1", "give pelvinor:force_anvil", "useon 6 63 2", "useon 6 64 2",
                "give pelvinor:kyber_crystal 2", "slot 0", "give pelvinor:lightsaber_hilt_chassis 2", "slot 1");
        assertTrue(Play.run("click 1").contains("The crystal is silent."));
        assertEquals(2, menu().getSlot(0).getItem().getCount());
        assertTrue(menu().getSlot(2).getItem().isEmpty());
        // A padawan forges a single blade from a pair and keeps one of each.
        Play.run("/starwars forcelevel 3", "useon 6 64 2",
                "give pelvinor:kyber_crystal 2", "slot 0", "give pelvinor:lightsaber_hilt_chassis 2", "slot 1", "click 1");
        assertTrue(menu().getSlot(2).getItem().getItem() instanceof com.pelvinor.item.LightsaberItem saber
                && !(saber instanceof com.pelvinor.item.DoubleBladedLightsaberItem)
                && !(saber instanceof com.pelvinor.item.DualLightsaberItem));
        assertEquals(1, menu().getSlot(0).getItem().getCount());
        assertEquals(1, menu().getSlot(1).getItem().getCount());
        // The workbench too needs level 3, and keeps the parts below it.
        Play.run("/starwars forcelevel 1", "give pelvinor:saber_workbench", "useon 8 63 2", "useon 8 64 2",
                "give pelvinor:saber_hilt_guardian", "slot 0", "give pelvinor:kyber_crystal_blue", "slot 1",
                "give pelvinor:emitter_matrix", "slot 2");
        assertTrue(Play.run("click 1").contains("You can't feel the crystal yet."));
        assertTrue(menu().getSlot(3).getItem().isEmpty() && !menu().getSlot(0).getItem().isEmpty());
    }
}

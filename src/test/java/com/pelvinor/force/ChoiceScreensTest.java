package com.pelvinor.force;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.network.StarWarsNetwork;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Job 30: the screens that choose a class, species, power, saber form and skills, each choice kept in the saved Force data. */
class ChoiceScreensTest {
    /** A left click at that point of the open screen. */
    private static String mouse(int x, int y) { return Game.play("mouse " + x + " " + y); }

    @Test
    void classCardChoosesTheClassAndAJourneyClassKeepsItsCooldown() {
        // Level 1 first, because the journey is for a new character.
        Game.play("/starwars forcelevel 1");
        // a Jedi origin starts as a Consular, stamped now: the role screen shows the 30 minute wait
        PacketDistributor.sendToServer(new StarWarsNetwork.StartJourneyPayload("home", "jedi", 1f, 0, false, "free", ""));
        Screen s = Game.open("squad_role");
        assertTrue(Game.play("screen").contains("Role change available in 30 min"));
        // Cards are 128 apart starting 251 left of centre, and their top sits 83 above centre. 3 *
        // 128 picks the fourth card, and +5 lands just inside its corner.
        String out = mouse(s.width / 2 - 251 + 3 * 128 + 5, s.height / 2 - 83 + 5);   // the fourth card
        assertTrue(out.contains("You are now a §aCommando"), out);
        // The class is saved under the key Class as its enum name.
        assertEquals("COMMANDO", Game.saved().getString("Class"));
    }

    @Test
    void originIsChosenOnceFromTheHolocron() {
        Game.open("open_questbook");
        Game.click("Origin");
        String out = Game.click("Togruta");
        // The chosen origin is saved under Species.
        assertTrue(out.contains("Origin chosen: §ftogruta"), out);
        Game.click("Origin");
        out = Game.click("Wookiee");                      // permanent: a second choice is refused
        assertFalse(out.contains("Origin chosen"), out);
        assertEquals("togruta", Game.saved().getString("Species"));
    }

    @Test
    void powerMenuSortsAndSelectsByNumber() {
        Game.open("power_menu");
        // One click moves the sort from Default to name order.
        Game.click("Sort: Default");                      // A-Z: Force Jump comes first
        Game.play("press 1");
        Game.play("tick 100");                            // the autosave
        assertEquals("JUMP", Game.saved().getString("SelectedPower"));
        // PowerSort is saved as the Sort ordinal, so reordering that enum changes what saved
        // values mean.
        assertEquals(ForceData.Sort.NAME.ordinal(), Game.saved().getInt("PowerSort"));
    }

    @Test
    void saberFormCardSwitchesTheForm() {
        Screen s = Game.open("saber_forms");
        // The second row of cards starts 120 below the first.
        String out = mouse(s.width / 2 - 233 + 5, s.height / 2 - 102 + 120 + 5);   // first card of the second row
        assertTrue(out.contains("You fight in Form V: Djem So"), out);
        assertEquals("DJEM_SO", Game.saved().getString("SaberForm"));
    }

    @Test
    void skillTreeLearnsWithPointsAndRespecsForCredits() {
        Game.play("/starwars forcelevel 3", "/starwars alignment 0");
        Screen s = Game.open("skill_tree");
        // Columns are 104 wide, or a fifth of (width - 8) when narrower. At width 400, col = 78
        // and x0 = 200 - 195 + 6 = 11. The first tier's row is at 72 + 14 + 4 = 90.
        int col = Math.min(104, (s.width - 8) / 5), x0 = s.width / 2 - 5 * col / 2 + 6, tier0 = 72 + 14 + 4;
        assertTrue(mouse(x0, tier0).contains("Skill learned: §fDeep Reserves"));
        mouse(x0 + 2 * col, tier0);                  // Light Path needs alignment 20: nothing is sent
        assertEquals("DEEP_RESERVES", Game.saved().getString("Skills"));
        // The respec button sits below five tiers, each 26 tall with a 9 gap: 72 + 14 + 175 + 26 +
        // 12 + 4 = 303.
        int respecY = 72 + 14 + 5 * (26 + 9) + 26 + 12 + 4;
        String out = mouse(s.width / 2, respecY);
        assertTrue(out.contains("Respec needs learned skills and 500 credits"), out);
        Game.play("give pelvinor:credit_case", "use");
        out = mouse(s.width / 2, respecY);
        assertTrue(out.contains("Your skills are unlearned"), out);
        // Respec clears every skill and takes all 500 credits from the case, leaving 0.
        assertEquals("", Game.saved().getString("Skills"));
        assertEquals(0, Game.saved().getInt("Credits"));
    }
}

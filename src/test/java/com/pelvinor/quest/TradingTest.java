/*
 * Drives a vendor and Jabba through scripted input with Play.run and checks the credits moved
 * against the prices shown on the trade screen. gunsmith() moves the player to Tatooine and spawns
 * a gunsmith citizen. shownPrice() opens that citizen's stock and parses the price out of the
 * first offer's Buy button. The tests read each expected price from Trading.offersFor before
 * opening the screen, then compare the balance, the inventory and the per-planet story counters
 * afterwards.
 */
package com.pelvinor.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.economy.Market;
import com.pelvinor.economy.Trading;
import com.pelvinor.entity.CitizenEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.force.ForceData;
import com.pelvinor.force.PlayerClass;
import host.Launcher;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

/** Job 39: buying from and selling to a vendor and to Jabba, at the prices they show. */
class TradingTest {
    private static CitizenEntity gunsmith() {
        Play.run("/starwars planet tatooine", "tick 5", "key key.sneak"); // shift skips the arrival scene, which claims the clicks
        // Each call spawns a new citizen, so every test trades with its own vendor.
        CitizenEntity c = Story.spawn(ModEntities.CITIZEN.get(), 2, 0);
        // The stock is rolled with the citizen's own random source, which is why the tests read
        // offersFor instead of fixing a price.
        c.configure("tatooine", Market.Profession.GUNSMITH, c.getRandom());
        return c;
    }

    /** The first offer's Buy button, after opening the vendor's stock. */
    private static int shownPrice() {
        Play.run("interact", "click 1");
        // Widget index 2 of the open screen is the first offer's Buy button, and its label carries
        // the price among other characters.
        String label = Launcher.widgets(Minecraft.getInstance().screen).get(2).getMessage().getString();
        // Strips every non-digit, so a label such as "Buy 120" gives 120; a label with no digits
        // makes parseInt throw.
        return Integer.parseInt(label.replaceAll("\\D", ""));
    }

    @Test
    void buyAndSellBackAtTheShownPrices() {
        ForceData d = Story.fresh();
        // The offer is captured first because its sellPrice is the refund expected when the item
        // is sold back.
        var offer = Trading.offersFor(gunsmith()).get(0);
        // Credits are added only after the vendor exists and before the screen opens, so the
        // purchase at click 3 can succeed.
        d.addCredits(1000);
        int price = shownPrice();
        // Click 3 buys the first offer and click 4 sells it back, so the player ends up without
        // the item.
        String out = Play.run("click 3", "click 4");
        assertTrue(out.contains("§aBought 1× "), out);
        assertTrue(out.contains("§aSold 1× "), out);
        // For example, a shown price of 120 and a sell price of 60 leave 1000 - 120 + 60 = 940
        // credits.
        assertEquals(1000 - price + offer.sellPrice(), d.getCredits());
        assertEquals(0, Launcher.player.getInventory().countItem(offer.stack().getItem()));
        assertEquals(1, d.getStoryProgress("trade_tatooine"));
        assertEquals(1, d.getStoryProgress("sold_tatooine"));
    }

    @Test
    void pricesFollowClassAndAlignmentAndAnEmptyPurseBuysNothing() {
        ForceData d = Story.fresh();
        // The buy price at neutral alignment and the default class is the base that each modifier
        // below scales.
        int base = Trading.offersFor(gunsmith()).get(0).buyPrice();
        // A fresh ForceData has no credits and no item, so both the buy and the sell are refused.
        String out = Play.run("interact", "click 1", "click 3", "click 4");
        assertTrue(out.contains("\"No credits, no deal.\""), out);
        assertTrue(out.contains("You don't have that to sell."), out);
        assertEquals(0, d.getStoryProgress("trades"));

        // Alignment 40 lowers the price by a tenth: with a base of 100 the button shows 90.
        d.setAlignment(40);
        assertEquals(Math.round(base * 0.9f), shownPrice());
        // Alignment -40 raises it by a fifth: with a base of 100 the button shows 120.
        d.setAlignment(-40);
        assertEquals(Math.round(base * 1.2f), shownPrice());
        // Alignment is reset first so that only the class discount applies: with a base of 100 a
        // smuggler sees 85.
        d.setAlignment(0);
        d.setPlayerClass(PlayerClass.SMUGGLER);
        assertEquals(Math.round(base * 0.85f), shownPrice());
    }

    @Test
    void jabbaSellsFromHisOwnStock() {
        ForceData d = Story.fresh();
        Play.run("/starwars planet tatooine", "tick 5", "key key.sneak"); // shift skips the arrival scene, which claims the clicks
        var jabba = Story.spawn(ModEntities.JABBA.get(), 3, 0);
        // Jabba's offers come from his own list rather than a profession, and the first one may be
        // a stack of more than one item.
        var offer = Trading.offersFor(jabba).get(0);
        d.addCredits(100_000);
        int price = shownPrice();
        // The screen is still open from shownPrice, so its title shows whose stock was opened.
        assertEquals("Jabba the Hutt", Minecraft.getInstance().screen.getTitle().getString());
        String out = Play.run("click 3");
        assertTrue(out.contains("§aBought 1× "), out);
        assertEquals(100_000 - price, d.getCredits());
        // The whole stack of the offer lands in the inventory, not just a single item.
        assertEquals(offer.stack().getCount(), Launcher.player.getInventory().countItem(offer.stack().getItem()));
        assertEquals(1, d.getStoryProgress("trade_tatooine"));
    }
}

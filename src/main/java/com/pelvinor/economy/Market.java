/*
 * Builds a fixed catalog of goods and per-planet category multipliers in the static initializer,
 * then derives each day's trade boards from them without keeping any daily state. offers filters
 * the catalog by a profession's categories, the good's planet list and an inStock roll. It then
 * marks one discounted line and prices every line through factor. hutt prices the whole catalog at
 * Tatooine rates with a cut per category. factor and inStock hash the planet, the item's registry
 * key and the day, so equal inputs always give equal prices and stock; each Offer carries a
 * catalog index that good(int) maps back to its Good.
 */
package com.pelvinor.economy;

import com.pelvinor.entity.AtAtEntity;
import com.pelvinor.entity.AtStEntity;
import com.pelvinor.entity.BattleDroidEntity;
import com.pelvinor.entity.BobaFettEntity;
import com.pelvinor.entity.DarthVaderBossEntity;
import com.pelvinor.entity.MandalorianEntity;
import com.pelvinor.entity.PalpatineBossEntity;
import com.pelvinor.entity.SithBossEntity;
import com.pelvinor.entity.StormtrooperEntity;
import com.pelvinor.entity.TieFighterEntity;
import com.pelvinor.item.ArmorSets;
import com.pelvinor.item.SaberParts;
import com.pelvinor.registry.ModItems;
import com.pelvinor.world.Era;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Planet- and profession-based dynamic economy.
 * Catalog, planet affinities, and base prices are fixed; stock and prices drift per in-game day.
 */
public final class Market {
    private Market() {}

    /**
     * Categories are the key for profession boards, planet multipliers, the era price lookup in
     * factor, the staple rule in inStock and the black-market cuts in hutt.
     */
    public enum Cat { FOOD, WATER, MEDICAL, METAL, KYBER, SABER, LEGEND, BLASTER, ARMOR, TECH, LUXURY, SHIP, DROID, FUEL }

    /**
     * A board shows only goods whose category is in the profession's set, so categories may
     * overlap: FOOD and WATER appear for both MERCHANT and FARMER, and TECH for both SCRAPPER and
     * SHIPWRIGHT. The ordinal also feeds the stock and deal hashes, so reordering constants
     * reshuffles those rolls.
     */
    public enum Profession {
        MERCHANT("Merchant", Cat.FOOD, Cat.WATER, Cat.MEDICAL, Cat.LUXURY),
        ARMORER("Armorer", Cat.ARMOR),
        GUNSMITH("Gunsmith", Cat.BLASTER),
        SABERSMITH("Kyber Dealer", Cat.KYBER, Cat.SABER, Cat.LEGEND),
        SCRAPPER("Scrap Dealer", Cat.METAL, Cat.TECH, Cat.DROID),
        SHIPWRIGHT("Shipwright", Cat.SHIP, Cat.TECH, Cat.FUEL),
        FARMER("Farmer", Cat.FOOD, Cat.WATER);

        public final String label;
        public final Set<Cat> cats;
        Profession(String label, Cat... cats) {
            this.label = label;
            // EnumSet.copyOf on a plain collection throws IllegalArgumentException when it is
            // empty, so every constant must list at least one category or class initialisation
            // fails.
            this.cats = EnumSet.copyOf(Arrays.asList(cats));
        }
    }

    /** One tradeable good; the item is resolved lazily through a Supplier. */
    public record Good(Supplier<Item> item, int count, Cat cat, int base, Set<String> planets) {
        /**
         * Resolves the item only at call time and builds a new stack of count items on each call,
         * so the item registry must be populated before boards are built.
         */
        public ItemStack stack() { return new ItemStack(item.get(), count); }
        /**
         * An empty planet set means the good is sold everywhere; addGood with no planet arguments
         * produces exactly that.
         */
        boolean soldOn(String planet) { return planets.isEmpty() || planets.contains(planet); }
    }

    /** A trade board entry; buyPrice may already be markup- or deal-adjusted. */
    public record Offer(int index, ItemStack stack, int buyPrice, int sellPrice, boolean deal) {
        /**
         * Used by hutt, whose lines are never marked as deals.
         */
        public Offer(int index, ItemStack stack, int buyPrice, int sellPrice) {
            this(index, stack, buyPrice, sellPrice, false);
        }
    }

    /**
     * The shares sum to 1.0, so a set's price splits with little loss; stormtrooper at 700 gives
     * 182, 266, 154 and 98, which add back to 700, though rounding can shift a total by a credit
     * for other prices.
     */
    private static final float[] PIECE_SHARE = {0.26f, 0.38f, 0.22f, 0.14f}; // helmet, chest, legs, boots

    /**
     * A good's position in this list is its identity in Offer.index and good(int), so inserting or
     * reordering addGood calls shifts the index of every later good.
     */
    private static final List<Good> GOODS = new ArrayList<>();
    /**
     * Planet id to category multiplier; factor treats an unknown planet or an unlisted category as
     * 1.0.
     */
    private static final Map<String, Map<Cat, Float>> PLANET = new HashMap<>();
    /**
     * Assigned at the end of the static block; it is the set of categories inStock always treats
     * as available.
     */
    private static final Set<Cat> STAPLES;

    private static void addGood(Supplier<Item> it, int n, Cat c, int base, String... planets) {
        // Set.of throws IllegalArgumentException on a repeated planet name and
        // NullPointerException on a null one, so each good's planet list must be distinct.
        GOODS.add(new Good(it, n, c, base, Set.of(planets)));
    }

    private static void planetPrices(String planet, Object... kv) {
        Map<Cat, Float> m = new EnumMap<>(Cat.class);
        // Arguments alternate Cat and number; an odd count throws ArrayIndexOutOfBoundsException,
        // and double literals become floats. Calling again for the same planet replaces its whole
        // map.
        for (int i = 0; i < kv.length; i += 2) m.put((Cat) kv[i], ((Number) kv[i + 1]).floatValue());
        PLANET.put(planet, m);
    }

    /**
     * Adds four goods in slot order helmet, chestplate, leggings, boots, each priced at its
     * PIECE_SHARE of the full set price.
     */
    private static void armor(String set, int price, String... planets) {
        String[] parts = {"helmet", "chestplate", "leggings", "boots"};
        for (int k = 0; k < 4; k++) {
            // Copies the loop counter because the lambdas below can capture only an effectively
            // final variable.
            int slot = k;
            // The choice of source is made now, during class initialisation, but the item itself
            // is only fetched when the supplier runs; sets absent from ArmorSets.PIECES are looked
            // up by the registry id pelvinor:<set>_<part>.
            Supplier<Item> it = ArmorSets.PIECES.containsKey(set)
                    ? () -> ArmorSets.piece(set, slot)
                    : () -> BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(
                            "pelvinor", set + "_" + parts[slot]));
            addGood(it, 1, Cat.ARMOR, Math.round(price * PIECE_SHARE[k]), planets);
        }
    }

    static {
        // ===== tech & military =====
        addGood(ModItems.BLASTER_SCOPE::get, 1, Cat.BLASTER, 180);
        addGood(ModItems.BLASTER_CAPACITOR::get, 1, Cat.BLASTER, 150);
        addGood(ModItems.BLASTER_HEAT_SINK::get, 1, Cat.BLASTER, 220);
        addGood(ModItems.BLASTER_OVERCHARGER::get, 1, Cat.BLASTER, 300);
        addGood(ModItems.POWER_CELL::get, 4, Cat.BLASTER, 24);
        addGood(ModItems.ION_POWER_CELL::get, 4, Cat.BLASTER, 70);
        addGood(ModItems.TIBANNA_POWER_CELL::get, 4, Cat.BLASTER, 55);
        addGood(ModItems.TIBANNA_POWER_CELL::get, 8, Cat.FUEL, 80, "bespin"); // bespin also sells the cells as fuel
        // high-tier guns + blueprints, kit, defenses
        addGood(ModItems.DC17M_RIFLE::get, 1, Cat.BLASTER, 2200, "kamino", "coruscant");
        addGood(ModItems.DLT20A_LONGBLASTER::get, 1, Cat.BLASTER, 1900, "tatooine", "jakku", "kijimi");
        addGood(ModItems.Z6_ROTARY_BLASTER::get, 1, Cat.BLASTER, 3200, "kamino", "geonosis");
        addGood(ModItems.BLUEPRINT_DC17M::get, 1, Cat.BLASTER, 1400, "kamino", "coruscant");
        addGood(ModItems.BLUEPRINT_DLT20A::get, 1, Cat.BLASTER, 1200, "tatooine", "jakku", "kijimi");
        addGood(ModItems.BLUEPRINT_Z6::get, 1, Cat.BLASTER, 1800, "kamino", "geonosis", "corellia");
        addGood(ModItems.BLUEPRINT_ION_CELL::get, 1, Cat.TECH, 900, "hoth", "corellia", "bespin");
        addGood(ModItems.BLUEPRINT_REPEATER_TURRET::get, 1, Cat.TECH, 1300, "hoth", "scarif", "endor");
        addGood(ModItems.BLUEPRINT_ION_TURRET::get, 1, Cat.TECH, 1700, "hoth", "crait");
        addGood(ModItems.BLUEPRINT_CLONING_VAT::get, 1, Cat.MEDICAL, 2500, "kamino");
        addGood(ModItems.GENETIC_TEMPLATE::get, 1, Cat.MEDICAL, 1500, "kamino");
        addGood(ModItems.CLONE_GROWTH_KIT::get, 1, Cat.MEDICAL, 180, "kamino", "coruscant");
        addGood(ModItems.DEFENSE_TURRET::get, 1, Cat.TECH, 520);
        addGood(ModItems.TURRET_MOUNT::get, 1, Cat.TECH, 260);
        addGood(ModItems.REPEATER_TURRET::get, 1, Cat.TECH, 950, "hoth", "endor", "scarif");
        addGood(ModItems.ION_TURRET::get, 1, Cat.TECH, 1500, "hoth", "crait");
        addGood(ModItems.MOISTURE_VAPORATOR::get, 1, Cat.WATER, 240, "tatooine", "jakku", "pasaana", "geonosis");
        // planet price multipliers per category; unlisted categories default to 1.0
        planetPrices("tatooine", Cat.WATER, 2.2, Cat.FOOD, 1.4, Cat.DROID, 0.6, Cat.TECH, 0.8, Cat.LUXURY, 1.3, Cat.SHIP, 0.9);
        planetPrices("naboo", Cat.FOOD, 0.6, Cat.WATER, 0.5, Cat.LUXURY, 0.7, Cat.MEDICAL, 0.8, Cat.BLASTER, 1.3, Cat.METAL, 1.2);
        planetPrices("coruscant", Cat.TECH, 0.8, Cat.LUXURY, 1.5, Cat.FOOD, 1.5, Cat.WATER, 1.2, Cat.KYBER, 1.3, Cat.SHIP, 1.1);
        planetPrices("hoth", Cat.FUEL, 1.8, Cat.FOOD, 1.6, Cat.MEDICAL, 1.4, Cat.ARMOR, 0.9, Cat.WATER, 0.6);
        planetPrices("endor", Cat.FOOD, 0.7, Cat.TECH, 1.6, Cat.BLASTER, 1.4, Cat.METAL, 1.4, Cat.MEDICAL, 0.9);
        planetPrices("mustafar", Cat.METAL, 0.5, Cat.FUEL, 0.4, Cat.WATER, 2.5, Cat.FOOD, 1.8, Cat.KYBER, 1.4, Cat.ARMOR, 1.1);
        planetPrices("dagobah", Cat.MEDICAL, 0.6, Cat.FOOD, 0.9, Cat.TECH, 1.8, Cat.BLASTER, 1.6, Cat.KYBER, 0.8);
        planetPrices("kamino", Cat.ARMOR, 0.6, Cat.BLASTER, 0.7, Cat.MEDICAL, 0.7, Cat.WATER, 0.4, Cat.FOOD, 1.3, Cat.DROID, 1.3);
        planetPrices("kashyyyk", Cat.BLASTER, 0.8, Cat.FOOD, 0.8, Cat.TECH, 1.3, Cat.MEDICAL, 0.9, Cat.FUEL, 0.6);
        planetPrices("jakku", Cat.METAL, 0.6, Cat.TECH, 0.6, Cat.WATER, 2.0, Cat.FOOD, 1.8, Cat.LUXURY, 2.0, Cat.SHIP, 0.8);
        planetPrices("geonosis", Cat.DROID, 0.6, Cat.METAL, 0.7, Cat.BLASTER, 1.1, Cat.WATER, 2.0, Cat.FOOD, 1.6);
        planetPrices("utapau", Cat.FOOD, 0.9, Cat.WATER, 0.7, Cat.SHIP, 1.0, Cat.TECH, 1.2, Cat.LUXURY, 1.4);
        planetPrices("bespin", Cat.LUXURY, 0.8, Cat.FUEL, 0.5, Cat.FOOD, 1.4, Cat.TECH, 1.1, Cat.SHIP, 1.0);
        planetPrices("jedha", Cat.KYBER, 0.7, Cat.SABER, 0.9, Cat.WATER, 1.6, Cat.FOOD, 1.4, Cat.BLASTER, 1.3);
        planetPrices("eadu", Cat.FUEL, 0.8, Cat.TECH, 1.3, Cat.FOOD, 1.8, Cat.WATER, 0.6, Cat.METAL, 0.9);
        planetPrices("scarif", Cat.FOOD, 0.8, Cat.WATER, 0.6, Cat.TECH, 1.5, Cat.ARMOR, 1.2, Cat.LUXURY, 1.1);
        planetPrices("corellia", Cat.SHIP, 0.7, Cat.METAL, 0.8, Cat.FUEL, 0.9, Cat.BLASTER, 1.0, Cat.FOOD, 1.2);
        planetPrices("vandor", Cat.FUEL, 0.6, Cat.FOOD, 1.0, Cat.WATER, 0.7, Cat.ARMOR, 0.9, Cat.BLASTER, 1.2);
        planetPrices("takodana", Cat.FOOD, 0.8, Cat.LUXURY, 0.9, Cat.BLASTER, 1.0, Cat.SHIP, 1.1, Cat.TECH, 1.0);
        planetPrices("starkiller", Cat.FUEL, 0.5, Cat.TECH, 1.4, Cat.ARMOR, 1.3, Cat.FOOD, 2.0, Cat.WATER, 0.8);
        planetPrices("ahch_to", Cat.FOOD, 1.0, Cat.WATER, 0.6, Cat.KYBER, 1.4, Cat.LEGEND, 0.9, Cat.TECH, 2.0);
        planetPrices("cantonica", Cat.LUXURY, 0.6, Cat.FOOD, 1.3, Cat.WATER, 2.0, Cat.SHIP, 1.0, Cat.BLASTER, 1.4);
        planetPrices("crait", Cat.METAL, 0.8, Cat.FUEL, 1.2, Cat.FOOD, 2.0, Cat.WATER, 1.8, Cat.KYBER, 1.6);
        planetPrices("pasaana", Cat.FOOD, 0.9, Cat.WATER, 1.6, Cat.LUXURY, 0.8, Cat.METAL, 1.2, Cat.BLASTER, 1.3);
        planetPrices("kijimi", Cat.BLASTER, 0.8, Cat.TECH, 0.9, Cat.FOOD, 1.6, Cat.FUEL, 1.1, Cat.LUXURY, 1.5);
        planetPrices("kef_bir", Cat.METAL, 0.5, Cat.FOOD, 1.2, Cat.WATER, 0.6, Cat.TECH, 1.1, Cat.FUEL, 1.4);
        planetPrices("exegol", Cat.LEGEND, 1.5, Cat.KYBER, 1.8, Cat.TECH, 2.0, Cat.FOOD, 3.0, Cat.WATER, 2.5);
        planetPrices("korriban", Cat.LEGEND, 0.8, Cat.SABER, 0.9, Cat.KYBER, 1.1, Cat.FOOD, 1.8, Cat.WATER, 2.0);
        planetPrices("bogano", Cat.FOOD, 0.8, Cat.WATER, 0.7, Cat.LEGEND, 1.2, Cat.TECH, 1.5, Cat.SHIP, 1.3);
        planetPrices("yavin4", Cat.SHIP, 0.8, Cat.BLASTER, 0.9, Cat.MEDICAL, 0.8, Cat.LUXURY, 1.8, Cat.KYBER, 1.4, Cat.FOOD, 1.1);
        // space is looked up like any planet name, both here and in the goods' planet lists.
        planetPrices("space", Cat.SHIP, 0.8, Cat.FUEL, 0.7, Cat.FOOD, 1.4, Cat.WATER, 1.4);
        // consumables
        addGood(ModItems.RATION_PACK::get, 1, Cat.FOOD, 12);
        addGood(ModItems.BANTHA_STEAK::get, 1, Cat.FOOD, 18);
        // Vanilla items are wrapped in lambdas so they fit the same lazy Supplier as mod items.
        addGood(() -> Items.BREAD, 4, Cat.FOOD, 14);
        addGood(() -> Items.GOLDEN_CARROT, 4, Cat.FOOD, 40);
        addGood(() -> Items.MUSHROOM_STEW, 1, Cat.FOOD, 9, "dagobah", "endor");
        addGood(ModItems.BLUE_MILK::get, 1, Cat.WATER, 10);
        addGood(ModItems.CANTEEN::get, 1, Cat.WATER, 30);
        addGood(ModItems.BACTA_PATCH::get, 1, Cat.MEDICAL, 45);
        addGood(() -> Items.GOLDEN_APPLE, 1, Cat.MEDICAL, 160);
        // luxury
        addGood(() -> Items.EMERALD, 1, Cat.LUXURY, 20);
        addGood(() -> Items.DIAMOND, 1, Cat.LUXURY, 130);
        addGood(ModItems.MUSIC_DISC_CANTINA::get, 1, Cat.LUXURY, 350, "tatooine", "coruscant");
        // metal
        addGood(ModItems.DURASTEEL_INGOT::get, 1, Cat.METAL, 30);
        addGood(ModItems.PLASTOID_SHEET::get, 2, Cat.METAL, 34);
        addGood(ModItems.BESKAR_INGOT::get, 1, Cat.METAL, 420, "tatooine", "jakku", "kamino");
        addGood(() -> Items.IRON_INGOT, 4, Cat.METAL, 36);
        // tech
        addGood(() -> Items.REDSTONE, 8, Cat.TECH, 30);
        addGood(ModItems.HYPERSPACE_BEACON::get, 1, Cat.TECH, 600);
        // kyber
        addGood(ModItems.KYBER_CRYSTAL::get, 1, Cat.KYBER, 260);
        addGood(ModItems.HOLOCRON_SHARD::get, 1, Cat.KYBER, 1800, "dagobah", "coruscant");
        // fuel
        addGood(() -> Items.COAL, 8, Cat.FUEL, 20);
        addGood(() -> Items.MAGMA_CREAM, 2, Cat.FUEL, 30, "mustafar");
        addGood(() -> Items.BLAZE_ROD, 1, Cat.FUEL, 40, "mustafar", "space");
        // blasters
        addGood(ModItems.BLASTER_PISTOL::get, 1, Cat.BLASTER, 320);
        addGood(ModItems.BLASTER_RIFLE::get, 1, Cat.BLASTER, 560);
        addGood(ModItems.HEAVY_BLASTER::get, 1, Cat.BLASTER, 950);
        addGood(ModItems.THERMAL_DETONATOR::get, 2, Cat.BLASTER, 240);
        // lightsabers
        addGood(ModItems.BLUE_LIGHTSABER::get, 1, Cat.SABER, 950);
        addGood(ModItems.GREEN_LIGHTSABER::get, 1, Cat.SABER, 950);
        addGood(ModItems.RED_LIGHTSABER::get, 1, Cat.SABER, 1100, "mustafar", "jakku", "coruscant");
        addGood(ModItems.PURPLE_LIGHTSABER::get, 1, Cat.SABER, 1500);
        addGood(ModItems.YELLOW_LIGHTSABER::get, 1, Cat.SABER, 1300);
        addGood(ModItems.WHITE_LIGHTSABER::get, 1, Cat.SABER, 1400);
        addGood(ModItems.ORANGE_LIGHTSABER::get, 1, Cat.SABER, 1200);
        addGood(ModItems.CYAN_LIGHTSABER::get, 1, Cat.SABER, 1300);
        addGood(ModItems.MAGENTA_LIGHTSABER::get, 1, Cat.SABER, 1300);
        addGood(ModItems.SILVER_LIGHTSABER::get, 1, Cat.SABER, 1300);
        addGood(ModItems.BLACK_LIGHTSABER::get, 1, Cat.SABER, 2000);
        addGood(ModItems.SHOTO_BLUE_LIGHTSABER::get, 1, Cat.SABER, 700);
        addGood(ModItems.SHOTO_GREEN_LIGHTSABER::get, 1, Cat.SABER, 700);
        addGood(ModItems.JARKAI_BLUE_LIGHTSABER::get, 1, Cat.SABER, 1900);
        addGood(ModItems.JARKAI_RED_LIGHTSABER::get, 1, Cat.SABER, 2100, "mustafar", "jakku");
        addGood(ModItems.DOUBLE_BLUE_LIGHTSABER::get, 1, Cat.SABER, 2200);
        addGood(ModItems.DOUBLE_RED_LIGHTSABER::get, 1, Cat.SABER, 2400, "mustafar", "jakku");
        addGood(ModItems.CROSSGUARD_RED_LIGHTSABER::get, 1, Cat.SABER, 2600, "mustafar");
        // legendary lightsabers
        addGood(ModItems.ANAKIN_LIGHTSABER::get, 1, Cat.LEGEND, 9000, "coruscant");
        addGood(ModItems.OBI_WAN_LIGHTSABER::get, 1, Cat.LEGEND, 8000, "tatooine");
        addGood(ModItems.LUKE_LIGHTSABER::get, 1, Cat.LEGEND, 8500, "dagobah");
        addGood(ModItems.YODA_LIGHTSABER::get, 1, Cat.LEGEND, 9500, "dagobah");
        addGood(ModItems.MACE_WINDU_LIGHTSABER::get, 1, Cat.LEGEND, 9000, "coruscant");
        addGood(ModItems.VADER_LIGHTSABER::get, 1, Cat.LEGEND, 11000, "mustafar");
        addGood(ModItems.MAUL_SABERSTAFF::get, 1, Cat.LEGEND, 10000, "jakku");
        addGood(ModItems.DOOKU_LIGHTSABER::get, 1, Cat.LEGEND, 9000, "naboo");
        addGood(ModItems.KYLO_LIGHTSABER::get, 1, Cat.LEGEND, 9500, "jakku");
        addGood(ModItems.AHSOKA_LIGHTSABER::get, 1, Cat.LEGEND, 8500, "endor");
        addGood(ModItems.EZRA_BLASTER_SABER::get, 1, Cat.LEGEND, 6000, "hoth");
        addGood(ModItems.TEMPLE_GUARD_PIKE::get, 1, Cat.LEGEND, 6500, "coruscant");
        addGood(ModItems.INQUISITOR_SABER::get, 1, Cat.LEGEND, 7000, "mustafar", "kamino");
        addGood(ModItems.PALPATINE_LIGHTSABER::get, 1, Cat.LEGEND, 12000, "coruscant");
        addGood(ModItems.CAL_KESTIS_LIGHTSABER::get, 1, Cat.LEGEND, 7000, "kashyyyk");
        addGood(ModItems.REY_LIGHTSABER::get, 1, Cat.LEGEND, 7500, "jakku");
        addGood(ModItems.DARKSABER::get, 1, Cat.LEGEND, 15000, "tatooine");
        // Adds one KYBER good per Crystal constant, priced by colour. A constant with no
        // ModItems.CRYSTALS entry makes it::get throw NullPointerException at class
        // initialisation, because a bound method reference on null fails at once.
        for (SaberParts.Crystal c : SaberParts.Crystal.values()) {
            DeferredItem<Item> it = ModItems.CRYSTALS.get(c);
            switch (c) {
                case RED -> addGood(it::get, 1, Cat.KYBER, 380, "mustafar", "jakku", "coruscant");
                case WHITE, CYAN -> addGood(it::get, 1, Cat.KYBER, 420, "dagobah", "coruscant", "hoth");
                case PURPLE, ORANGE -> addGood(it::get, 1, Cat.KYBER, 400);
                default -> addGood(it::get, 1, Cat.KYBER, 320);
            }
        }
        // Indexed by HiltKind ordinal, so any hilt kind with ordinal six or higher throws
        // ArrayIndexOutOfBoundsException.
        int[] hiltPrice = {400, 650, 700, 600, 900, 1100};
        for (SaberParts.HiltKind h : SaberParts.HiltKind.values()) {
            DeferredItem<Item> it = ModItems.HILTS.get(h);
            addGood(it::get, 1, Cat.SABER, hiltPrice[h.ordinal()]);
        }
        addGood(ModItems.EMITTER_MATRIX::get, 1, Cat.SABER, 220);
        // These goods are added in the map's iteration order, which fixes their catalog indexes.
        // CROSSGUARD costs 520 and every other emitter 420.
        for (java.util.Map.Entry<SaberParts.Emitter, DeferredItem<Item>> e : ModItems.EMITTERS.entrySet()) {
            DeferredItem<Item> it = e.getValue();
            addGood(it::get, 1, Cat.SABER, (e.getKey() == SaberParts.Emitter.CROSSGUARD) ? 520 : 420);
        }
        addGood(ModItems.SABER_WORKBENCH::get, 1, Cat.TECH, 650);
        // ship upgrades & mission gear
        addGood(ModItems.SHIP_LASER_UPGRADE::get, 1, Cat.SHIP, 1400);
        addGood(ModItems.SHIP_SHIELD_UPGRADE::get, 1, Cat.SHIP, 1300);
        addGood(ModItems.SHIP_HULL_PLATING::get, 1, Cat.SHIP, 1100);
        addGood(ModItems.SHIP_PAINT_KIT::get, 1, Cat.SHIP, 250);
        addGood(ModItems.MISSION_TERMINAL::get, 1, Cat.TECH, 400);
        addGood(ModItems.ARENA_CONSOLE::get, 1, Cat.TECH, 900, "coruscant", "tatooine");
        // droid and ship spawn eggs
        addGood(ModItems.R2D2_SPAWN_EGG::get, 1, Cat.DROID, 1200);
        addGood(ModItems.C3PO_SPAWN_EGG::get, 1, Cat.DROID, 1500);
        addGood(ModItems.XWING_SPAWN_EGG::get, 1, Cat.SHIP, 5000, "hoth", "space", "naboo", "kashyyyk");
        addGood(ModItems.TIE_FIGHTER_SPAWN_EGG::get, 1, Cat.SHIP, 4200, "tatooine", "jakku", "mustafar", "space");
        addGood(ModItems.FALCON_SPAWN_EGG::get, 1, Cat.SHIP, 25000, "tatooine", "space");
        addGood(ModItems.A_WING_SPAWN_EGG::get, 1, Cat.SHIP, 5500, "hoth", "space");
        addGood(ModItems.Y_WING_SPAWN_EGG::get, 1, Cat.SHIP, 4800, "hoth", "kashyyyk", "space");
        addGood(ModItems.TIE_INTERCEPTOR_SPAWN_EGG::get, 1, Cat.SHIP, 6000, "mustafar", "jakku", "space");
        addGood(ModItems.NABOO_N1_SPAWN_EGG::get, 1, Cat.SHIP, 5200, "naboo");
        addGood(ModItems.SLAVE_ONE_SPAWN_EGG::get, 1, Cat.SHIP, 18000, "tatooine", "kamino");
        addGood(ModItems.SNOWSPEEDER_SPAWN_EGG::get, 1, Cat.SHIP, 3000, "hoth");
        addGood(ModItems.SPEEDER_BIKE_SPAWN_EGG::get, 1, Cat.SHIP, 1500, "endor", "tatooine", "jakku");
        addGood(ModItems.PODRACER_SPAWN_EGG::get, 1, Cat.SHIP, 2500, "tatooine");
        // armor sets (full set splits into four price-weighted tradeable pieces)
        armor("stormtrooper", 700, "tatooine", "jakku", "hoth", "space");
        armor("clone_trooper", 800, "kamino");
        armor("mandalorian", 4000, "tatooine", "jakku", "kamino");
        // Each row is name, price as text, then the planets; the price is parsed with
        // Integer.parseInt, so a non-numeric entry fails class initialisation.
        String[][] sets = {
                {"jedi", "800", "coruscant", "dagobah"}, {"sith", "1000", "mustafar"},
                {"vader", "6000", "mustafar"}, {"scout", "700", "endor"},
                {"snowtrooper", "900", "hoth"}, {"sandtrooper", "900", "tatooine", "jakku"},
                {"death_trooper", "2500", "jakku", "space"}, {"royal_guard", "3000", "coruscant"},
                {"rebel_pilot", "500", "hoth", "naboo", "space"}, {"boba_fett", "7000", "tatooine"},
                {"temple_guard", "2500", "coruscant"}, {"inquisitor", "2000", "mustafar", "kamino"}};
        // copyOfRange from index 2 passes only the planet names on to armor.
        for (String[] s : sets)
            armor(s[0], Integer.parseInt(s[1]), Arrays.copyOfRange(s, 2, s.length));

        // Staples skip both the stock roll and the era check in inStock.
        STAPLES = EnumSet.of(Cat.FOOD, Cat.WATER, Cat.MEDICAL, Cat.FUEL);
    }

    /** Price multiplier for planet+good+day: planet affinity, era pricing and a daily drift. */
    public static float factor(String planet, Good good, long day) {
        // The base multiplier is the planet's category affinity times the current era's price for
        // the category; an unknown planet simply gives the era price alone.
        float f = PLANET.getOrDefault(planet, Map.of()).getOrDefault(good.cat, 1f)
                * Era.current().price(good.cat);
        // Mixes planet hash, item key hash and day with long arithmetic that may wrap; the wrap is
        // harmless because only bits are used.
        long h = ((long) planet.hashCode() * 31 + BuiltInRegistries.ITEM.getKey(good.item.get()).hashCode())
                * 1103515245L + day * 12345L;
        // Takes bits 16 to 23 of h as a value from 0 to 255 and maps it to 0.88 to 1.12, so 0
        // gives 0.88, 255 gives 1.12 and 128 gives about 1.0; the result depends only on planet,
        // item and day.
        float drift = 0.88f + ((h >>> 16) & 0xFF) / 255f * 0.24f; // daily market chatter ±12%
        return f * drift;
    }

    /** Staples are always in stock; ships must be sold in the current era; everything else rolls ~65% per day. */
    static boolean inStock(Profession prof, String planet, Good good, long day) {
        // Staples return before the era check, so they are listed even in an era that gates other
        // goods.
        if (STAPLES.contains(good.cat)) return true;
        // Ship goods are kept only when the current era sells the item's registry path.
        if (good.cat == Cat.SHIP && !Era.current().sells(
                BuiltInRegistries.ITEM.getKey(good.item.get()).getPath())) return false; // era-gated craft
        // Adding the profession ordinal makes two professions on one planet roll independently for
        // the same good and day.
        long h = ((long) planet.hashCode() * 131 + prof.ordinal() * 7919
                + BuiltInRegistries.ITEM.getKey(good.item.get()).hashCode())
                * 6364136223846793005L + day * 1442695040888963407L;
        // The unsigned shift leaves a non-negative value, so the remainder is 0 to 99 and values
        // below 65 pass, roughly 65 percent of days.
        return (h >>> 33) % 100 < 65;
    }

    /** Today's board for one profession at one planet; one line is a discounted deal. */
    public static List<Offer> offers(Profession prof, String planet, long day) {
        // Holds catalog indexes, not goods, so Offer.index can point back into GOODS.
        List<Integer> stocked = new ArrayList<>();
        for (int i = 0; i < GOODS.size(); i++) {
            Good g = GOODS.get(i);
            // A good must match the profession's categories, be sold on this planet and pass
            // today's roll.
            if (prof.cats.contains(g.cat) && g.soldOn(planet) && inStock(prof, planet, g, day))
                stocked.add(i);
        }
        // This fallback ignores inStock, so it lists every good of the profession's categories
        // sold here, era-gated ships included; it stays empty only when none exist.
        if (stocked.isEmpty()) // nothing rolled in stock: fall back to everything sold here
            for (int i = 0; i < GOODS.size(); i++)
                if (prof.cats.contains(GOODS.get(i).cat) && GOODS.get(i).soldOn(planet))
                    stocked.add(i);
        // floorMod keeps the pick in range when planet.hashCode() makes the sum negative; a sum of
        // -7 over 5 lines gives 3 where % would give -2. -1 matches no index, so an empty board
        // has no deal.
        int deal = stocked.isEmpty() ? -1 : stocked.get(Math.floorMod(day * 31 + planet.hashCode()
                + prof.ordinal() * 17L, stocked.size()));
        List<Offer> out = new ArrayList<>();
        for (int i : stocked) {
            Good g = GOODS.get(i);
            // Buy price is base times factor, times 0.7 for the deal line, and at least 1; a 320
            // pistol on naboo with era and drift at 1 costs 416, or 291 as the deal.
            int buy = Math.max(1, Math.round(g.base * factor(planet, g, day) * (i == deal ? 0.7f : 1f)));
            // Sell price is 40 percent of the undiscounted price, so the deal never lowers it; the
            // same pistol sells for 166. factor is called again but returns the same value for the
            // same inputs.
            out.add(new Offer(i, g.stack(), buy, Math.max(1, Math.round(g.base * factor(planet, g, day) * 0.4f)), i == deal));
        }
        return out;
    }

    /** Black-market board: every good at Tatooine prices with a per-category cut. */
    public static List<Offer> hutt(long day) {
        // Lists every catalog good whatever its planet list, profession or stock roll.
        List<Offer> out = new ArrayList<>();
        for (int i = 0; i < GOODS.size(); i++) {
            Good g = GOODS.get(i);
            // Multiplies the Tatooine price: food and water are cheaper, sabers and kyber goods
            // cost 35 percent more.
            float cut = switch (g.cat) {
                case FOOD, WATER -> 0.9f; case KYBER, SABER, LEGEND -> 1.35f;
                case BLASTER, ARMOR, SHIP -> 1.1f; default -> 1.2f; };
            // Always priced with Tatooine affinities, so a kyber crystal at base 260 with era and
            // drift at 1 costs 351.
            int buy = Math.max(1, Math.round(g.base * factor("tatooine", g, day) * cut));
            // Sell price is half the buy price after the cut, so that crystal sells for 176.
            out.add(new Offer(i, g.stack(), buy, Math.max(1, Math.round(buy * 0.5f))));
        }
        return out;
    }

    public static Good good(int index) {
        // Returns null for any index outside the catalog, so callers must check before use.
        return index >= 0 && index < GOODS.size() ? GOODS.get(index) : null;
    }

    /** Kill bounty in credits, scaled by the kind of enemy. */
    public static int killReward(LivingEntity e) {
        // The first matching check wins, so order decides the bounty.
        if (e instanceof StormtrooperEntity) return 8;
        if (e instanceof BattleDroidEntity) return 5;
        if (e instanceof MandalorianEntity) return 30;
        if (e instanceof BobaFettEntity) return 250;
        if (e instanceof SithBossEntity) return 300;
        if (e instanceof DarthVaderBossEntity) return 1000;
        if (e instanceof PalpatineBossEntity) return 2000;
        if (e instanceof AtStEntity) return 150;
        if (e instanceof AtAtEntity) return 500;
        // The sw_pirate flag is read only after all the checks above fail, so a flagged
        // stormtrooper still pays 8 while a flagged TIE fighter pays 150 instead of 80.
        if (e.getPersistentData().getBoolean("sw_pirate")) return 150;
        if (e instanceof TieFighterEntity) return 80;
        // Any other hostile monster pays 2; every remaining entity pays nothing.
        if (e instanceof Monster) return 2;
        return 0;
    }
}

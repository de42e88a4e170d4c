/*
 * Declares every item the mod adds and ties each one to a deferred item register in the "pelvinor"
 * namespace. Each public static field holds a DeferredItem handle returned by ITEMS.register or
 * ITEMS.registerSimpleBlockItem. Those handles are filled only after register(IEventBus) attaches
 * the register to the mod event bus and the item registry event fires. Loading the class runs the
 * field initializers and the static block in source order, which queues one supplier per id,
 * including the ids built from the SaberParts enums. Other code reads items through these handles,
 * and calling get() on a handle before the event has fired throws instead of returning an item.
 */
package com.pelvinor.registry;

import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.TurretEntity;
import com.pelvinor.item.ArmorSets;
import com.pelvinor.item.BactaItem;
import com.pelvinor.item.BlasterItem;
import com.pelvinor.item.BlasterModItem;
import com.pelvinor.item.BlueprintItem;
import com.pelvinor.item.CanteenItem;
import com.pelvinor.item.CreditItem;
import com.pelvinor.item.CrossguardLightsaberItem;
import com.pelvinor.item.DatapadItem;
import com.pelvinor.item.DeathStarPlansItem;
import com.pelvinor.item.DoubleBladedLightsaberItem;
import com.pelvinor.item.DualLightsaberItem;
import com.pelvinor.item.ForceAbilityItem;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.item.LoreItem;
import com.pelvinor.item.MandalorianArmorItem;
import com.pelvinor.item.PackedShipItem;
import com.pelvinor.item.PlanetTravelItem;
import com.pelvinor.item.PowerCellItem;
import com.pelvinor.item.QuestBookItem;
import com.pelvinor.item.ThermalDetonatorItem;
import com.pelvinor.item.TurretItem;
import com.pelvinor.item.VibrobladeItem;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static final state. The handle objects exist from the moment the class loads and are
 * never reassigned, so other classes can keep references to them early and resolve them later. No
 * handle may be resolved while this class is still initializing.
 */
public class ModItems {
    /**
     * Every supplier below runs later, when the item registry event fires, not when this class
     * loads. Ids must be unique within the "pelvinor" namespace; a repeated id makes
     * registration fail.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("pelvinor");

    // Lightsabers
    public static final DeferredItem<Item> BLUE_LIGHTSABER = ITEMS.register("blue_lightsaber",
            () -> new LightsaberItem(new Item.Properties(), LightsaberItem.Color.BLUE));
    /**
     * The short constructor form takes only properties and a color. The darksaber entry below uses
     * the long form, which also gives a style, an effect, a hilt and two trailing floats. Anything
     * the short form leaves out is decided inside LightsaberItem.
     */
    public static final DeferredItem<Item> GREEN_LIGHTSABER = ITEMS.register("green_lightsaber",
            () -> new LightsaberItem(new Item.Properties(), LightsaberItem.Color.GREEN));
    public static final DeferredItem<Item> RED_LIGHTSABER = ITEMS.register("red_lightsaber",
            () -> new LightsaberItem(new Item.Properties(), LightsaberItem.Color.RED));
    public static final DeferredItem<Item> PURPLE_LIGHTSABER = ITEMS.register("purple_lightsaber",
            () -> new LightsaberItem(new Item.Properties(), LightsaberItem.Color.PURPLE));
    public static final DeferredItem<Item> YELLOW_LIGHTSABER = ITEMS.register("yellow_lightsaber",
            () -> new LightsaberItem(new Item.Properties(), LightsaberItem.Color.YELLOW));

    public static final DeferredItem<Item> WHITE_LIGHTSABER = ITEMS.register("white_lightsaber",
            () -> new LightsaberItem(new Item.Properties(), LightsaberItem.Color.WHITE));
    /**
     * Pairs Color.DARKSABER with Style.DARKSABER and Effect.ARMOR_PIERCE. EPIC rarity only changes
     * the tooltip name color. The trailing 14f and -1.8f fill the same two slots that
     * custom_lightsaber fills with SaberParts.BASE_DAMAGE and SaberParts.BASE_SPEED.
     */
    public static final DeferredItem<Item> DARKSABER = ITEMS.register("darksaber",
            () -> new LightsaberItem(new Item.Properties().rarity(
                    net.minecraft.world.item.Rarity.EPIC), LightsaberItem.Color.DARKSABER,
                    LightsaberItem.Style.DARKSABER, LightsaberItem.Effect.ARMOR_PIERCE,
                    LightsaberItem.Hilt.BLACK, 14f, -1.8f));
    /**
     * DoubleBladedLightsaberItem takes the same two arguments as the short LightsaberItem form, so
     * whatever sets a double-bladed saber apart is decided in that subclass, not by arguments
     * given here.
     */
    public static final DeferredItem<Item> DOUBLE_RED_LIGHTSABER = ITEMS.register("double_red_lightsaber",
            () -> new DoubleBladedLightsaberItem(new Item.Properties(), LightsaberItem.Color.RED));
    public static final DeferredItem<Item> DOUBLE_BLUE_LIGHTSABER = ITEMS.register("double_blue_lightsaber",
            () -> new DoubleBladedLightsaberItem(new Item.Properties(), LightsaberItem.Color.BLUE));
    /**
     * Uses the CrossguardLightsaberItem subclass. The kylo_lightsaber entry further down reaches a
     * crossguard style another way: it passes Style.CROSSGUARD to the plain LightsaberItem.
     */
    public static final DeferredItem<Item> CROSSGUARD_RED_LIGHTSABER = ITEMS.register("crossguard_red_lightsaber",
            () -> new CrossguardLightsaberItem(new Item.Properties(), LightsaberItem.Color.RED));
    /**
     * Short form again, with Color.BLACK, which no other entry in this class uses.
     */
    public static final DeferredItem<Item> BLACK_LIGHTSABER = ITEMS.register("black_lightsaber",
            () -> new LightsaberItem(new Item.Properties(), LightsaberItem.Color.BLACK));

    // Wielded pairs
    public static final DeferredItem<Item> SHOTO_BLUE_LIGHTSABER = ITEMS.register("shoto_blue_lightsaber",
            () -> new DualLightsaberItem(new Item.Properties(), LightsaberItem.Color.BLUE,
                    DualLightsaberItem.DualStyle.SHOTO));
    /**
     * DualLightsaberItem adds a DualStyle as its third argument. The five dual entries use only
     * SHOTO and JARKAI, each paired with a saber color. Adding a new pair means adding an entry
     * here with a unique id.
     */
    public static final DeferredItem<Item> SHOTO_GREEN_LIGHTSABER = ITEMS.register("shoto_green_lightsaber",
            () -> new DualLightsaberItem(new Item.Properties(), LightsaberItem.Color.GREEN,
                    DualLightsaberItem.DualStyle.SHOTO));
    public static final DeferredItem<Item> JARKAI_BLUE_LIGHTSABER = ITEMS.register("jarkai_blue_lightsaber",
            () -> new DualLightsaberItem(new Item.Properties(), LightsaberItem.Color.BLUE,
                    DualLightsaberItem.DualStyle.JARKAI));
    public static final DeferredItem<Item> JARKAI_WHITE_LIGHTSABER = ITEMS.register("jarkai_white_lightsaber",
            () -> new DualLightsaberItem(new Item.Properties(), LightsaberItem.Color.WHITE,
                    DualLightsaberItem.DualStyle.JARKAI));
    public static final DeferredItem<Item> JARKAI_RED_LIGHTSABER = ITEMS.register("jarkai_red_lightsaber",
            () -> new DualLightsaberItem(new Item.Properties(), LightsaberItem.Color.RED,
                    DualLightsaberItem.DualStyle.JARKAI));

    /**
     * These four colors use the long form with an explicit COMMON rarity. COMMON is already the
     * Item.Properties default, so what the long form adds here is the spelled-out STANDARD style,
     * the NONE effect, the hilt and the two floats, 12f and -1.8f.
     */
    public static final DeferredItem<Item> ORANGE_LIGHTSABER = ITEMS.register("orange_lightsaber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.COMMON),
                    LightsaberItem.Color.ORANGE, LightsaberItem.Style.STANDARD,
                    LightsaberItem.Effect.NONE, LightsaberItem.Hilt.SILVER, 12f, -1.8f));
    public static final DeferredItem<Item> CYAN_LIGHTSABER = ITEMS.register("cyan_lightsaber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.COMMON),
                    LightsaberItem.Color.CYAN, LightsaberItem.Style.STANDARD,
                    LightsaberItem.Effect.NONE, LightsaberItem.Hilt.SILVER, 12f, -1.8f));
    public static final DeferredItem<Item> MAGENTA_LIGHTSABER = ITEMS.register("magenta_lightsaber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.COMMON),
                    LightsaberItem.Color.MAGENTA, LightsaberItem.Style.STANDARD,
                    LightsaberItem.Effect.NONE, LightsaberItem.Hilt.SILVER, 12f, -1.8f));
    /**
     * Silver is the only one of the four COMMON long-form sabers that uses Hilt.WHITE. Orange,
     * cyan and magenta all use Hilt.SILVER.
     */
    public static final DeferredItem<Item> SILVER_LIGHTSABER = ITEMS.register("silver_lightsaber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.COMMON),
                    LightsaberItem.Color.SILVER, LightsaberItem.Style.STANDARD,
                    LightsaberItem.Effect.NONE, LightsaberItem.Hilt.WHITE, 12f, -1.8f));

    // Legendary Sabers
    public static final DeferredItem<Item> ANAKIN_LIGHTSABER = ITEMS.register("anakin_lightsaber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC),
                    LightsaberItem.Color.BLUE, LightsaberItem.Style.STANDARD,
                    LightsaberItem.Effect.CHOSEN, LightsaberItem.Hilt.SILVER, 13f, -1.8f));
    /**
     * Several legendary sabers share a color, for example Anakin's and Obi-Wan's are both BLUE. In
     * code they are told apart by their Effect constant, their hilt and their float pair.
     */
    public static final DeferredItem<Item> OBI_WAN_LIGHTSABER = ITEMS.register("obi_wan_lightsaber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC),
                    LightsaberItem.Color.BLUE, LightsaberItem.Style.STANDARD,
                    LightsaberItem.Effect.SORESU, LightsaberItem.Hilt.SILVER, 12f, -1.8f));
    /**
     * Effect.HEALING appears on two entries: this one and rey_lightsaber. Each has a different
     * color, hilt and rarity.
     */
    public static final DeferredItem<Item> LUKE_LIGHTSABER = ITEMS.register("luke_lightsaber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC),
                    LightsaberItem.Color.GREEN, LightsaberItem.Style.STANDARD,
                    LightsaberItem.Effect.HEALING, LightsaberItem.Hilt.BLACK, 12f, -1.8f));
    /**
     * Yoda's saber is the only legendary entry with Style.SHOTO. Among the literal float pairs in
     * this class, 8f and -0.8f are the smallest in magnitude.
     */
    public static final DeferredItem<Item> YODA_LIGHTSABER = ITEMS.register("yoda_lightsaber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC),
                    LightsaberItem.Color.GREEN, LightsaberItem.Style.SHOTO,
                    LightsaberItem.Effect.AGILITY, LightsaberItem.Hilt.SILVER, 8f, -0.8f));
    /**
     * Mace Windu's and Anakin's sabers share the 13f and -1.8f pair. They differ in color, effect
     * (VAAPAD versus CHOSEN) and hilt.
     */
    public static final DeferredItem<Item> MACE_WINDU_LIGHTSABER = ITEMS.register("mace_windu_lightsaber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC),
                    LightsaberItem.Color.PURPLE, LightsaberItem.Style.STANDARD,
                    LightsaberItem.Effect.VAAPAD, LightsaberItem.Hilt.BRONZE, 13f, -1.8f));
    /**
     * 15f and -2.0f both sit further from zero than the standard 12f and -1.8f pair used by most
     * sabers above.
     */
    public static final DeferredItem<Item> VADER_LIGHTSABER = ITEMS.register("vader_lightsaber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC),
                    LightsaberItem.Color.RED, LightsaberItem.Style.STANDARD,
                    LightsaberItem.Effect.DREAD, LightsaberItem.Hilt.BLACK, 15f, -2.0f));
    /**
     * The saberstaff is a plain LightsaberItem with Style.DOUBLE, not the
     * DoubleBladedLightsaberItem subclass used by the two double_* sabers. It therefore takes the
     * long-form style, effect and hilt arguments that the subclass form does not expose here.
     */
    public static final DeferredItem<Item> MAUL_SABERSTAFF = ITEMS.register("maul_saberstaff",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC),
                    LightsaberItem.Color.RED, LightsaberItem.Style.DOUBLE,
                    LightsaberItem.Effect.WHIRL, LightsaberItem.Hilt.BLACK, 14f, -1.3f));
    /**
     * Style.CURVED is used only by this entry.
     */
    public static final DeferredItem<Item> DOOKU_LIGHTSABER = ITEMS.register("dooku_lightsaber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC),
                    LightsaberItem.Color.RED, LightsaberItem.Style.CURVED,
                    LightsaberItem.Effect.PRECISION, LightsaberItem.Hilt.BRONZE, 13f, -1.6f));
    /**
     * Kylo's saber has the largest first float (16f) and the most negative second float (-2.3f) of
     * all literal saber entries here. Its Style.CROSSGUARD goes through LightsaberItem, not
     * CrossguardLightsaberItem.
     */
    public static final DeferredItem<Item> KYLO_LIGHTSABER = ITEMS.register("kylo_lightsaber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC),
                    LightsaberItem.Color.RED, LightsaberItem.Style.CROSSGUARD,
                    LightsaberItem.Effect.BURN, LightsaberItem.Hilt.WORN, 16f, -2.3f));
    /**
     * White color, white hilt and Effect.PURIFIED. The 11f first float is shared only with
     * ezra_blaster_saber.
     */
    public static final DeferredItem<Item> AHSOKA_LIGHTSABER = ITEMS.register("ahsoka_lightsaber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC),
                    LightsaberItem.Color.WHITE, LightsaberItem.Style.STANDARD,
                    LightsaberItem.Effect.PURIFIED, LightsaberItem.Hilt.WHITE, 11f, -1.4f));

    // Expanded-canon sabers
    public static final DeferredItem<Item> EZRA_BLASTER_SABER = ITEMS.register("ezra_blaster_saber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE),
                    LightsaberItem.Color.BLUE, LightsaberItem.Style.STANDARD,
                    LightsaberItem.Effect.BLASTER, LightsaberItem.Hilt.BRONZE, 11f, -1.7f));
    /**
     * The pike style is used only here, with Effect.REACH. Its -2.2f second float is the most
     * negative except Kylo's.
     */
    public static final DeferredItem<Item> TEMPLE_GUARD_PIKE = ITEMS.register("temple_guard_pike",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE),
                    LightsaberItem.Color.YELLOW, LightsaberItem.Style.PIKE,
                    LightsaberItem.Effect.REACH, LightsaberItem.Hilt.BRONZE, 12f, -2.2f));
    /**
     * Style.INQUISITOR together with Effect.SPIN. RARE rarity like the other expanded entries
     * except Palpatine's.
     */
    public static final DeferredItem<Item> INQUISITOR_SABER = ITEMS.register("inquisitor_saber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE),
                    LightsaberItem.Color.RED, LightsaberItem.Style.INQUISITOR,
                    LightsaberItem.Effect.SPIN, LightsaberItem.Hilt.BLACK, 13f, -1.5f));
    /**
     * Palpatine's is the only saber in the expanded group with EPIC rarity. The other four in this
     * group use RARE.
     */
    public static final DeferredItem<Item> PALPATINE_LIGHTSABER = ITEMS.register("palpatine_lightsaber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC),
                    LightsaberItem.Color.RED, LightsaberItem.Style.STANDARD,
                    LightsaberItem.Effect.LIGHTNING, LightsaberItem.Hilt.BRONZE, 13f, -1.7f));
    /**
     * Orange color again, now with Effect.DEFLECT and Hilt.WORN. That differs from the plain
     * orange_lightsaber, which has no effect and a silver hilt.
     */
    public static final DeferredItem<Item> CAL_KESTIS_LIGHTSABER = ITEMS.register("cal_kestis_lightsaber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE),
                    LightsaberItem.Color.ORANGE, LightsaberItem.Style.STANDARD,
                    LightsaberItem.Effect.DEFLECT, LightsaberItem.Hilt.WORN, 12f, -1.7f));

    /**
     * Rey's saber and Luke's share Effect.HEALING and the first float 12f. Rey's uses YELLOW,
     * WORN, RARE and -1.7f instead.
     */
    public static final DeferredItem<Item> REY_LIGHTSABER = ITEMS.register("rey_lightsaber",
            () -> new LightsaberItem(new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE),
                    LightsaberItem.Color.YELLOW, LightsaberItem.Style.STANDARD,
                    LightsaberItem.Effect.HEALING, LightsaberItem.Hilt.WORN, 12f, -1.7f));

    // Blasters
    public static final DeferredItem<Item> BLASTER_PISTOL = ITEMS.register("blaster_pistol",
            () -> new BlasterItem(new Item.Properties().durability(400), 9.0f, 7));
    /**
     * Every BlasterItem takes Item.Properties, a float and an int. Properties.durability sets both
     * the maximum damage and a stack size of one, so no blaster stacks.
     */
    public static final DeferredItem<Item> BLASTER_RIFLE = ITEMS.register("blaster_rifle",
            () -> new BlasterItem(new Item.Properties().durability(700), 12.0f, 4));
    /**
     * burst() is chained onto the new instance inside the supplier. The value the chain returns is
     * what gets registered, so these builder-style methods must hand back the same item for the
     * setting to stick.
     */
    public static final DeferredItem<Item> HEAVY_BLASTER = ITEMS.register("heavy_blaster",
            () -> new BlasterItem(new Item.Properties().durability(900), 24.0f, 16).burst());
    // Advanced blasters
    public static final DeferredItem<Item> DC17M_RIFLE = ITEMS.register("dc17m_rifle",
            () -> new BlasterItem(new Item.Properties().durability(1400).rarity(
                    net.minecraft.world.item.Rarity.UNCOMMON), 14f, 4).precise().republic().rails(4));
    /**
     * The DC-17m, DLT-20A and Z-6 each chain durability and UNCOMMON rarity on one Properties
     * object before it reaches the constructor. The DLT-20A also calls charged() on the built
     * item.
     */
    public static final DeferredItem<Item> DLT20A_LONGBLASTER = ITEMS.register("dlt20a_longblaster",
            () -> new BlasterItem(new Item.Properties().durability(700).rarity(
                    net.minecraft.world.item.Rarity.UNCOMMON), 34f, 20).charged());
    /**
     * The Z-6 has the smallest int argument (2) and the highest durability (1600) of all blasters
     * here. rotary(80) and republic() are applied to the instance before it is returned.
     */
    public static final DeferredItem<Item> Z6_ROTARY_BLASTER = ITEMS.register("z6_rotary_blaster",
            () -> new BlasterItem(new Item.Properties().durability(1600).rarity(
                    net.minecraft.world.item.Rarity.UNCOMMON), 6f, 2).rotary(80).republic());

    // Force Abilities
    public static final DeferredItem<Item> FORCE_PUSH = ITEMS.register("force_push",
            () -> new ForceAbilityItem(ForceAbilityItem.Ability.PUSH));
    /**
     * Each Force ability is one ForceAbilityItem told apart only by its Ability constant. The
     * constructor gets no Item.Properties from here, so any properties come from inside that
     * class.
     */
    public static final DeferredItem<Item> FORCE_PULL = ITEMS.register("force_pull",
            () -> new ForceAbilityItem(ForceAbilityItem.Ability.PULL));
    public static final DeferredItem<Item> FORCE_HEAL = ITEMS.register("force_heal",
            () -> new ForceAbilityItem(ForceAbilityItem.Ability.HEAL));
    public static final DeferredItem<Item> FORCE_CHOKE = ITEMS.register("force_choke",
            () -> new ForceAbilityItem(ForceAbilityItem.Ability.CHOKE));

    // Hyperspace travel
    public static final DeferredItem<Item> HYPERSPACE_BEACON = ITEMS.register("hyperspace_beacon",
            PlanetTravelItem::new);
    // Ships

    public static final DeferredItem<Item> PACKED_SHIP = ITEMS.register("packed_ship",
            () -> new PackedShipItem(new Item.Properties().stacksTo(1)));

    // Quest journal and datapad
    public static final DeferredItem<Item> QUEST_BOOK = ITEMS.register("quest_book",
            QuestBookItem::new);
    /**
     * A method reference such as DatapadItem::new satisfies the Supplier only through a
     * no-argument constructor. The quest book, datapad, beacon, canteen, bacta patch and plans all
     * build their own properties.
     */
    public static final DeferredItem<Item> DATAPAD = ITEMS.register("datapad",
            DatapadItem::new);

    /**
     * Stacks to 16 instead of the usual default of 64.
     */
    public static final DeferredItem<Item> THERMAL_DETONATOR = ITEMS.register("thermal_detonator",
            () -> new ThermalDetonatorItem(new Item.Properties().stacksTo(16)));

    // Spawn Eggs
    public static final DeferredItem<Item> TIE_FIGHTER_SPAWN_EGG = ITEMS.register("tie_fighter_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.TIE_FIGHTER, 0x2A2D33, 0x8F949C, new Item.Properties()));
    /**
     * Like the TIE fighter egg above, this passes the entity holder itself, which is already a
     * Supplier. Later eggs pass a ::get method reference, which resolves the same type lazily. The
     * two ints are the egg's base color and spot color. The id says xwing, but the entity is
     * REPUBLIC_STARFIGHTER.
     */
    public static final DeferredItem<Item> XWING_SPAWN_EGG = ITEMS.register("xwing_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.REPUBLIC_STARFIGHTER, 0xE6E8EB, 0xC8342C, new Item.Properties()));


    // Consumables
    public static final DeferredItem<Item> CANTEEN = ITEMS.register("canteen",
            CanteenItem::new);

    /**
     * Built by its own no-argument constructor, like the canteen above it.
     */
    public static final DeferredItem<Item> BACTA_PATCH = ITEMS.register("bacta_patch",
            BactaItem::new);

    /**
     * FoodProperties turns nutrition and the modifier into saturation as nutrition × modifier × 2.
     * Here 7 × 0.9 × 2 gives 12.6 saturation.
     */
    public static final DeferredItem<Item> RATION_PACK = ITEMS.register("ration_pack",
            () -> new Item(new Item.Properties().food(new net.minecraft.world.food.FoodProperties.Builder()
                    .nutrition(7).saturationModifier(0.9f).build())));
    /**
     * 9 × 1.0 × 2 gives 18 saturation, the highest of the three foods declared here.
     */
    public static final DeferredItem<Item> BANTHA_STEAK = ITEMS.register("bantha_steak",
            () -> new Item(new Item.Properties().food(new net.minecraft.world.food.FoodProperties.Builder()
                    .nutrition(9).saturationModifier(1.0f).build())));
    /**
     * alwaysEdible lets it be eaten even when the hunger bar is full. 3 × 0.4 × 2 gives 2.4
     * saturation. stacksTo(16) and food() are chained on the same Properties.
     */
    public static final DeferredItem<Item> BLUE_MILK = ITEMS.register("blue_milk",
            () -> new Item(new Item.Properties().stacksTo(16).food(new net.minecraft.world.food.FoodProperties.Builder()
                    .nutrition(3).saturationModifier(0.4f).alwaysEdible().build())));

    // Lore/utility items
    public static final DeferredItem<Item> HOLOCRON_SHARD = ITEMS.register("holocron_shard",
            () -> new Item(new Item.Properties().rarity(net.minecraft.world.item.Rarity.EPIC)));
    /**
     * A plain EPIC-rarity Item precedes this line. The plans use their own class through a
     * no-argument constructor.
     */
    public static final DeferredItem<Item> DEATH_STAR_PLANS = ITEMS.register("death_star_plans",
            DeathStarPlansItem::new);

    /**
     * registerSimpleBlockItem wraps the block holder in a BlockItem with default properties and
     * returns a handle typed as BlockItem, not Item. The block is looked up only when the supplier
     * runs during item registration.
     */
    public static final DeferredItem<BlockItem> IMPERIAL_TERMINAL = ITEMS.registerSimpleBlockItem(
            "imperial_terminal", ModBlocks.IMPERIAL_TERMINAL);

    // Crafting Materials

    public static final DeferredItem<Item> KYBER_CRYSTAL = ITEMS.register("kyber_crystal",
            () -> new Item(new Item.Properties()));
    /**
     * The crafting materials are plain Items with default properties. They carry no behavior of
     * their own and stack to the default size.
     */
    public static final DeferredItem<Item> DURASTEEL_INGOT = ITEMS.register("durasteel_ingot",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> PLASTOID_SHEET = ITEMS.register("plastoid_sheet",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> BESKAR_INGOT = ITEMS.register("beskar_ingot",
            () -> new Item(new Item.Properties()));

    // Stormtrooper Armor Set
    public static final DeferredItem<Item> STORMTROOPER_HELMET = ITEMS.register("stormtrooper_helmet",
            () -> new ArmorItem(ModArmorMaterials.STORMTROOPER_ARMOR, ArmorItem.Type.HELMET, new Item.Properties().durability(200)));
    /**
     * Each piece sets its durability through Properties, which also caps the stack at one. The
     * stormtrooper set adds up to 200 + 300 + 280 + 220 = 1000 points across its four pieces.
     */
    public static final DeferredItem<Item> STORMTROOPER_CHESTPLATE = ITEMS.register("stormtrooper_chestplate",
            () -> new ArmorItem(ModArmorMaterials.STORMTROOPER_ARMOR, ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(300)));
    public static final DeferredItem<Item> STORMTROOPER_LEGGINGS = ITEMS.register("stormtrooper_leggings",
            () -> new ArmorItem(ModArmorMaterials.STORMTROOPER_ARMOR, ArmorItem.Type.LEGGINGS, new Item.Properties().durability(280)));
    public static final DeferredItem<Item> STORMTROOPER_BOOTS = ITEMS.register("stormtrooper_boots",
            () -> new ArmorItem(ModArmorMaterials.STORMTROOPER_ARMOR, ArmorItem.Type.BOOTS, new Item.Properties().durability(220)));

    // Mandalorian Armor Set
    public static final DeferredItem<Item> MANDALORIAN_HELMET = ITEMS.register("mandalorian_helmet",
            () -> new ArmorItem(ModArmorMaterials.MANDALORIAN_ARMOR, ArmorItem.Type.HELMET, new Item.Properties().durability(400)));
    /**
     * Only the Mandalorian chestplate uses MandalorianArmorItem. The helmet, leggings and boots
     * are plain ArmorItem, so anything that subclass adds applies to the chestplate alone.
     */
    public static final DeferredItem<Item> MANDALORIAN_CHESTPLATE = ITEMS.register("mandalorian_chestplate",
            () -> new MandalorianArmorItem(ModArmorMaterials.MANDALORIAN_ARMOR, ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(600)));
    public static final DeferredItem<Item> MANDALORIAN_LEGGINGS = ITEMS.register("mandalorian_leggings",
            () -> new ArmorItem(ModArmorMaterials.MANDALORIAN_ARMOR, ArmorItem.Type.LEGGINGS, new Item.Properties().durability(500)));
    /**
     * The Mandalorian set adds up to 400 + 600 + 500 + 420 = 1920 durability, against 1000 for the
     * stormtrooper set.
     */
    public static final DeferredItem<Item> MANDALORIAN_BOOTS = ITEMS.register("mandalorian_boots",
            () -> new ArmorItem(ModArmorMaterials.MANDALORIAN_ARMOR, ArmorItem.Type.BOOTS, new Item.Properties().durability(420)));

    // Mob Spawn Eggs
    public static final DeferredItem<Item> AT_AT_SPAWN_EGG = ITEMS.register("at_at_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.AT_AT::get, 0x999999, 0x333333, new Item.Properties()));
    /**
     * From here on, eggs pass ModEntities.X::get. The egg calls this method reference only when it
     * needs the entity type, so no entity holder is resolved while this class initializes.
     */
    public static final DeferredItem<Item> AT_ST_SPAWN_EGG = ITEMS.register("at_st_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.AT_ST::get, 0x888888, 0x222222, new Item.Properties()));
    public static final DeferredItem<Item> STORMTROOPER_SPAWN_EGG = ITEMS.register("stormtrooper_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.STORMTROOPER::get, 0xFFFFFF, 0x111111, new Item.Properties()));
    public static final DeferredItem<Item> BATTLE_DROID_SPAWN_EGG = ITEMS.register("battle_droid_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.BATTLE_DROID::get, 0xD2B48C, 0x8B4513, new Item.Properties()));
    public static final DeferredItem<Item> MANDALORIAN_SPAWN_EGG = ITEMS.register("mandalorian_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.MANDALORIAN::get, 0x708090, 0x4682B4, new Item.Properties()));
    /**
     * Sith and Jedi boss eggs follow the same pattern. Only the entity holder and the two color
     * ints differ from one egg to the next.
     */
    public static final DeferredItem<Item> SITH_BOSS_SPAWN_EGG = ITEMS.register("sith_boss_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SITH_BOSS::get, 0x111111, 0xFF0000, new Item.Properties()));
    public static final DeferredItem<Item> JEDI_BOSS_SPAWN_EGG = ITEMS.register("jedi_boss_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.JEDI_BOSS::get, 0x8B5A2B, 0x00AAFF, new Item.Properties()));
    public static final DeferredItem<Item> YODA_SPAWN_EGG = ITEMS.register("yoda_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.YODA::get, 0x558B2F, 0x8D6E63, new Item.Properties()));
    public static final DeferredItem<Item> DARTH_VADER_SPAWN_EGG = ITEMS.register("darth_vader_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.DARTH_VADER::get, 0x111111, 0xCC0000, new Item.Properties()));
    public static final DeferredItem<Item> PALPATINE_SPAWN_EGG = ITEMS.register("palpatine_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.PALPATINE::get, 0x222222, 0x990099, new Item.Properties()));
    public static final DeferredItem<Item> BOBA_FETT_SPAWN_EGG = ITEMS.register("boba_fett_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.BOBA_FETT::get, 0x4E5D43, 0x8A2BE2, new Item.Properties()));
    public static final DeferredItem<Item> OBI_WAN_SPAWN_EGG = ITEMS.register("obi_wan_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.OBI_WAN::get, 0xC4A482, 0x0088FF, new Item.Properties()));
    public static final DeferredItem<Item> AHSOKA_SPAWN_EGG = ITEMS.register("ahsoka_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.AHSOKA::get, 0xEE7600, 0xFFFFFF, new Item.Properties()));
    /**
     * Each egg needs a distinct id, even where the entity names look alike. A duplicate id would
     * fail the whole registration.
     */
    public static final DeferredItem<Item> R2D2_SPAWN_EGG = ITEMS.register("r2d2_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.R2D2::get, 0xFFFFFF, 0x0055DD, new Item.Properties()));
    public static final DeferredItem<Item> DARTH_MAUL_SPAWN_EGG = ITEMS.register("darth_maul_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.DARTH_MAUL::get, 0xA81816, 0x161416, new Item.Properties()));
    public static final DeferredItem<Item> COUNT_DOOKU_SPAWN_EGG = ITEMS.register("count_dooku_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.COUNT_DOOKU::get, 0x2C221E, 0xC8C8CC, new Item.Properties()));
    public static final DeferredItem<Item> GENERAL_GRIEVOUS_SPAWN_EGG = ITEMS.register("general_grievous_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.GENERAL_GRIEVOUS::get, 0xE6E0D0, 0x4A5A3A, new Item.Properties()));
    public static final DeferredItem<Item> JANGO_FETT_SPAWN_EGG = ITEMS.register("jango_fett_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.JANGO_FETT::get, 0x96A6B6, 0x404C62, new Item.Properties()));

    /**
     * The creature eggs follow the same pattern: ModEntities::get plus a base color and a spot
     * color.
     */
    public static final DeferredItem<Item> WAMPA_SPAWN_EGG = ITEMS.register("wampa_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.WAMPA::get, 0xE8ECF0, 0x8A6A5A, new Item.Properties()));
    public static final DeferredItem<Item> RANCOR_SPAWN_EGG = ITEMS.register("rancor_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.RANCOR::get, 0x6E5C44, 0xD8D0B8, new Item.Properties()));
    public static final DeferredItem<Item> DROIDEKA_SPAWN_EGG = ITEMS.register("droideka_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.DROIDEKA::get, 0x8C6C42, 0x2A2A2E, new Item.Properties()));
    public static final DeferredItem<Item> SUPER_BATTLE_DROID_SPAWN_EGG = ITEMS.register("super_battle_droid_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SUPER_BATTLE_DROID::get, 0x424C5C, 0xDC2820, new Item.Properties()));
    public static final DeferredItem<Item> TUSKEN_RAIDER_SPAWN_EGG = ITEMS.register("tusken_raider_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.TUSKEN_RAIDER::get, 0xBEA57A, 0x121214, new Item.Properties()));
    public static final DeferredItem<Item> EWOK_SPAWN_EGG = ITEMS.register("ewok_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.EWOK::get, 0x704C2E, 0xA07850, new Item.Properties()));
    public static final DeferredItem<Item> REEK_SPAWN_EGG = ITEMS.register("reek_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.REEK::get, 0x8A5A3A, 0xD8C8A0, new Item.Properties()));
    public static final DeferredItem<Item> ACKLAY_SPAWN_EGG = ITEMS.register("acklay_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ACKLAY::get, 0x6A8A5A, 0xE0D8B0, new Item.Properties()));
    public static final DeferredItem<Item> NEXU_SPAWN_EGG = ITEMS.register("nexu_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.NEXU::get, 0xC8B090, 0x5A4A3A, new Item.Properties()));
    public static final DeferredItem<Item> FATHIER_SPAWN_EGG = ITEMS.register("fathier_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.FATHIER::get, 0xB8A890, 0x6A5A48, new Item.Properties()));
    public static final DeferredItem<Item> VARACTYL_SPAWN_EGG = ITEMS.register("varactyl_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.VARACTYL::get, 0x5A7A6A, 0xE0A040, new Item.Properties()));

    /**
     * Tauntaun and bantha are declared after the other creatures. They register the same way.
     */
    public static final DeferredItem<Item> TAUNTAUN_SPAWN_EGG = ITEMS.register("tauntaun_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.TAUNTAUN::get, 0xD8D2C6, 0x8A7A60, new Item.Properties()));
    public static final DeferredItem<Item> BANTHA_SPAWN_EGG = ITEMS.register("bantha_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.BANTHA::get, 0x5A4030, 0xC8B89A, new Item.Properties()));

    // Blaster mods
    public static final DeferredItem<Item> BLASTER_SCOPE = ITEMS.register("blaster_scope",
            () -> new BlasterModItem(BlasterModItem.Mod.SCOPE));
    /**
     * Each blaster mod is one BlasterModItem told apart by its Mod constant, the same pattern the
     * Force ability items use.
     */
    public static final DeferredItem<Item> BLASTER_CAPACITOR = ITEMS.register("blaster_capacitor",
            () -> new BlasterModItem(BlasterModItem.Mod.CAPACITOR));
    public static final DeferredItem<Item> BLASTER_HEAT_SINK = ITEMS.register("blaster_heat_sink",
            () -> new BlasterModItem(BlasterModItem.Mod.HEAT_SINK));
    public static final DeferredItem<Item> BLASTER_OVERCHARGER = ITEMS.register("blaster_overcharger",
            () -> new BlasterModItem(BlasterModItem.Mod.OVERCHARGER));

    // Droid door
    public static final DeferredItem<Item> DROID_DOOR = ITEMS.register("droid_door",
            () -> new net.minecraft.world.item.BlockItem(com.pelvinor.registry.ModBlocks.DROID_DOOR.get(),
                    new Item.Properties()));

    // Vibroblade
    public static final DeferredItem<Item> VIBROBLADE = ITEMS.register("vibroblade",
            () -> new VibrobladeItem(new Item.Properties()));
    // Slugthrower

    public static final DeferredItem<Item> SLUGTHROWER = ITEMS.register("slugthrower",
            () -> new BlasterItem(new Item.Properties().durability(200), 5.0f, 14));

    // Blaster power cells
    public static final DeferredItem<Item> POWER_CELL = ITEMS.register("power_cell",
            () -> new Item(new Item.Properties()));
    /**
     * The basic power_cell above is a plain Item. The ion and tibanna cells are PowerCellItem
     * built from a Cell constant, so only these two carry that class's behavior.
     */
    public static final DeferredItem<Item> ION_POWER_CELL = ITEMS.register("ion_power_cell",
            () -> new PowerCellItem(PowerCellItem.Cell.ION));
    public static final DeferredItem<Item> TIBANNA_POWER_CELL = ITEMS.register("tibanna_power_cell",
            () -> new PowerCellItem(PowerCellItem.Cell.TIBANNA));

    // Saber components
    public static final DeferredItem<Item> FOCUS_LENS = ITEMS.register("focus_lens",
            () -> new Item(new Item.Properties()));
    /**
     * Focus lens and emitter matrix are plain Items with default properties.
     */
    public static final DeferredItem<Item> EMITTER_MATRIX = ITEMS.register("emitter_matrix",
            () -> new Item(new Item.Properties()));
    /**
     * The hilt chassis stacks to 16 instead of the default.
     */
    public static final DeferredItem<Item> LIGHTSABER_HILT_CHASSIS = ITEMS.register("lightsaber_hilt_chassis",
            () -> new Item(new Item.Properties().stacksTo(16)));

    // Force anvil
    public static final DeferredItem<Item> FORCE_ANVIL = ITEMS.register("force_anvil",
            () -> new net.minecraft.world.item.BlockItem(ModBlocks.FORCE_ANVIL.get(),
                    new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE)));

    // Moisture condenser

    public static final DeferredItem<Item> MOISTURE_CONDENSER = ITEMS.register("moisture_condenser",
            () -> new net.minecraft.world.item.BlockItem(ModBlocks.MOISTURE_CONDENSER.get(),
                    new Item.Properties()));

    // Trooper spawn eggs
    public static final DeferredItem<Item> CLONE_TROOPER_SPAWN_EGG = ITEMS.register("clone_trooper_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.CLONE_TROOPER::get, 0xECECE8, 0x2856AA,
                    new Item.Properties()));
    /**
     * The trooper eggs split their call over three lines but take the same arguments as the eggs
     * above.
     */
    public static final DeferredItem<Item> DEATH_TROOPER_SPAWN_EGG = ITEMS.register("death_trooper_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.DEATH_TROOPER::get, 0x1E1E22, 0x50FF80,
                    new Item.Properties()));
    public static final DeferredItem<Item> TROOPER_COMMANDER_SPAWN_EGG = ITEMS.register("trooper_commander_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.TROOPER_COMMANDER::get, 0xD4A838, 0xECECE8,
                    new Item.Properties()));
    public static final DeferredItem<Item> PURGE_TROOPER_SPAWN_EGG = ITEMS.register("purge_trooper_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.PURGE_TROOPER::get, 0x1C1A1C, 0xB01818,
                    new Item.Properties()));
    public static final DeferredItem<Item> INCINERATOR_TROOPER_SPAWN_EGG = ITEMS.register("incinerator_trooper_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.INCINERATOR_TROOPER::get, 0xEEEEEA, 0xD06A1E,
                    new Item.Properties()));

    // Imperial staff
    public static final DeferredItem<Item> IMPERIAL_OFFICER_SPAWN_EGG = ITEMS.register("imperial_officer_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.IMPERIAL_OFFICER::get, 0x686C62, 0x161618,
                    new Item.Properties()));
    /**
     * The engineer and the officer each use their own entity holder under the Imperial staff
     * group.
     */
    public static final DeferredItem<Item> IMPERIAL_ENGINEER_SPAWN_EGG = ITEMS.register("imperial_engineer_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.IMPERIAL_ENGINEER::get, 0x1A1A1E, 0x3CC85A,
                    new Item.Properties()));

    // Characters
    public static final DeferredItem<Item> LEIA_SPAWN_EGG = ITEMS.register("leia_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.LEIA::get, 0xF0EEE8, 0x5C3A22,
                    new Item.Properties()));
    /**
     * Fallen Anakin and Anakin are separate entity types, each with its own egg and id.
     */
    public static final DeferredItem<Item> FALLEN_ANAKIN_SPAWN_EGG = ITEMS.register("fallen_anakin_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.FALLEN_ANAKIN::get, 0x141012, 0xFF8A20,
                    new Item.Properties()));
    public static final DeferredItem<Item> ANAKIN_SPAWN_EGG = ITEMS.register("anakin_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.ANAKIN::get, 0x2E2119, 0x2A6CFF,
                    new Item.Properties()));
    public static final DeferredItem<Item> HAN_SOLO_SPAWN_EGG = ITEMS.register("han_solo_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.HAN_SOLO::get, 0xE8E4D6, 0x1A1818,
                    new Item.Properties()));
    public static final DeferredItem<Item> JABBA_SPAWN_EGG = ITEMS.register("jabba_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.JABBA::get, 0x8C8A52, 0xE88A1C,
                    new Item.Properties()));
    public static final DeferredItem<Item> LUKE_SPAWN_EGG = ITEMS.register("luke_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.LUKE::get, 0xEFEDE6, 0x40C040,
                    new Item.Properties()));
    public static final DeferredItem<Item> PADME_SPAWN_EGG = ITEMS.register("padme_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.PADME::get, 0x3A2A62, 0xE0B040,
                    new Item.Properties()));
    /**
     * Droid characters use the same DeferredSpawnEggItem form as the humanoid ones.
     */
    public static final DeferredItem<Item> C3PO_SPAWN_EGG = ITEMS.register("c3po_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.C3PO::get, 0xE2B23A, 0x3A2E1A,
                    new Item.Properties()));
    public static final DeferredItem<Item> MACE_WINDU_SPAWN_EGG = ITEMS.register("mace_windu_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.MACE_WINDU::get, 0xC8AE88, 0xB060E0,
                    new Item.Properties()));
    public static final DeferredItem<Item> CHEWBACCA_SPAWN_EGG = ITEMS.register("chewbacca_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.CHEWBACCA::get, 0x7A5634, 0xB8B8C0,
                    new Item.Properties()));
    /**
     * Wookiee and Chewbacca are separate entity types, each with its own egg.
     */
    public static final DeferredItem<Item> WOOKIEE_SPAWN_EGG = ITEMS.register("wookiee_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.WOOKIEE::get, 0x5E4632, 0x3E2E22,
                    new Item.Properties()));
    public static final DeferredItem<Item> YOUNGLING_SPAWN_EGG = ITEMS.register("youngling_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.YOUNGLING::get, 0xD8C4A0, 0x45CFFF,
                    new Item.Properties()));
    public static final DeferredItem<Item> BARTENDER_SPAWN_EGG = ITEMS.register("bartender_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.BARTENDER::get, 0x8A6A4A, 0xD8D0C0,
                    new Item.Properties()));
    /**
     * The bartender and bounty broker eggs share the pattern used by the character eggs.
     */
    public static final DeferredItem<Item> BOUNTY_BROKER_SPAWN_EGG = ITEMS.register("bounty_broker_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.BOUNTY_BROKER::get, 0x4E9A48, 0x3A3A44,
                    new Item.Properties()));

    // Credits and medals

    public static final DeferredItem<Item> CREDIT_CHIP = ITEMS.register("credit_chip",
            () -> new CreditItem(25));
    /**
     * CreditItem takes a single int: 25 for the chip, 100 for the stick and 500 for the case. All
     * three are the same class, differing only in that number.
     */
    public static final DeferredItem<Item> CREDIT_STICK = ITEMS.register("credit_stick",
            () -> new CreditItem(100));
    /**
     * Stacks to one through stacksTo, with no durability set. EPIC rarity tints the name.
     */
    public static final DeferredItem<Item> MEDAL_OF_YAVIN = ITEMS.register("medal_of_yavin",
            () -> new Item(new Item.Properties().stacksTo(1)
                    .rarity(net.minecraft.world.item.Rarity.EPIC)));
    public static final DeferredItem<Item> SAGA_MEDAL = ITEMS.register("saga_medal",
            () -> new Item(new Item.Properties().stacksTo(1)
                    .rarity(net.minecraft.world.item.Rarity.EPIC)));

    /**
     * The credit case is declared after the medals, but it belongs with the other CreditItem
     * entries.
     */
    public static final DeferredItem<Item> CREDIT_CASE = ITEMS.register("credit_case",
            () -> new CreditItem(500));
    /**
     * The citizen egg uses the same egg pattern.
     */
    public static final DeferredItem<Item> CITIZEN_SPAWN_EGG = ITEMS.register("citizen_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.CITIZEN::get, 0xC8B090, 0x5A7AA0,
                    new Item.Properties()));
    // Ship spawn eggs

    public static final DeferredItem<Item> FALCON_SPAWN_EGG = ITEMS.register("falcon_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.FALCON::get, 0xB8B8B0, 0x5A5A5A,
                    new Item.Properties()));
    /**
     * Ship eggs are ordinary spawn eggs bound to the ship entity holders, with the same two-color
     * form.
     */
    public static final DeferredItem<Item> A_WING_SPAWN_EGG = ITEMS.register("a_wing_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.A_WING::get, 0xE8E0D8, 0xC02020,
                    new Item.Properties()));
    public static final DeferredItem<Item> Y_WING_SPAWN_EGG = ITEMS.register("y_wing_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.Y_WING::get, 0xD8D0B0, 0xC8A020,
                    new Item.Properties()));
    public static final DeferredItem<Item> TIE_INTERCEPTOR_SPAWN_EGG = ITEMS.register("tie_interceptor_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.TIE_INTERCEPTOR::get, 0x8F949C, 0x23262C,
                    new Item.Properties()));
    public static final DeferredItem<Item> NABOO_N1_SPAWN_EGG = ITEMS.register("naboo_n1_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.NABOO_N1::get, 0xF0C820, 0xC0C8D0,
                    new Item.Properties()));
    /**
     * Slave One gets its own entity type and egg like the other ships.
     */
    public static final DeferredItem<Item> SLAVE_ONE_SPAWN_EGG = ITEMS.register("slave_one_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SLAVE_ONE::get, 0x4E6A3A, 0x8A2A1E,
                    new Item.Properties()));
    public static final DeferredItem<Item> SNOWSPEEDER_SPAWN_EGG = ITEMS.register("snowspeeder_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SNOWSPEEDER::get, 0xE8E8E0, 0xE06A1A,
                    new Item.Properties()));
    public static final DeferredItem<Item> SPEEDER_BIKE_SPAWN_EGG = ITEMS.register("speeder_bike_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.SPEEDER_BIKE::get, 0x6A6A62, 0x2A2A2A,
                    new Item.Properties()));
    /**
     * The podracer is the last ship egg. Any new ship egg needs a unique id.
     */
    public static final DeferredItem<Item> PODRACER_SPAWN_EGG = ITEMS.register("podracer_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.PODRACER::get, 0x8E9298, 0xD87A2A,
                    new Item.Properties()));
    // Cantina music disc

    public static final DeferredItem<Item> MUSIC_DISC_CANTINA = ITEMS.register("music_disc_cantina",
            () -> new Item(new Item.Properties().stacksTo(1)
                    .rarity(net.minecraft.world.item.Rarity.RARE)
                    .jukeboxPlayable(com.pelvinor.registry.ModSounds.CANTINA_SONG)));

    // Clone Trooper Armor Set
    public static final DeferredItem<Item> CLONE_TROOPER_HELMET = ITEMS.register("clone_trooper_helmet",
            () -> new ArmorItem(ModArmorMaterials.CLONE_ARMOR, ArmorItem.Type.HELMET, new Item.Properties().durability(300)));
    /**
     * The clone trooper set adds up to 300 + 450 + 400 + 320 = 1470 durability, between the
     * stormtrooper and Mandalorian sets.
     */
    public static final DeferredItem<Item> CLONE_TROOPER_CHESTPLATE = ITEMS.register("clone_trooper_chestplate",
            () -> new ArmorItem(ModArmorMaterials.CLONE_ARMOR, ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(450)));
    public static final DeferredItem<Item> CLONE_TROOPER_LEGGINGS = ITEMS.register("clone_trooper_leggings",
            () -> new ArmorItem(ModArmorMaterials.CLONE_ARMOR, ArmorItem.Type.LEGGINGS, new Item.Properties().durability(400)));
    /**
     * All four clone pieces are plain ArmorItem with CLONE_ARMOR.
     */
    public static final DeferredItem<Item> CLONE_TROOPER_BOOTS = ITEMS.register("clone_trooper_boots",
            () -> new ArmorItem(ModArmorMaterials.CLONE_ARMOR, ArmorItem.Type.BOOTS, new Item.Properties().durability(320)));

    // Ray shield and power generator
    public static final DeferredItem<net.minecraft.world.item.BlockItem> RAY_SHIELD = ITEMS.registerSimpleBlockItem("ray_shield",
            ModBlocks.RAY_SHIELD);

    /**
     * registerSimpleBlockItem takes the block holder itself. Entries such as droid_door,
     * force_anvil and cloning_vat instead build a BlockItem by hand and call ModBlocks get()
     * inside the supplier. That call works only because the supplier runs during item
     * registration, after blocks are registered. Calling get() outside a supplier in this class
     * would fail when the class loads.
     */
    public static final DeferredItem<net.minecraft.world.item.BlockItem> POWER_GENERATOR = ITEMS.registerSimpleBlockItem("power_generator",
            ModBlocks.POWER_GENERATOR);

    // Turrets

    public static final DeferredItem<Item> DEFENSE_TURRET = ITEMS.register("defense_turret",
            () -> new TurretItem(new Item.Properties().stacksTo(4)));
    /**
     * TurretItem has a one-argument and a two-argument constructor. The defense turret passes no
     * Kind, so its kind is whatever the one-argument constructor picks, while the repeater and ion
     * turrets name theirs. All three stack to 4.
     */
    public static final DeferredItem<Item> REPEATER_TURRET = ITEMS.register("repeater_turret",
            () -> new TurretItem(new Item.Properties().stacksTo(4), TurretEntity.Kind.REPEATER));
    /**
     * The ion turret adds UNCOMMON rarity to the same stack limit of 4.
     */
    public static final DeferredItem<Item> ION_TURRET = ITEMS.register("ion_turret",
            () -> new TurretItem(new Item.Properties().stacksTo(4).rarity(net.minecraft.world.item.Rarity.UNCOMMON),
                    TurretEntity.Kind.ION));
    /**
     * The turret mount is a simple block item, separate from the turret items.
     */
    public static final DeferredItem<net.minecraft.world.item.BlockItem> TURRET_MOUNT = ITEMS.registerSimpleBlockItem(
            "turret_mount", ModBlocks.TURRET_MOUNT);

    // Moisture vaporator

    public static final DeferredItem<Item> MOISTURE_VAPORATOR = ITEMS.register("moisture_vaporator",
            () -> new net.minecraft.world.item.BlockItem(ModBlocks.MOISTURE_VAPORATOR.get(),
                    new Item.Properties()));

    // Cloning vat

    public static final DeferredItem<Item> CLONING_VAT = ITEMS.register("cloning_vat",
            () -> new net.minecraft.world.item.BlockItem(ModBlocks.CLONING_VAT.get(),
                    new Item.Properties().rarity(net.minecraft.world.item.Rarity.RARE)));

    // Kaminoan genetics
    public static final DeferredItem<Item> GENETIC_TEMPLATE = ITEMS.register("genetic_template",
            () -> new LoreItem(new Item.Properties().stacksTo(1)
                    .rarity(net.minecraft.world.item.Rarity.RARE),
                    "§7Load it into a cloning vat once; it stays there",
                    "§8Sold on Kamino, or carried by Jango Fett"));

    /**
     * LoreItem takes properties followed by tooltip lines, with two lines for the genetic template
     * and one here. The § prefixes are legacy text formatting codes that set each line's color.
     */
    public static final DeferredItem<Item> CLONE_GROWTH_KIT = ITEMS.register("clone_growth_kit",
            () -> new LoreItem(new Item.Properties().stacksTo(16),
                    "§7Put it in a loaded cloning vat to grow one clone trooper"));

    // Blueprints
    public static final DeferredItem<Item> BLUEPRINT_DC17M = ITEMS.register("blueprint_dc17m",
            () -> new BlueprintItem("DC-17m Commando Rifle"));
    /**
     * Each BlueprintItem is built from a display string only. The strings are not ids, so changing
     * one does not change the registered id.
     */
    public static final DeferredItem<Item> BLUEPRINT_DLT20A = ITEMS.register("blueprint_dlt20a",
            () -> new BlueprintItem("DLT-20A Longblaster"));
    public static final DeferredItem<Item> BLUEPRINT_Z6 = ITEMS.register("blueprint_z6",
            () -> new BlueprintItem("Z-6 Rotary Blaster"));
    public static final DeferredItem<Item> BLUEPRINT_ION_CELL = ITEMS.register("blueprint_ion_cell",
            () -> new BlueprintItem("Ion Power Cells"));
    public static final DeferredItem<Item> BLUEPRINT_REPEATER_TURRET = ITEMS.register("blueprint_repeater_turret",
            () -> new BlueprintItem("Heavy Repeater Turret"));
    public static final DeferredItem<Item> BLUEPRINT_ION_TURRET = ITEMS.register("blueprint_ion_turret",
            () -> new BlueprintItem("Ion Cannon Turret"));
    /**
     * Seven blueprints are declared, one per string. Only their ids and strings differ.
     */
    public static final DeferredItem<Item> BLUEPRINT_CLONING_VAT = ITEMS.register("blueprint_cloning_vat",
            () -> new BlueprintItem("Kaminoan Cloning Vat"));
    // Crafting/utility
    public static final DeferredItem<Item> SLICER_SPIKE = ITEMS.register("slicer_spike",
            () -> new Item(new Item.Properties().durability(16)));

    // Building materials
    public static final DeferredItem<net.minecraft.world.item.BlockItem> DURASTEEL_BLOCK = ITEMS.registerSimpleBlockItem(
            "durasteel_block", ModBlocks.DURASTEEL_BLOCK);

    // Natural world blocks
    public static final DeferredItem<net.minecraft.world.item.BlockItem> KYBER_ORE = ITEMS.registerSimpleBlockItem(
            "kyber_ore", ModBlocks.KYBER_ORE);
    /**
     * Each ore and terrain block item wraps its ModBlocks holder through registerSimpleBlockItem.
     */
    public static final DeferredItem<net.minecraft.world.item.BlockItem> DEEPSLATE_KYBER_ORE = ITEMS.registerSimpleBlockItem(
            "deepslate_kyber_ore", ModBlocks.DEEPSLATE_KYBER_ORE);
    public static final DeferredItem<net.minecraft.world.item.BlockItem> TATOOINE_SAND = ITEMS.registerSimpleBlockItem(
            "tatooine_sand", ModBlocks.TATOOINE_SAND);
    public static final DeferredItem<net.minecraft.world.item.BlockItem> HOTH_SNOW = ITEMS.registerSimpleBlockItem(
            "hoth_snow", ModBlocks.HOTH_SNOW);
    public static final DeferredItem<net.minecraft.world.item.BlockItem> ENDOR_GRASS = ITEMS.registerSimpleBlockItem(
            "endor_grass", ModBlocks.ENDOR_GRASS);
    /**
     * Mustafar stone is the last natural block item. Like the others, its block must exist in
     * ModBlocks.
     */
    public static final DeferredItem<net.minecraft.world.item.BlockItem> MUSTAFAR_STONE = ITEMS.registerSimpleBlockItem(
            "mustafar_stone", ModBlocks.MUSTAFAR_STONE);

    // Custom lightsaber, a basic blue saber
    public static final DeferredItem<Item> CUSTOM_LIGHTSABER = ITEMS.register("custom_lightsaber",
            () -> new LightsaberItem(new Item.Properties().durability(4000),
                    LightsaberItem.Color.BLUE, LightsaberItem.Style.STANDARD,
                    LightsaberItem.Effect.NONE, LightsaberItem.Hilt.SILVER,
                    com.pelvinor.item.SaberParts.BASE_DAMAGE, com.pelvinor.item.SaberParts.BASE_SPEED));

    // Saber parts: one item per crystal and hilt, and per emitter except the standard one
    public static final java.util.Map<com.pelvinor.item.SaberParts.Crystal, DeferredItem<Item>> CRYSTALS =
            new java.util.EnumMap<>(com.pelvinor.item.SaberParts.Crystal.class);
    /**
     * EnumMap iterates in enum declaration order and rejects null keys. These maps are filled by
     * the static block below, which has to come after them because Java runs static initializers
     * from top to bottom.
     */
    public static final java.util.Map<com.pelvinor.item.SaberParts.HiltKind, DeferredItem<Item>> HILTS =
            new java.util.EnumMap<>(com.pelvinor.item.SaberParts.HiltKind.class);
    /**
     * EMITTERS never holds a STANDARD key, so EMITTERS.get(Emitter.STANDARD) returns null.
     */
    public static final java.util.Map<com.pelvinor.item.SaberParts.Emitter, DeferredItem<Item>> EMITTERS =
            new java.util.EnumMap<>(com.pelvinor.item.SaberParts.Emitter.class);
    static {
        // Registers one id per Crystal constant. Each loop iteration has its own c, so each lambda
        // builds a PartItem for its own crystal.
        for (var c : com.pelvinor.item.SaberParts.Crystal.values()) {
            // Locale.ROOT keeps the lowercasing independent of the JVM's default locale, so ids
            // come out the same on every machine. A constant named FOO_BAR would become
            // kyber_crystal_foo_bar.
            CRYSTALS.put(c, ITEMS.register("kyber_crystal_" + c.name().toLowerCase(java.util.Locale.ROOT),
                    () -> new com.pelvinor.item.SaberParts.PartItem(c)));
        }
        for (var h : com.pelvinor.item.SaberParts.HiltKind.values()) {
            // The same scheme with the saber_hilt_ prefix, one id per HiltKind constant.
            HILTS.put(h, ITEMS.register("saber_hilt_" + h.name().toLowerCase(java.util.Locale.ROOT),
                    () -> new com.pelvinor.item.SaberParts.PartItem(h)));
        }
        for (var e : com.pelvinor.item.SaberParts.Emitter.values()) {
            // STANDARD gets no item, so an emitter count of n yields n - 1 registered emitter
            // items.
            if (e == com.pelvinor.item.SaberParts.Emitter.STANDARD) continue;
            // The prefix is saber_emitter_. Each map entry keeps the handle for later lookup by
            // enum constant.
            EMITTERS.put(e, ITEMS.register("saber_emitter_" + e.name().toLowerCase(java.util.Locale.ROOT),
                    () -> new com.pelvinor.item.SaberParts.PartItem(e)));
        }
    }

    /**
     * Four UpgradeItem instances share one class. They differ only in the category string passed
     * in: weapons, shields, hull or paint.
     */
    public static final DeferredItem<Item> SHIP_LASER_UPGRADE =
            ITEMS.register("ship_laser_upgrade", () -> new com.pelvinor.ship.ShipCustomization.UpgradeItem("weapons"));
    public static final DeferredItem<Item> SHIP_SHIELD_UPGRADE =
            ITEMS.register("ship_shield_upgrade", () -> new com.pelvinor.ship.ShipCustomization.UpgradeItem("shields"));
    public static final DeferredItem<Item> SHIP_HULL_PLATING =
            ITEMS.register("ship_hull_plating", () -> new com.pelvinor.ship.ShipCustomization.UpgradeItem("hull"));
    public static final DeferredItem<Item> SHIP_PAINT_KIT =
            ITEMS.register("ship_paint_kit", () -> new com.pelvinor.ship.ShipCustomization.UpgradeItem("paint"));

    // Activity blocks
    public static final DeferredItem<net.minecraft.world.item.BlockItem> ACTIVITY_POST = ITEMS.registerSimpleBlockItem(
            "activity_post", ModBlocks.ACTIVITY_POST);
    /**
     * The arena console and mission terminal are simple block items like the activity post.
     */
    public static final DeferredItem<net.minecraft.world.item.BlockItem> ARENA_CONSOLE = ITEMS.registerSimpleBlockItem(
            "arena_console", ModBlocks.ARENA_CONSOLE);
    public static final DeferredItem<net.minecraft.world.item.BlockItem> MISSION_TERMINAL = ITEMS.registerSimpleBlockItem(
            "mission_terminal", ModBlocks.MISSION_TERMINAL);

    // Saber workbench
    public static final DeferredItem<net.minecraft.world.item.BlockItem> SABER_WORKBENCH = ITEMS.registerSimpleBlockItem(
            "saber_workbench", ModBlocks.SABER_WORKBENCH);

    /**
     * Must be called with the mod event bus. NeoForge's DeferredRegister refuses to attach to more
     * than one bus, so a second call throws. Calling this static method has already initialized
     * the class, so every id above is queued by the time its body runs.
     */
    public static void register(IEventBus eventBus) {
        // Runs before ITEMS is attached to the bus, so whatever it does is in place before the
        // item registry event can fire.
        ArmorSets.init();
        // Attaches the register to the bus. The suppliers run only when the item registry event
        // fires, and the register accepts no new entries once that event has run.
        ITEMS.register(eventBus);
    }
}

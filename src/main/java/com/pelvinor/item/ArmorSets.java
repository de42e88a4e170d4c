/*
 * Defines fifteen named armor sets as data, turns each one into a registered armor material and
 * four registered armor items, and grants full-set bonuses at run time. init must run once during
 * registration, and it fills MATERIALS and PIECES from SETS. Each item carries its SetDef, so
 * fullSet can tell by reference whether all four worn pieces belong to one set. fullSet also
 * recognises two outside suits, Mandalorian armor as "beskar" and clone trooper armor as "clone".
 * Its result feeds both the periodic effect tick and climateFactor, which scales hazard exposure.
 */
package com.pelvinor.item;

import com.pelvinor.force.ForceData;
import com.pelvinor.registry.ModArmorMaterials;
import com.pelvinor.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Named armor sets. Each set is four pieces repairable with a fitting
 * material, with stats of its own and a bonus that only applies while the
 * whole set is worn. Each set registers its own ArmorMaterial, so the model
 * layer matches the set.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class ArmorSets {

    /** id, name, defense boots/legs/chest/helm, enchant, toughness, kb, repair, rarity, bonus text. */
    public record SetDef(String id, String name, int[] defense, int enchant, float toughness,
                         float kb, java.util.function.Supplier<Item> repair,
                         net.minecraft.world.item.Rarity rarity, String bonus) {}

    /**
     * The order here fixes registration order and, through the LinkedHashMap, the iteration order
     * of PIECES. The defense array runs boots, legs, chest, helm, which is the reverse of SUFFIX
     * and TYPES. Ids must be unique because they key both maps and prefix the registry names:
     * "royal_guard" yields royal_guard_set and royal_guard_helmet. Scavenger, plastoid,
     * snowtrooper and sandtrooper have no case in tick, so their bonus comes only through
     * climateFactor.
     */
    public static final List<SetDef> SETS = List.of(
        // id, name, defense boots/legs/chest/helm, enchant, toughness, kb, repair, rarity, bonus text
        new SetDef("scavenger", "Padded Scavenger", new int[]{1, 2, 3, 1}, 12, 0f, 0f,
                () -> Items.LEATHER, net.minecraft.world.item.Rarity.COMMON,
                "Hazard protection 20%"),
        new SetDef("scrap", "Scrap Blast", new int[]{1, 3, 4, 2}, 10, 0f, 0f,
                () -> Items.IRON_INGOT, net.minecraft.world.item.Rarity.COMMON,
                "Hazard protection 20%, Resistance I"),
        new SetDef("plastoid", "Plastoid", new int[]{2, 4, 5, 2}, 10, 0.5f, 0f,
                () -> com.pelvinor.registry.ModItems.PLASTOID_SHEET.get(), net.minecraft.world.item.Rarity.UNCOMMON,
                "Hazard protection 50%"),
        new SetDef("jedi", "Jedi", new int[]{2, 4, 5, 2}, 20, 0f, 0f,
                () -> Items.BROWN_WOOL, net.minecraft.world.item.Rarity.UNCOMMON,
                "Force energy regenerates faster, Luck"),
        new SetDef("sith", "Sith Acolyte", new int[]{2, 5, 6, 3}, 16, 1f, 0f,
                () -> Items.BLACK_WOOL, net.minecraft.world.item.Rarity.UNCOMMON,
                "Strength I"),
        new SetDef("vader", "Darth Vader's", new int[]{4, 7, 9, 4}, 12, 3f, 0.2f,
                () -> com.pelvinor.registry.ModItems.DURASTEEL_INGOT.get(), net.minecraft.world.item.Rarity.EPIC,
                "Strength I + Resistance I, immune to heat"),
        new SetDef("scout", "Scout Trooper", new int[]{2, 4, 5, 2}, 10, 0f, 0f,
                () -> com.pelvinor.registry.ModItems.PLASTOID_SHEET.get(), net.minecraft.world.item.Rarity.COMMON,
                "Speed II, hazard protection 50%"),
        new SetDef("snowtrooper", "Snowtrooper", new int[]{2, 5, 6, 2}, 10, 0.5f, 0f,
                () -> com.pelvinor.registry.ModItems.PLASTOID_SHEET.get(), net.minecraft.world.item.Rarity.UNCOMMON,
                "Immune to cold"),
        new SetDef("sandtrooper", "Sandtrooper", new int[]{2, 5, 6, 2}, 10, 0.5f, 0f,
                () -> com.pelvinor.registry.ModItems.PLASTOID_SHEET.get(), net.minecraft.world.item.Rarity.UNCOMMON,
                "Immune to heat, thirst drains slower"),
        new SetDef("death_trooper", "Death Trooper", new int[]{3, 6, 7, 3}, 10, 1.5f, 0.1f,
                () -> com.pelvinor.registry.ModItems.PLASTOID_SHEET.get(), net.minecraft.world.item.Rarity.RARE,
                "Night Vision + Resistance I"),
        new SetDef("royal_guard", "Imperial Royal Guard", new int[]{3, 6, 8, 3}, 12, 2f, 0.2f,
                () -> Items.RED_WOOL, net.minecraft.world.item.Rarity.RARE,
                "Resistance II"),
        new SetDef("rebel_pilot", "Rebel Pilot", new int[]{1, 3, 4, 2}, 14, 0f, 0f,
                () -> Items.ORANGE_WOOL, net.minecraft.world.item.Rarity.COMMON,
                "Slow Falling, Speed I"),
        new SetDef("boba_fett", "Boba Fett's", new int[]{3, 7, 8, 3}, 16, 2.5f, 0.15f,
                () -> com.pelvinor.registry.ModItems.BESKAR_INGOT.get(), net.minecraft.world.item.Rarity.EPIC,
                "Jetpack: Jump Boost III + Slow Falling"),
        new SetDef("temple_guard", "Temple Guard", new int[]{3, 5, 7, 3}, 18, 1f, 0.1f,
                () -> Items.GOLD_INGOT, net.minecraft.world.item.Rarity.RARE,
                "Absorption II, Resistance I"),
        new SetDef("inquisitor", "Inquisitor", new int[]{2, 5, 7, 3}, 14, 1f, 0f,
                () -> com.pelvinor.registry.ModItems.DURASTEEL_INGOT.get(), net.minecraft.world.item.Rarity.RARE,
                "Speed I + Strength I"));

    /**
     * Maps a set id to the holder returned by registering its material. init fills it and also
     * uses it as its has-run flag.
     */
    public static final java.util.Map<String, Holder<ArmorMaterial>> MATERIALS = new HashMap<>();
    /**
     * Maps a set id to its four registered items in SUFFIX order (helmet, chestplate, leggings,
     * boots), kept in SETS order.
     */
    public static final java.util.Map<String, java.util.List<net.neoforged.neoforge.registries.DeferredItem<Item>>> PIECES = new java.util.LinkedHashMap<>();
    /**
     * Parallel to TYPES: index k names and types the same piece.
     */
    private static final String[] SUFFIX = {"helmet", "chestplate", "leggings", "boots"};
    private static final ArmorItem.Type[] TYPES = {ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
            ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS};

    /**
     * Only queues deferred entries; the suppliers below are evaluated later by the registries, so
     * this must be called before registration runs.
     */
    public static void init() {
        // A second call returns at once, so entries are never registered twice; this relies on
        // SETS being non-empty.
        if (!MATERIALS.isEmpty()) return;
        for (SetDef d : SETS) {
            // Each set gets its own material named <id>_set, whose single layer points at
            // <id>_armor, so worn armor renders per set. The sound test matches substrings, so
            // "guard" covers both royal_guard and temple_guard.
            Holder<ArmorMaterial> mat = ModArmorMaterials.ARMOR_MATERIALS.register(d.id + "_set",
                    () -> new ArmorMaterial(net.minecraft.Util.make(new java.util.EnumMap<>(ArmorItem.Type.class), m -> {
                        // The indices map the boots-first defense array onto slots: Scrap Blast
                        // {1, 3, 4, 2} gives boots 1, leggings 3, chestplate 4 and helmet 2.
                        m.put(ArmorItem.Type.BOOTS, d.defense[0]);
                        m.put(ArmorItem.Type.LEGGINGS, d.defense[1]);
                        m.put(ArmorItem.Type.CHESTPLATE, d.defense[2]);
                        m.put(ArmorItem.Type.HELMET, d.defense[3]);
                        // BODY, the slot used by animal body armor, reuses the chestplate value.
                        m.put(ArmorItem.Type.BODY, d.defense[2]);
                    }), d.enchant,
                    // Cloth-like and guard sets use the leather equip sound, the rest iron.
                    (d.id.contains("jedi") || d.id.contains("sith") || d.id.contains("pilot")
                                    || d.id.contains("guard")) ? SoundEvents.ARMOR_EQUIP_LEATHER
                            : SoundEvents.ARMOR_EQUIP_IRON,
                    () -> Ingredient.of(d.repair.get()),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(
                            "pelvinor", d.id + "_armor"))),
                    d.toughness, d.kb));
            // Stored before the items are built; all four pieces capture this same holder.
            MATERIALS.put(d.id, mat);

            List<net.neoforged.neoforge.registries.DeferredItem<Item>> items = new ArrayList<>();
            // k follows SUFFIX and TYPES, so each set's list comes out as helmet, chestplate,
            // leggings, boots.
            for (int k = 0; k < 4; k++) {
                // A final copy of k is needed because the supplier lambda runs later, at
                // registration.
                final int slot = k;
                // The durability multiplier is 25 for enchantability above 15 and 30 otherwise.
                // Jedi (20), Sith (16), Boba Fett (16) and Temple Guard (18) get 25, so the most
                // enchantable sets have less durability.
                items.add(ModItems.ITEMS.register(d.id + "_" + SUFFIX[k],
                        () -> new SetArmorItem(mat, TYPES[slot],
                                new Item.Properties().rarity(d.rarity)
                                        .durability(TYPES[slot].getDurability(d.enchant > 15 ? 25 : 30)),
                                d)));
            }
            PIECES.put(d.id, items);
        }
    }

    /** The n-th piece (0-3) of a set: HELMET, CHESTPLATE, LEGGINGS, BOOTS. */
    public static Item piece(String set, int k) {
        // Requires that init has run, that set is a key of PIECES and that k is 0-3. An unknown
        // set gives null from PIECES.get and the chained call fails; the last get resolves the
        // deferred item.
        return PIECES.get(set).get(k).get();
    }

    /** Which named set the player wears in full, or null if none. */
    public static String fullSet(net.minecraft.world.entity.player.Player p) {
        // An empty slot yields an empty stack rather than null, so the instanceof and is checks
        // below simply fail.
        ItemStack h = p.getItemBySlot(EquipmentSlot.HEAD);
        ItemStack c = p.getItemBySlot(EquipmentSlot.CHEST);
        ItemStack l = p.getItemBySlot(EquipmentSlot.LEGS);
        ItemStack b = p.getItemBySlot(EquipmentSlot.FEET);
        // All four pieces must be SetArmorItem and share one SetDef instance. Reference equality
        // works because each SetDef is handed to all four items of its set, so a Sith helmet worn
        // with Jedi robes matches no set.
        if (h.getItem() instanceof SetArmorItem sh && c.getItem() instanceof SetArmorItem sc
                && l.getItem() instanceof SetArmorItem sl && b.getItem() instanceof SetArmorItem sb
                && sh.set == sc.set && sc.set == sl.set && sl.set == sb.set) return sh.set.id;
        // The Mandalorian armor counts as the beskar set.
        if (h.is(com.pelvinor.registry.ModItems.MANDALORIAN_HELMET.get())
                && c.is(com.pelvinor.registry.ModItems.MANDALORIAN_CHESTPLATE.get())
                && l.is(com.pelvinor.registry.ModItems.MANDALORIAN_LEGGINGS.get())
                && b.is(com.pelvinor.registry.ModItems.MANDALORIAN_BOOTS.get())) return "beskar";
        // The clone trooper armor counts as the clone set.
        if (h.is(ModItems.CLONE_TROOPER_HELMET.get()) && c.is(ModItems.CLONE_TROOPER_CHESTPLATE.get())
                && l.is(ModItems.CLONE_TROOPER_LEGGINGS.get()) && b.is(ModItems.CLONE_TROOPER_BOOTS.get())) return "clone";
        // Null covers partial outfits, mixed sets and any other armor; both callers treat it as no
        // bonus.
        return null;
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post e) {
        net.minecraft.world.entity.player.Player p = e.getEntity();
        // Runs on the server only, once every 40 ticks. Effects from fx last 60 ticks, so each
        // refresh lands 20 ticks before the last one expires and the buff never lapses.
        if (p.level().isClientSide || p.tickCount % 40 != 0) return;
        String set = fullSet(p);
        if (set == null) return;
        // The cases cover ids from SETS plus clone and beskar from fullSet; an id with no case
        // gets no effect here.
        switch (set) {
            case "jedi" -> { // Jedi robes speed up Force energy regeneration.
                ForceData d = ForceData.get(p);
                // Adds 4 energy per 40 ticks, capped at the maximum: at 98 of 100 it becomes 100,
                // not 102.
                d.setEnergy(Math.min(d.getMaxEnergy(), d.getEnergy() + 4.0f));
                fx(p, MobEffects.LUCK, 0);
            }
            case "sith" -> fx(p, MobEffects.DAMAGE_BOOST, 0);
            case "vader" -> {
                fx(p, MobEffects.DAMAGE_BOOST, 0);
                fx(p, MobEffects.DAMAGE_RESISTANCE, 0);
                fx(p, MobEffects.FIRE_RESISTANCE, 0);
            }
            case "clone" -> fx(p, MobEffects.DAMAGE_RESISTANCE, 0);
            case "scout" -> fx(p, MobEffects.MOVEMENT_SPEED, 1);
            case "scrap" -> fx(p, MobEffects.DAMAGE_RESISTANCE, 0);
            case "death_trooper" -> { fx(p, MobEffects.NIGHT_VISION, 0, 260); fx(p, MobEffects.DAMAGE_RESISTANCE, 0); }
            // Amplifiers count from 0, so 1 here is Resistance II.
            case "royal_guard" -> fx(p, MobEffects.DAMAGE_RESISTANCE, 1);
            case "rebel_pilot" -> { fx(p, MobEffects.SLOW_FALLING, 0); fx(p, MobEffects.MOVEMENT_SPEED, 0); }
            case "boba_fett" -> {
                fx(p, MobEffects.JUMP, 2); // the rocket pack
                // Slow Falling is added only while airborne and dropping faster than 0.3 blocks
                // per tick, so the rise of a jump is left alone.
                if (!p.onGround() && p.getDeltaMovement().y < -0.3) fx(p, MobEffects.SLOW_FALLING, 0);
            }
            case "temple_guard" -> {
                fx(p, MobEffects.DAMAGE_RESISTANCE, 0);
                // Absorption II for 600 ticks is granted only once the absorption hearts are used
                // up, so it is not topped up every 40 ticks like the other effects; it is applied
                // ambient with particles hidden.
                if (p.getAbsorptionAmount() <= 0f)
                    p.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 600, 1, true, false));
            }
            case "inquisitor" -> { fx(p, MobEffects.MOVEMENT_SPEED, 0); fx(p, MobEffects.DAMAGE_BOOST, 0); }
            case "beskar" -> { fx(p, MobEffects.DAMAGE_RESISTANCE, 0); fx(p, MobEffects.FIRE_RESISTANCE, 0); }
        }
    }

    /**
     * Default duration of 60 ticks, just over the 40-tick refresh interval in tick.
     */
    private static void fx(net.minecraft.world.entity.player.Player p, net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> e, int amp) {
        fx(p, e, amp, 60);
    }
    /**
     * Effects are ambient, without particles and with an icon. addEffect updates an existing
     * instance of the same effect to a longer duration or higher amplifier, which is how the
     * repeated calls keep it running.
     */
    private static void fx(net.minecraft.world.entity.player.Player p, net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> e, int amp, int dur) {
        p.addEffect(new MobEffectInstance(e, dur, amp, true, false, true));
    }

    /** Hazard climates bend around worn armor: 0 = protected, 1 = full exposure. */
    public static float climateFactor(net.minecraft.world.entity.player.Player p, float climate) {
        // climate is signed: below zero is cold (the snowtrooper case) and above zero is heat (the
        // sandtrooper case).
        String set = fullSet(p);
        if (set == null) return 1f;
        // Immunities are checked before the partial factors. Vader is exempt for both signs and
        // beskar only for heat; at climate 0 neither branch applies.
        if (climate < 0 && (set.equals("snowtrooper") || set.equals("vader"))) return 0f;
        if (climate > 0 && (set.equals("sandtrooper") || set.equals("vader") || set.equals("beskar"))) return 0f;
        // These values match the bonus texts: 0.8 is 20% protection and 0.5 is 50%. Any other full
        // set gets full exposure.
        if (set.equals("scavenger") || set.equals("scrap")) return 0.8f;
        if (set.equals("plastoid") || set.equals("scout")) return 0.5f;
        return 1f;
    }

    /** Armor item that knows its set, to surface the bonus in its tooltip. */
    public static class SetArmorItem extends ArmorItem {
        /**
         * Package-private and compared by reference in fullSet; every piece of a set holds the
         * same SetDef.
         */
        final SetDef set;
        public SetArmorItem(Holder<ArmorMaterial> mat, Type type, Properties props, SetDef set) {
            super(mat, type, props);
            this.set = set;
        }
        @Override
        public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
            // super is not called, so the tooltip gains only these two lines, the set name and its
            // bonus text, each starting with formatting codes.
            tip.add(Component.literal("\u00a77" + set.name + " set"));
            tip.add(Component.literal("\u00a78Full set: \u00a7d" + set.bonus));
        }
    }
}

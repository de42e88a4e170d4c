package com.pelvinor.registry;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the mod's armor materials under the "pelvinor" namespace. Each Holder is only
 * usable after register(eventBus) has run and the registry event has fired.
 */
public class ModArmorMaterials {

    /**
     * Ids passed to register() below become "pelvinor:<name>". Each material's Layer uses the
     * same path, so the armor texture files must be named to match the id.
     */
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(BuiltInRegistries.ARMOR_MATERIAL, "pelvinor");

    /** Jedi Robes — repaired with leather. Full set gives 11 armor points. */
    public static final Holder<ArmorMaterial> JEDI_ROBES = ARMOR_MATERIALS.register("jedi_robes",
            () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
                        // The per-slot defense values. The doc total counts boots, leggings,
                        // chestplate and helmet only (2+3+4+2 = 11). BODY is a separate slot and
                        // is not part of that sum.
                        map.put(ArmorItem.Type.BOOTS, 2);
                        map.put(ArmorItem.Type.LEGGINGS, 3);
                        map.put(ArmorItem.Type.CHESTPLATE, 4);
                        map.put(ArmorItem.Type.HELMET, 2);
                        // BODY is left out of the full-set total in the doc comment above, so
                        // changing it does not change the 11.
                        map.put(ArmorItem.Type.BODY, 4);
                    }),
                    15, // enchantability
                    SoundEvents.ARMOR_EQUIP_LEATHER,
                    () -> Ingredient.of(Items.LEATHER),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("pelvinor", "jedi_robes"))),
                    0f, // toughness
                    0f  // knockback resistance
            ));

    /** Sith Armor — repaired with durasteel. Full set gives 17 armor points. */
    public static final Holder<ArmorMaterial> SITH_ARMOR = ARMOR_MATERIALS.register("sith_armor",
            () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
                        // Full set is 3+5+6+3 = 17, matching the doc comment. Keep the comment in
                        // step if a slot value changes.
                        map.put(ArmorItem.Type.BOOTS, 3);
                        map.put(ArmorItem.Type.LEGGINGS, 5);
                        map.put(ArmorItem.Type.CHESTPLATE, 6);
                        map.put(ArmorItem.Type.HELMET, 3);
                        // BODY matches the chestplate here but is excluded from the 17 total.
                        map.put(ArmorItem.Type.BODY, 6);
                    }),
                    12, // enchantability
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(ModItems.DURASTEEL_INGOT.get()),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("pelvinor", "sith_armor"))),
                    1.0f, // toughness
                    0.1f  // knockback resistance
            ));

    /** Stormtrooper Armor — repaired with plastoid. Full set gives 13 armor points. */
    public static final Holder<ArmorMaterial> STORMTROOPER_ARMOR = ARMOR_MATERIALS.register("stormtrooper_armor",
            () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
                        // Full set is 2+4+5+2 = 13 armor points.
                        map.put(ArmorItem.Type.BOOTS, 2);
                        map.put(ArmorItem.Type.LEGGINGS, 4);
                        map.put(ArmorItem.Type.CHESTPLATE, 5);
                        map.put(ArmorItem.Type.HELMET, 2);
                        // BODY matches the chestplate and is excluded from the 13 total.
                        map.put(ArmorItem.Type.BODY, 5);
                    }),
                    10, // enchantability
                    SoundEvents.ARMOR_EQUIP_IRON,
                    () -> Ingredient.of(ModItems.PLASTOID_SHEET.get()),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("pelvinor", "stormtrooper_armor"))),
                    0.5f, // toughness
                    0f    // knockback resistance
            ));

    /** Republic Clone Armor — repaired with plastoid. Full set gives 15 armor points. */
    public static final Holder<ArmorMaterial> CLONE_ARMOR = ARMOR_MATERIALS.register("clone_armor",
            () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
                        // Full set is 2+5+6+2 = 15. This differs from stormtrooper only in
                        // leggings and chestplate. Enchantability, sound, repair item and
                        // toughness are identical.
                        map.put(ArmorItem.Type.BOOTS, 2);
                        map.put(ArmorItem.Type.LEGGINGS, 5);
                        map.put(ArmorItem.Type.CHESTPLATE, 6);
                        map.put(ArmorItem.Type.HELMET, 2);
                        // BODY matches the chestplate and is excluded from the 15 total.
                        map.put(ArmorItem.Type.BODY, 6);
                    }),
                    10, // enchantability
                    SoundEvents.ARMOR_EQUIP_IRON,
                    () -> Ingredient.of(ModItems.PLASTOID_SHEET.get()),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("pelvinor", "clone_armor"))),
                    0.5f, // toughness
                    0f    // knockback resistance
            ));

    /** Mandalorian Armor — repaired with durasteel. Full set gives 20 armor points. */
    public static final Holder<ArmorMaterial> MANDALORIAN_ARMOR = ARMOR_MATERIALS.register("mandalorian_armor",
            () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
                        // Full set is 3+6+8+3 = 20, the highest of these materials. The chestplate
                        // value of 8 equals diamond's.
                        map.put(ArmorItem.Type.BOOTS, 3);
                        map.put(ArmorItem.Type.LEGGINGS, 6);
                        map.put(ArmorItem.Type.CHESTPLATE, 8);
                        map.put(ArmorItem.Type.HELMET, 3);
                        // BODY matches the chestplate and is excluded from the 20 total.
                        map.put(ArmorItem.Type.BODY, 8);
                    }),
                    18, // enchantability
                    SoundEvents.ARMOR_EQUIP_DIAMOND,
                    () -> Ingredient.of(ModItems.DURASTEEL_INGOT.get()),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("pelvinor", "mandalorian_armor"))),
                    2.0f, // toughness
                    0.2f  // knockback resistance
            ));

    /**
     * Must be called with the mod event bus during construction, or every Holder above stays
     * unbound and fails on first access.
     */
    public static void register(IEventBus eventBus) {
        ARMOR_MATERIALS.register(eventBus);
    }
}

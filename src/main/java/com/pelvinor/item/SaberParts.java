/*
 * Holds the stat tables for the three lightsaber part families and builds a custom saber from one
 * part of each. Crystal, HiltKind and Emitter all implement Part, so PartItem and statLines treat
 * them the same way. The crystal, hilt and emitter methods map an item to its part, build adds the
 * part bonuses to the base values and writes the result into a CUSTOM_LIGHTSABER stack as
 * attribute modifiers and a custom-data tag, and hiltOf, crystalOf and emitterOf read the enum
 * names back from that tag.
 */
package com.pelvinor.item;

import com.pelvinor.registry.ModItems;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** Lightsaber composition: three part types carry bonuses, and a built saber is tagged with its loadout. */
public final class SaberParts {
    /**
     * A holder of static members only, so it can't be instantiated.
     */
    private SaberParts() {}

    /**
     * build adds the damage and speed bonuses of the parts on top of these base values.
     */
    public static final float BASE_DAMAGE = 11f;
    public static final float BASE_SPEED = -1.8f;
    public static final float BASE_DEFLECT = 0.4f;

    /**
     * The shared stat view that lets part items and tooltips handle every part family through one
     * type.
     */
    public interface Part {
        String label();
        float damage();
        float speed();
        float deflect();
    }

    /** The kyber crystal decides the blade colour. */
    public enum Crystal implements Part {
        /**
         * Columns are blade colour, label, damage, swing speed and deflection; build uses the
         * label's second word as the colour name.
         */
        BLUE(LightsaberItem.Color.BLUE, "Guardian Blue", 0, 0, 0.05f),
        GREEN(LightsaberItem.Color.GREEN, "Consular Green", 0, 0.1f, 0),
        RED(LightsaberItem.Color.RED, "Bled Red", 1, 0, 0),
        PURPLE(LightsaberItem.Color.PURPLE, "Vaapad Purple", 0.5f, 0.05f, 0),
        YELLOW(LightsaberItem.Color.YELLOW, "Sentinel Yellow", 0, 0, 0.1f),
        WHITE(LightsaberItem.Color.WHITE, "Purified White", 0.5f, 0, 0.05f),
        ORANGE(LightsaberItem.Color.ORANGE, "Ember Orange", 0, 0.15f, 0),
        CYAN(LightsaberItem.Color.CYAN, "Ilum Cyan", 0, 0.05f, 0.08f);

        public final LightsaberItem.Color color;
        final String label;
        /**
         * Package-visible, so build reads the values directly instead of through the interface
         * methods.
         */
        final float damage, speed, deflect;

        Crystal(LightsaberItem.Color color, String label, float damage, float speed, float deflect) {
            this.color = color; this.label = label; this.damage = damage; this.speed = speed; this.deflect = deflect;
        }
        @Override public String label() { return label; }
        @Override public float damage() { return damage; }
        @Override public float speed() { return speed; }
        @Override public float deflect() { return deflect; }
    }

    /** The hilt sets the blade style and the hilt look. */
    public enum HiltKind implements Part {
        GUARDIAN(LightsaberItem.Style.STANDARD, LightsaberItem.Hilt.SILVER, "Guardian Hilt", 0, 0, 0.05f),
        /**
         * Columns are blade style, hilt look, label, damage, swing speed and deflection; DUELIST
         * trades 1 damage for 0.3 swing speed.
         */
        DUELIST(LightsaberItem.Style.CURVED, LightsaberItem.Hilt.BRONZE, "Duelist's Curved Hilt", -1f, 0.3f, 0.1f),
        WARRIOR(LightsaberItem.Style.STANDARD, LightsaberItem.Hilt.BLACK, "Warrior's Heavy Hilt", 2f, -0.2f, 0),
        SENTINEL(LightsaberItem.Style.STANDARD, LightsaberItem.Hilt.WHITE, "Sentinel Hilt", 0, 0.1f, 0.2f),
        ANCIENT(LightsaberItem.Style.STANDARD, LightsaberItem.Hilt.WORN, "Ancient Hilt", 1f, 0, 0.05f),
        STAFF(LightsaberItem.Style.DOUBLE, LightsaberItem.Hilt.SILVER, "Saberstaff Hilt", 1f, -0.1f, 0.15f);

        public final LightsaberItem.Style style;
        public final LightsaberItem.Hilt hilt;
        final String label;
        final float damage, speed, deflect;

        HiltKind(LightsaberItem.Style style, LightsaberItem.Hilt hilt, String label, float damage, float speed, float deflect) {
            this.style = style; this.hilt = hilt; this.label = label; this.damage = damage; this.speed = speed; this.deflect = deflect;
        }
        @Override public String label() { return label; }
        @Override public float damage() { return damage; }
        @Override public float speed() { return speed; }
        @Override public float deflect() { return deflect; }
    }

    public enum Emitter implements Part {
        /**
         * STANDARD adds nothing, and it is also what the emitter matrix item maps to.
         */
        STANDARD("Standard Emitter", 0, 0, 0),
        FOCUSED("Focusing Emitter", 1.5f, -0.1f, 0),
        PULSE("Pulse Emitter", -1f, 0.4f, 0),
        CROSSGUARD("Crossguard Emitter", 1f, 0, 0.05f);

        final String label;
        final float damage, speed, deflect;

        Emitter(String label, float damage, float speed, float deflect) {
            this.label = label; this.damage = damage; this.speed = speed; this.deflect = deflect;
        }
        @Override public String label() { return label; }
        @Override public float damage() { return damage; }
        @Override public float speed() { return speed; }
        @Override public float deflect() { return deflect; }
    }

    /** A saber part item; its stats come from the part it carries. */
    public static class PartItem extends Item {
        public final Part part;

        public PartItem(Part part) {
            // Part items stack to 16.
            super(new Properties().stacksTo(16));
            this.part = part;
        }

        @Override
        public void appendHoverText(ItemStack s, TooltipContext ctx, List<Component> tip, TooltipFlag f) {
            tip.add(Component.literal("§7Saber part • build at a Saber Workbench"));
            statLines(tip, part.damage(), part.speed(), part.deflect());
        }
    }

    /**
     * Adds one line for each non-zero stat and skips zeros. Positive values get a plus sign and
     * green colour, and negative values keep their own minus sign in red. Deflection is shown as a
     * percentage, for example 0.15 becomes "+15% bolt deflection".
     */
    static void statLines(List<Component> tip, float dmg, float spd, float dfl) {
        if (dmg != 0) tip.add(Component.literal((dmg > 0 ? "§a+" : "§c") + fmt(dmg) + " damage"));
        if (spd != 0) tip.add(Component.literal((spd > 0 ? "§a+" : "§c") + fmt(spd) + " swing speed"));
        if (dfl != 0) tip.add(Component.literal((dfl > 0 ? "§a+" : "§c") + Math.round(dfl * 100) + "% bolt deflection"));
    }

    private static String fmt(float v) {
        // Whole numbers print without decimals (2 gives "2"), and others print with one decimal;
        // Locale.ROOT keeps the decimal point a dot, so -0.2 gives "-0.2".
        return v == (int) v ? String.valueOf((int) v) : String.format(java.util.Locale.ROOT, "%.1f", v);
    }

    /**
     * Each lookup gives null unless the item is a PartItem carrying a part of that family.
     */
    public static Crystal crystal(Item it) { return it instanceof PartItem p && p.part instanceof Crystal c ? c : null; }
    public static HiltKind hilt(Item it) { return it instanceof PartItem p && p.part instanceof HiltKind h ? h : null; }
    public static Emitter emitter(Item it) {
        // Checked first, so the emitter matrix always counts as a STANDARD emitter.
        if (it == ModItems.EMITTER_MATRIX.get()) return Emitter.STANDARD;
        return it instanceof PartItem p && p.part instanceof Emitter e ? e : null;
    }

    /** Craft a custom saber from one part of each kind; stats and the loadout tag are applied to the stack. */
    public static ItemStack build(HiltKind h, Crystal c, Emitter e) {
        ItemStack st = new ItemStack(ModItems.CUSTOM_LIGHTSABER.get());
        // Example: WARRIOR, RED and FOCUSED give damage 11 + 2 + 1 + 1.5 = 15.5, speed -1.8 - 0.2
        // + 0 - 0.1 = -2.1 and deflection 0.
        float dmg = BASE_DAMAGE + h.damage + c.damage + e.damage;
        float spd = BASE_SPEED + h.speed + c.speed + e.speed;
        float dfl = h.deflect + c.deflect + e.deflect;

        // Stores the enum names so the Of methods can rebuild the loadout with valueOf, along with
        // the computed totals.
        CompoundTag t = new CompoundTag();
        t.putString("Hilt", h.name());
        t.putString("Crystal", c.name());
        t.putString("Emitter", e.name());
        t.putFloat("Deflect", dfl);
        t.putFloat("Damage", dmg);
        t.putFloat("Speed", spd);
        st.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
        // The modifiers use the vanilla base ids with ADD_VALUE in the main hand, so on top of a
        // player's base of 1 damage and 4 speed the example shows 16.5 damage and 1.9 attack
        // speed.
        st.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, dmg, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, spd, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build());

        // Takes the label after its first space, so "Bled Red" gives "Red".
        String colour = c.label.substring(c.label.indexOf(' ') + 1);
        // STAFF is named "Saberstaff"; any other hilt name is capitalised, so WARRIOR gives
        // "Warrior Lightsaber".
        String kind = h == HiltKind.STAFF ? "Saberstaff" : h.name().charAt(0) + h.name().substring(1).toLowerCase(java.util.Locale.ROOT) + " Lightsaber";
        // Custom names are italic by default, so this turns it off to make the name read like a
        // normal item name.
        st.set(DataComponents.CUSTOM_NAME, Component.literal(colour + " " + kind).withStyle(s -> s.withItalic(false)));
        return st;
    }

    /** Reads a saber's stored loadout, or null if it doesn't carry one. */
    public static HiltKind hiltOf(ItemStack s) {
        // A missing key reads as an empty string and gives null, and a name that no longer matches
        // a constant throws and also gives null.
        String n = tag(s).getString("Hilt");
        try { return n.isEmpty() ? null : HiltKind.valueOf(n); } catch (IllegalArgumentException x) { return null; }
    }

    public static Crystal crystalOf(ItemStack s) {
        // Read the same way as the hilt: null when the key is missing or names no constant.
        String n = tag(s).getString("Crystal");
        try { return n.isEmpty() ? null : Crystal.valueOf(n); } catch (IllegalArgumentException x) { return null; }
    }

    public static Emitter emitterOf(ItemStack s) {
        // Read the same way as the hilt: null when the key is missing or names no constant.
        String n = tag(s).getString("Emitter");
        try { return n.isEmpty() ? null : Emitter.valueOf(n); } catch (IllegalArgumentException x) { return null; }
    }

    public static CompoundTag tag(ItemStack s) {
        // getUnsafe returns the component's own tag, or the shared empty one, rather than a copy,
        // so callers must only read from it.
        return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).getUnsafe();
    }
}

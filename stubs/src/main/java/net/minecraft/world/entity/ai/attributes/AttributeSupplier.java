// Stand-in for the Minecraft/NeoForge host: AttributeSupplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values) { this.values = values; }

    public static Builder builder() { return new Builder(); }
    public boolean hasAttribute(Holder<Attribute> a) { return values.containsKey(a.value()); }
    public double getBaseValue(Holder<Attribute> a) {
        Double v = values.get(a.value());
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + a.value().getDescriptionId());
        return v;
    }
    /**
     * Returns the stored base unclamped, whereas the game builds an instance and passes the value
     * through the attribute's range.
     */
    public double getValue(Holder<Attribute> a) { return getBaseValue(a); }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> a) { return add(a, a.value().getDefaultValue()); }
        public Builder add(Holder<Attribute> a, double v) { values.put(a.value(), v); return this; }
        public AttributeSupplier build() { return new AttributeSupplier(new LinkedHashMap<>(values)); }
    }
}

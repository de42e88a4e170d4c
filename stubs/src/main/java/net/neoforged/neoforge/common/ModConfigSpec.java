// Stand-in for the Minecraft/NeoForge host: ModConfigSpec.
package net.neoforged.neoforge.common;

import java.util.function.Function;
import java.util.function.Supplier;
import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec {
    /**
     * Writes nothing here; NeoForge saves the values to the config file.
     */
    public void save() {}
    public static class BooleanValue extends ModConfigSpec.ConfigValue<Boolean> {
        BooleanValue(Boolean def) { super(def); }
    }
    public static class Builder {
        public Builder push(String name) { return this; }
        public Builder pop() { return this; }
        public Builder comment(String... lines) { return this; }
        public BooleanValue define(String key, boolean def) { return new BooleanValue(def); }
        /**
         * Range bounds are ignored here; NeoForge corrects loaded values that fall out of range.
         */
        public DoubleValue defineInRange(String key, double def, double min, double max) { return new DoubleValue(def); }
        public IntValue defineInRange(String key, int def, int min, int max) { return new IntValue(def); }
        public ModConfigSpec build() { return new ModConfigSpec(); }
        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) { T t = consumer.apply(this); return Pair.of(t, build()); }
    }
    public static class ConfigValue<T> implements Supplier<T> {
        final T def;
        T value;
        ConfigValue(T def) { this.def = def; this.value = def; }
        public T get() { return value; }
        public T getDefault() { return def; }
        public void set(T value) { this.value = value; }
    }
    public static class DoubleValue extends ModConfigSpec.ConfigValue<Double> {
        DoubleValue(Double def) { super(def); }
    }
    public static class IntValue extends ModConfigSpec.ConfigValue<Integer> {
        IntValue(Integer def) { super(def); }
    }
}

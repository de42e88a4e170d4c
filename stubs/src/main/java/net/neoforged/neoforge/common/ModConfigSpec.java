// Stand-in for the Minecraft/NeoForge host: ModConfigSpec.
package net.neoforged.neoforge.common;

import java.util.function.Supplier;

public class ModConfigSpec {
    public static class BooleanValue extends ModConfigSpec.ConfigValue<Boolean> {
    }
    public static class Builder {
    }
    public static class ConfigValue<T> implements Supplier<T> {
        T value;
        public T get() { return value; }
    }
    public static class DoubleValue extends ModConfigSpec.ConfigValue<Double> {
    }
    public static class IntValue extends ModConfigSpec.ConfigValue<Integer> {
    }
}

// Stand-in for the Minecraft/NeoForge host: EnumProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz, List<T> values) { super(name, clazz); this.values = values; }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz) { return new EnumProperty<>(name, clazz, List.of(clazz.getEnumConstants())); }
    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, T... values) { return new EnumProperty<>(name, clazz, List.of(values)); }
    @Override public List<T> getPossibleValues() { return values; }
    /**
     * Falls back to the lower-case constant name for enums that are not StringRepresentable, which
     * Minecraft's EnumProperty does not accept.
     */
    @Override public String getName(T value) { return value instanceof StringRepresentable s ? s.getSerializedName() : value.name().toLowerCase(Locale.ROOT); }
}

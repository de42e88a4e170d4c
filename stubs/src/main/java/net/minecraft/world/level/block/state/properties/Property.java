// Stand-in for the Minecraft/NeoForge host: Property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Equal only by identity, where Minecraft compares name and value class.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) { this.name = name; this.clazz = clazz; }

    public String getName() { return name; }
    public Class<T> getValueClass() { return clazz; }
    public abstract List<T> getPossibleValues();
    public abstract String getName(T value);
    @Override public String toString() { return name; }
}

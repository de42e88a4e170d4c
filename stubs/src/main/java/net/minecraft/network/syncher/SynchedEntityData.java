// Stand-in for the Minecraft/NeoForge host: SynchedEntityData.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Object holder;
    private final Map<Integer, Object> values;
    private SynchedEntityData(Object holder, Map<Integer, Object> values) { this.holder = holder; this.values = values; }
    /**
     * Draws from one counter shared by all classes, whereas Minecraft numbers ids per entity
     * class.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) { return serializer.createAccessor(NEXT_ID.getAndIncrement()); }
    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Data value id " + key.id() + " is not defined for " + holder.getClass().getSimpleName());
        return (T) values.get(key.id());
    }
    public <T> void set(EntityDataAccessor<T> key, T value) { set(key, value, false); }
    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Data value id " + key.id() + " is not defined for " + holder.getClass().getSimpleName());
        // Only stores the value; Minecraft also marks the entry dirty and notifies the entity of
        // the change.
        if (force || !java.util.Objects.equals(values.get(key.id()), value)) values.put(key.id(), value);
    }

    public static class Builder {
        private final Object holder;
        private final Map<Integer, Object> values = new HashMap<>();
        public Builder(Object holder) { this.holder = holder; }
        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
            values.put(key.id(), value);
            return this;
        }
        public SynchedEntityData build() { return new SynchedEntityData(holder, values); }
    }
}

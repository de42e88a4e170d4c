// Stand-in for the Minecraft/NeoForge host: DeferredHolder.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    T value;
    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }
    /**
     * A holder made here is never bound, because only DeferredRegister calls bind; NeoForge's
     * holder looks its value up in the registry.
     */
    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) { return new DeferredHolder<>(ResourceKey.create(registryKey, valueName)); }
    public T get() {
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return value;
    }
    public R value() { return get(); }
    public ResourceLocation getId() { return key.location(); }
    public ResourceKey<R> getKey() { return key; }
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }
    public boolean isBound() { return value != null; }
    @SuppressWarnings("unchecked")
    void bind(Object value) { this.value = (T) value; }
}

// Stand-in for the Minecraft/NeoForge host: ResourceKey.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private static final ResourceLocation ROOT = ResourceLocation.withDefaultNamespace("root");
    private final ResourceLocation registryName, location;
    private ResourceKey(ResourceLocation registryName, ResourceLocation location) { this.registryName = registryName; this.location = location; }
    /**
     * Builds a new key on each call, whereas Minecraft interns keys, so compare with equals, not
     * ==.
     */
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new ResourceKey<>(registry.location, location); }
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) { return new ResourceKey<>(ROOT, location); }
    public ResourceLocation location() { return location; }
    public ResourceLocation registry() { return registryName; }
    public boolean equals(Object o) { return o instanceof ResourceKey<?> k && k.registryName.equals(registryName) && k.location.equals(location); }
    public int hashCode() { return 31 * registryName.hashCode() + location.hashCode(); }
    public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}

// Stand-in for the Minecraft/NeoForge host: RegistryAccess.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILTIN = new RegistryAccess() { };
    /**
     * Creates an empty registry for unknown keys, while Minecraft throws.
     */
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<E>> key) { return BuiltInRegistries.byKey(key); }
}

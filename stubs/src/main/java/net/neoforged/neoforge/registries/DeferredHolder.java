// Stand-in for the Minecraft/NeoForge host: DeferredHolder.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    T value;
    public T get() { return value; }
}

// Stand-in for the Minecraft/NeoForge host: Component.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    String getString();
    Style getStyle();
    List<Component> getSiblings();
    MutableComponent plainCopy();
    default MutableComponent copy() { MutableComponent c = plainCopy().setStyle(getStyle()); getSiblings().forEach(s -> c.append(s.copy())); return c; }
    static MutableComponent literal(String text) { return new MutableComponent(String.valueOf(text), null, new Object[0]); }
    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent empty() { return literal(""); }
}

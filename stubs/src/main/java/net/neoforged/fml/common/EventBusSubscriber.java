// Stand-in for the Minecraft/NeoForge host: EventBusSubscriber.
package net.neoforged.fml.common;

public @interface EventBusSubscriber {
    public enum Bus {
        MOD;
    }
}

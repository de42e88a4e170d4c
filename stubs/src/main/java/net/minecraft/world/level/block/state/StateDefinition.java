// Stand-in for the Minecraft/NeoForge host: StateDefinition.
package net.minecraft.world.level.block.state;

public class StateDefinition<O, S> {
    public static class Builder<O, S> {
    }
}

// Stand-in for the Minecraft/NeoForge host: SoundEvent.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final float fixedRange;
    private SoundEvent(ResourceLocation location, float fixedRange) { this.location = location; this.fixedRange = fixedRange; }
    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location, 0); }
    public ResourceLocation getLocation() { return location; }
    public String toString() { return "SoundEvent[" + location + "]"; }
}

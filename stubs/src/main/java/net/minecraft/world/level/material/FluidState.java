// Stand-in for the Minecraft/NeoForge host: FluidState.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }
    /**
     * Any non-empty fluid counts as a source here.
     */
    public boolean isSource() { return !isEmpty(); }
    public boolean isSourceOfType(Fluid fluid) { return type == fluid; }
    public boolean is(TagKey<Fluid> tag) { return type == Fluids.WATER && tag.equals(FluidTags.WATER); }
}

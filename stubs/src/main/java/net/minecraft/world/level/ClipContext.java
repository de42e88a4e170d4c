// Stand-in for the Minecraft/NeoForge host: ClipContext.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    public enum Block {
        COLLIDER;
    }
    public enum Fluid {
        NONE;
    }

    private final Vec3 from, to;

    /**
     * Block, fluid and entity arguments are ignored here.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this.from = from; this.to = to; }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
}

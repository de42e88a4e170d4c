// Stand-in for the Minecraft/NeoForge host: RenderType.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;

    protected RenderType(String name) { this.name = name; }

    public static RenderType gui() { return new RenderType("gui"); }
    public static RenderType lightning() { return new RenderType("lightning"); }
    /**
     * The texture is ignored, so types differ only by name, unlike Minecraft.
     */
    public static RenderType entityCutout(ResourceLocation texture) { return new RenderType("entity_cutout"); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull"); }

    @Override
    public String toString() { return name; }
}

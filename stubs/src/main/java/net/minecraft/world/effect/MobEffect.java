// Stand-in for the Minecraft/NeoForge host: MobEffect.
package net.minecraft.world.effect;

/**
 * Only category and color; Minecraft's also holds attribute modifiers and per-tick behaviour.
 */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }
}

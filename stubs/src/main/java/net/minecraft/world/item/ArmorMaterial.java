// Stand-in for the Minecraft/NeoForge host: ArmorMaterial.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, Holder<SoundEvent> equipSound,
        Supplier<Ingredient> repairIngredient, List<Layer> layers, float toughness, float knockbackResistance) {
    /**
     * Only the asset name is kept; vanilla layers also carry a suffix and a dyeable flag.
     */
    public static class Layer {
        private final ResourceLocation assetName;

        public Layer(ResourceLocation assetName) { this.assetName = assetName; }

        public ResourceLocation assetName() { return assetName; }
    }
}

// Stand-in for the Minecraft/NeoForge host: DataComponents.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<CustomData> ENTITY_DATA = register("entity_data");
    public static final DataComponentType<Fireworks> FIREWORKS = register("fireworks");
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers");
    private static <T> DataComponentType<T> register(String name) {
        // Creates a type with no codecs, while Minecraft's component types carry codecs for saving
        // and network sync.
        DataComponentType<T> t = new DataComponentType<>("minecraft:" + name);
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.withDefaultNamespace(name), t);
        return t;
    }
}

// Stand-in for the Minecraft/NeoForge host: EntityDataSerializers.
package net.minecraft.network.syncher;

import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() { };
    /**
     * Keeps the default identity copy, while Minecraft's item stack serializer copies the stack.
     */
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Vector3f> VECTOR3 = new EntityDataSerializer<>() {
        public Vector3f copy(Vector3f v) { return new Vector3f(v); }
    };
}

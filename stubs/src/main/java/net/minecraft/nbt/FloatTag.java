// Stand-in for the Minecraft/NeoForge host: FloatTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;
    private FloatTag(float data) { this.data = data; }
    public static FloatTag valueOf(float data) { return new FloatTag(data); }
    public byte getId() { return TAG_FLOAT; }
    /**
     * Integer getters inherit truncation toward zero from NumericTag, so -1.5f gives -1, while the
     * game's FloatTag floors it to -2.
     */
    public Number getAsNumber() { return data; }
    public void write(DataOutput out) throws IOException { out.writeFloat(data); }
    public String toString() { return data + "f"; }
}

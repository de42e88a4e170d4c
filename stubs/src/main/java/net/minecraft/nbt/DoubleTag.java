// Stand-in for the Minecraft/NeoForge host: DoubleTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;
    private DoubleTag(double data) { this.data = data; }
    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }
    public byte getId() { return TAG_DOUBLE; }
    /**
     * Integer getters inherit truncation toward zero from NumericTag, so -1.5 gives -1, while the
     * game's DoubleTag floors it to -2.
     */
    public Number getAsNumber() { return data; }
    public void write(DataOutput out) throws IOException { out.writeDouble(data); }
    public String toString() { return data + "d"; }
}

// Stand-in for the Minecraft/NeoForge host: ShortTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short data;
    private ShortTag(short data) { this.data = data; }
    public static ShortTag valueOf(short data) { return new ShortTag(data); }
    public byte getId() { return TAG_SHORT; }
    public Number getAsNumber() { return data; }
    public void write(DataOutput out) throws IOException { out.writeShort(data); }
    public String toString() { return data + "s"; }
}

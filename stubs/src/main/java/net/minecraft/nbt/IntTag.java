// Stand-in for the Minecraft/NeoForge host: IntTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;
    private IntTag(int data) { this.data = data; }
    public static IntTag valueOf(int data) { return new IntTag(data); }
    public byte getId() { return TAG_INT; }
    public Number getAsNumber() { return data; }
    public void write(DataOutput out) throws IOException { out.writeInt(data); }
    public String toString() { return data + ""; }
}

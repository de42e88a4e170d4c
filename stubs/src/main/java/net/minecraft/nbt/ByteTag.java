// Stand-in for the Minecraft/NeoForge host: ByteTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte data;
    private ByteTag(byte data) { this.data = data; }
    /**
     * Makes a new tag on each call, while the game hands out cached instances, so identity checks
     * can differ.
     */
    public static ByteTag valueOf(byte data) { return new ByteTag(data); }
    public static ByteTag valueOf(boolean b) { return new ByteTag((byte) (b ? 1 : 0)); }
    public byte getId() { return TAG_BYTE; }
    public Number getAsNumber() { return data; }
    public void write(DataOutput out) throws IOException { out.writeByte(data); }
    public String toString() { return data + "b"; }
}

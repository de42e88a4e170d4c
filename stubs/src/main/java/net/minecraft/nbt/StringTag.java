// Stand-in for the Minecraft/NeoForge host: StringTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String data;
    private StringTag(String data) { this.data = data; }
    public static StringTag valueOf(String data) { return new StringTag(data); }
    public byte getId() { return TAG_STRING; }
    public Tag copy() { return this; }
    public void write(DataOutput out) throws IOException { out.writeUTF(data); }
    public String getAsString() { return data; }
    public boolean equals(Object o) { return o instanceof StringTag t && t.data.equals(data); }
    public int hashCode() { return data.hashCode(); }
    public String toString() { return quoteAndEscape(data); }
    /**
     * Always uses double quotes, while the game switches to single quotes when a double quote
     * appears before any single one.
     */
    public static String quoteAndEscape(String s) { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}

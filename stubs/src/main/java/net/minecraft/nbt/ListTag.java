// Stand-in for the Minecraft/NeoForge host: ListTag.
package net.minecraft.nbt;

import java.util.AbstractList;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final java.util.List<Tag> list = new java.util.ArrayList<>();
    public Tag get(int i) { return list.get(i); }
    public int size() { return list.size(); }
}

// Stand-in for the Minecraft/NeoForge host: NonNullList.
package net.minecraft.core;

import java.util.AbstractList;

public class NonNullList<E> extends AbstractList<E> {
    private final java.util.List<E> list = new java.util.ArrayList<>();
    public E get(int i) { return list.get(i); }
    public int size() { return list.size(); }
}

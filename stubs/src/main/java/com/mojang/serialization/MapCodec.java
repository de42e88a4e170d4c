// Stand-in for the Minecraft/NeoForge host: MapCodec.
package com.mojang.serialization;

/**
 * An empty body, with no encoding or decoding, unlike DataFixerUpper's MapCodec.
 */
public abstract class MapCodec<A> {
}

// Stand-in for the Minecraft/NeoForge host: FakePlayerFactory.
package net.neoforged.neoforge.common.util;

public class FakePlayerFactory {
}

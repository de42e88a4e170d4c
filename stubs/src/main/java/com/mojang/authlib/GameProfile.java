// Stand-in for the Minecraft/NeoForge host: GameProfile.
package com.mojang.authlib;

public class GameProfile {
}

// Stand-in for the Minecraft/NeoForge host: FakePlayerFactory.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayerFactory {
    /**
     * No FakePlayer or caching, unlike NeoForge.
     */
    public static ServerPlayer get(ServerLevel level, GameProfile profile) { return new ServerPlayer(level.getServer(), level, profile); }
}

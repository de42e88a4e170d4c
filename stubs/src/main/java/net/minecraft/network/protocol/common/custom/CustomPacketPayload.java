// Stand-in for the Minecraft/NeoForge host: CustomPacketPayload.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();
    public record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}

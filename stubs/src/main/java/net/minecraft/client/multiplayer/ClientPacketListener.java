// Stand-in for the Minecraft/NeoForge host: ClientPacketListener.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
    private final Consumer<String> commands;

    public ClientPacketListener(Consumer<String> commands) { this.commands = commands; }

    /**
     * The command goes to a callback and no packet is sent.
     */
    public void sendCommand(String command) { commands.accept(command); }
}

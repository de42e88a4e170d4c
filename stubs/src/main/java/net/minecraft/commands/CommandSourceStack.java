// Stand-in for the Minecraft/NeoForge host: CommandSourceStack.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    final Entity entity;
    final Vec3 position;
    final ServerLevel level;
    final int permission;
    final MinecraftServer server;
    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permission, MinecraftServer server) {
        this.entity = entity; this.position = position; this.level = level; this.permission = permission; this.server = server;
    }
    public CommandSourceStack(ServerPlayer player, int permission) { this(player, player.position(), (ServerLevel) player.level(), permission, player.server); }
    public Entity getEntity() { return entity; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }
    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }
    public boolean hasPermission(int level) { return permission >= level; }
    /**
     * allowLogging is ignored here, while Minecraft also broadcasts a logged success to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(message.get());
        else System.out.println("[chat] " + message.get().getString());
    }
    /**
     * Only prints to standard output, where Minecraft sends the message to the source in red.
     */
    public void sendFailure(Component message) { System.out.println("[error] " + message.getString()); }
}

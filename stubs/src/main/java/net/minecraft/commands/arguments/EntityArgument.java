// Stand-in for the Minecraft/NeoForge host: EntityArgument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() { return new EntityArgument(); }
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Yields raw text with no selector options, unlike Minecraft's EntitySelector parser.
        if (reader.canRead() && reader.peek() == '@') { reader.skip(); return "@" + reader.readUnquotedString(); }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID");
        return name;
    }
    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String who = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        // @p gives the source's own player, not the nearest one as in Minecraft.
        if (who.equals("@s") || who.equals("@p")) return source.getPlayerOrException();
        for (ServerPlayer p : source.getServer().getPlayerList().getPlayers())
            if (p.getGameProfile().getName().equalsIgnoreCase(who)) return p;
        throw new CommandSyntaxException("No player was found");
    }
}

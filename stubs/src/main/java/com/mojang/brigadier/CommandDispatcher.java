// Stand-in for the Minecraft/NeoForge host: CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    final RootCommandNode<S> root = new RootCommandNode<>();
    public RootCommandNode<S> getRoot() { return root; }
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new LinkedHashMap<>();
        String[] error = { null };
        Command<S> command = walk(root, new StringReader(input), source, args, error);
        // Only the bare message; brigadier's message also shows where in the input parsing
        // stopped.
        if (command == null) throw new CommandSyntaxException(error[0] != null ? error[0] : "Unknown or incomplete command");
        return command.run(new CommandContext<>(source, input, args));
    }
    Command<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, String[] error) {
        int start = reader.getCursor();
        int space = reader.getString().indexOf(' ', start);
        int end = space < 0 ? reader.getString().length() : space;
        List<CommandNode<S>> tries = new ArrayList<>();
        if (node.getChild(reader.getString().substring(start, end)) instanceof LiteralCommandNode<S> literal && literal.canUse(source)) tries.add(literal);
        else for (CommandNode<S> c : node.getChildren()) if (c instanceof ArgumentCommandNode && c.canUse(source)) tries.add(c);
        if (tries.isEmpty()) error[0] = "Unknown or incomplete command";
        for (CommandNode<S> c : tries) {
            reader.setCursor(start);
            Map<String, Object> parsed = new LinkedHashMap<>(args);
            if (c instanceof ArgumentCommandNode<S, ?> argument) {
                try { parsed.put(argument.getName(), argument.getType().parse(reader)); }
                catch (CommandSyntaxException e) { error[0] = e.getMessage(); continue; }
            } else reader.setCursor(end);
            if (reader.canRead() && reader.peek() != ' ') { error[0] = "Expected whitespace to end one argument, but found trailing data"; continue; }
            Command<S> command;
            if (!reader.canRead()) {
                command = c.getCommand();
                if (command == null) error[0] = "Unknown or incomplete command";
            } else {
                reader.skip();
                command = walk(c.getRedirect() != null ? c.getRedirect() : c, reader, source, parsed, error);
            }
            // The first branch that reaches a command wins, where brigadier parses every branch
            // and picks the best.
            if (command != null) { args.putAll(parsed); return command; }
        }
        return null;
    }
}

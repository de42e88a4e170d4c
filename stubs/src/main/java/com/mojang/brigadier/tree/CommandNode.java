// Stand-in for the Minecraft/NeoForge host: CommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    Command<S> command;
    final Predicate<S> requirement;
    final CommandNode<S> redirect;
    protected CommandNode(Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) { this.command = command; this.requirement = requirement; this.redirect = redirect; }
    public abstract String getName();
    public Command<S> getCommand() { return command; }
    public CommandNode<S> getRedirect() { return redirect; }
    public Predicate<S> getRequirement() { return requirement; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }
    public void addChild(CommandNode<S> node) {
        CommandNode<S> old = children.get(node.getName());
        if (old == null) { children.put(node.getName(), node); return; }
        if (node.command != null) old.command = node.command;
        for (CommandNode<S> c : node.getChildren()) old.addChild(c);
    }
}

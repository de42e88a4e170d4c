// Stand-in for the Minecraft/NeoForge host: ArgumentBuilder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    final RootCommandNode<S> arguments = new RootCommandNode<>();
    Command<S> command;
    Predicate<S> requirement = s -> true;
    CommandNode<S> target;
    protected abstract T getThis();
    public T then(ArgumentBuilder<S, ?> argument) { return then(argument.build()); }
    /**
     * No check against a redirect; brigadier throws when a redirected node gets children.
     */
    public T then(CommandNode<S> argument) { arguments.addChild(argument); return getThis(); }
    public T executes(Command<S> command) { this.command = command; return getThis(); }
    public T requires(Predicate<S> requirement) { this.requirement = requirement; return getThis(); }
    public T redirect(CommandNode<S> target) { this.target = target; return getThis(); }
    public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }
    public CommandNode<S> getRedirect() { return target; }
    protected <N extends CommandNode<S>> N withChildren(N node) { for (CommandNode<S> c : arguments.getChildren()) node.addChild(c); return node; }
    public abstract CommandNode<S> build();
}

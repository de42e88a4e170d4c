// Stand-in for the Minecraft/NeoForge host: LiteralCommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.function.Predicate;

/**
 * Unlike Brigadier's, this constructor takes no redirect modifier or forks flag.
 */
public class LiteralCommandNode<S> extends CommandNode<S> {
    final String literal;
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) { super(command, requirement, redirect); this.literal = literal; }
    public String getLiteral() { return literal; }
    public String getName() { return literal; }
}

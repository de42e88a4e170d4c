// Stand-in for the Minecraft/NeoForge host: RequiredArgumentBuilder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.ArgumentCommandNode;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    final String name;
    final ArgumentType<T> type;
    SuggestionProvider<S> suggestionsProvider;
    RequiredArgumentBuilder(String name, ArgumentType<T> type) { this.name = name; this.type = type; }
    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) { return new RequiredArgumentBuilder<>(name, type); }
    public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) { this.suggestionsProvider = provider; return this; }
    protected RequiredArgumentBuilder<S, T> getThis() { return this; }
    public ArgumentCommandNode<S, T> build() { return withChildren(new ArgumentCommandNode<>(name, type, command, requirement, target, suggestionsProvider)); }
}

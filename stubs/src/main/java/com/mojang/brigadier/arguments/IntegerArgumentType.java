// Stand-in for the Minecraft/NeoForge host: IntegerArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    final int min, max;
    IntegerArgumentType(int min, int max) { this.min = min; this.max = max; }
    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor(), v = reader.readInt();
        if (v < min) { reader.setCursor(start); throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + v); }
        if (v > max) { reader.setCursor(start); throw new CommandSyntaxException("Integer must not be more than " + max + ", found " + v); }
        return v;
    }
}

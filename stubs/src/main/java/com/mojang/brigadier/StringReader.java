// Stand-in for the Minecraft/NeoForge host: StringReader.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    final String string;
    int cursor;
    public StringReader(String string) { this.string = string; }
    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }
    public static boolean isAllowedInUnquotedString(char c) { return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+'; }
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }
    public String readString() throws CommandSyntaxException {
        // Only double quotes open a quoted string; brigadier also takes single quotes.
        if (!canRead() || peek() != '"') return readUnquotedString();
        skip();
        StringBuilder b = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            // Any escaped character is kept; brigadier rejects all but quote and backslash.
            if (c == '\\' && canRead()) b.append(string.charAt(cursor++));
            else if (c == '"') return b.toString();
            else b.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }
    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String s = readUnquotedString();
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { cursor = start; throw new CommandSyntaxException("Invalid integer '" + s + "'"); }
    }
}

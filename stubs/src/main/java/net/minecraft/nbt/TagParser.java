// Stand-in for the Minecraft/NeoForge host: TagParser.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class TagParser {
    private final String s;
    private int i;
    private TagParser(String s) { this.s = s; }
    /**
     * Signals bad input with an unchecked IllegalArgumentException, where the game's parser throws
     * the checked CommandSyntaxException.
     */
    public static CompoundTag parseTag(String text) {
        TagParser p = new TagParser(text);
        CompoundTag c = p.compound();
        p.ws();
        if (p.i < text.length()) throw p.error("Trailing data");
        return c;
    }
    private IllegalArgumentException error(String what) { return new IllegalArgumentException(what + " at position " + i + ": " + s); }
    private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    private char peek() { ws(); if (i >= s.length()) throw error("Unexpected end"); return s.charAt(i); }
    private void expect(char c) { if (peek() != c) throw error("Expected '" + c + "'"); i++; }
    private boolean unquotedChar(char c) { return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+'; }
    private String string() {
        char q = peek();
        if (q == '"' || q == '\'') {
            i++;
            StringBuilder sb = new StringBuilder();
            // Any character after a backslash is kept as is, while the game accepts only an
            // escaped backslash or quote and rejects others.
            while (i < s.length() && s.charAt(i) != q) { char c = s.charAt(i++); sb.append(c == '\\' && i < s.length() ? s.charAt(i++) : c); }
            if (i >= s.length()) throw error("Unclosed string");
            i++;
            return sb.toString();
        }
        int st = i;
        while (i < s.length() && unquotedChar(s.charAt(i))) i++;
        if (st == i) throw error("Expected a key or value");
        return s.substring(st, i);
    }
    private CompoundTag compound() {
        expect('{');
        CompoundTag c = new CompoundTag();
        if (peek() == '}') { i++; return c; }
        do { String k = string(); expect(':'); c.put(k, value()); } while (sep());
        expect('}');
        return c;
    }
    private boolean sep() { if (peek() == ',') { i++; return true; } return false; }
    private Tag value() {
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return StringTag.valueOf(string());
        return scalar(string());
    }
    private Tag list() {
        expect('[');
        if (i + 1 < s.length() && s.charAt(i + 1) == ';' && "BIL".indexOf(s.charAt(i)) >= 0) {
            char kind = s.charAt(i); i += 2;
            List<Tag> vals = new ArrayList<>();
            if (peek() != ']') do vals.add(scalar(string())); while (sep());
            expect(']');
            int n = vals.size();
            // Elements are cast to NumericTag with no type check, so [I;1b] is accepted and
            // narrowed and a string element ends in ClassCastException, where the game reports a
            // wrong-type error.
            if (kind == 'B') { byte[] a = new byte[n]; for (int k = 0; k < n; k++) a[k] = ((NumericTag) vals.get(k)).getAsByte(); return new ByteArrayTag(a); }
            if (kind == 'I') { int[] a = new int[n]; for (int k = 0; k < n; k++) a[k] = ((NumericTag) vals.get(k)).getAsInt(); return new IntArrayTag(a); }
            long[] a = new long[n]; for (int k = 0; k < n; k++) a[k] = ((NumericTag) vals.get(k)).getAsLong(); return new LongArrayTag(a);
        }
        ListTag l = new ListTag();
        // Values of mixed types are accepted here, while the game rejects a list whose elements
        // differ in type.
        if (peek() != ']') do l.add(value()); while (sep());
        expect(']');
        return l;
    }
    private static Tag scalar(String v) {
        try {
            if (v.matches("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[fFdDbBsSlL]?")) {
                char last = Character.toLowerCase(v.charAt(v.length() - 1));
                String n = Character.isLetter(last) && last != 'e' ? v.substring(0, v.length() - 1) : v;
                switch (last) {
                    case 'b': return ByteTag.valueOf(Byte.parseByte(n));
                    case 's': return ShortTag.valueOf(Short.parseShort(n));
                    case 'l': return LongTag.valueOf(Long.parseLong(n));
                    case 'f': return FloatTag.valueOf(Float.parseFloat(n));
                    case 'd': return DoubleTag.valueOf(Double.parseDouble(n));
                    default: return n.matches("[-+]?[0-9]+") ? IntTag.valueOf(Integer.parseInt(n)) : DoubleTag.valueOf(Double.parseDouble(n));
                }
            }
        } catch (NumberFormatException ignored) {
        }
        if (v.equalsIgnoreCase("true")) return ByteTag.valueOf(true);
        if (v.equalsIgnoreCase("false")) return ByteTag.valueOf(false);
        return StringTag.valueOf(v);
    }
}

// Stand-in for the Minecraft/NeoForge host: Font.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    static String plain(String s) { return s.replaceAll("\u00a7.", ""); }

    static String text(Object o) {
        if (o instanceof FormattedCharSequence f) return f.getString();
        if (o instanceof Component c) return c.getString();
        return String.valueOf(o);
    }

    /**
     * Each visible character counts as 6 pixels ("§cHi" is 12); Minecraft uses real glyph widths.
     */
    public int width(String s) { return s == null ? 0 : plain(s).length() * 6; }
    public int width(Component c) { return width(c.getString()); }
    public int width(FormattedCharSequence s) { return width(text(s)); }

    public String plainSubstrByWidth(String s, int width) {
        int n = 0, w = 0;
        while (n < s.length()) {
            if (s.charAt(n) == '\u00a7' && n + 1 < s.length()) { n += 2; continue; }
            if (w + 6 > width) break;
            w += 6;
            n++;
        }
        return s.substring(0, n);
    }

    /**
     * Breaks only at spaces and newlines, leaving an over-wide word whole where Minecraft splits
     * it.
     */
    public List<FormattedCharSequence> split(Component text, int width) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && width(next) > width) {
                    out.add(FormattedCharSequence.forward(line.toString()));
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(next);
                }
            }
            out.add(FormattedCharSequence.forward(line.toString()));
        }
        return out;
    }
}
